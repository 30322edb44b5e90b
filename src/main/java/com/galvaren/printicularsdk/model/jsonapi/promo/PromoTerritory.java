/*
 * Holds one to-one link whose target Territory is looked up only when requested.
 */
package com.galvaren.printicularsdk.model.jsonapi.promo;

import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * JSON:API resource linking a promo to a territory.
 */
@JsonApi(type = "PromoTerritory")
public class PromoTerritory extends Resource {

    @Json(name = "territory")
    private HasOne<Territory> territory;

    public PromoTerritory() {
    }

    /**
     * Returns null when the JSON had no territory relationship; otherwise HasOne.get returns the
     * Territory found in getDocument().
     */
    public Territory getTerritory() {
        if (territory == null) {
            return null;
        }

        return territory.get(getDocument());
    }
}
