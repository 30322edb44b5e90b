package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Plain embedded warning shown with a promo, and the condition it applies to.
 */
public class DiscountWarning implements Serializable {

    @Json(name = "messageView")
    private MessageView messageView;

    @Json(name = "condition")
    private Condition condition;

    public DiscountWarning() {
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public Condition getCondition() {
        return condition;
    }
}
