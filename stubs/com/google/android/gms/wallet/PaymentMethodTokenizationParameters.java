// Stand-in for Google Pay (com.google.android.gms.wallet, not served here), written from the callers in this project.
package com.google.android.gms.wallet;

import android.os.Bundle;

/**
 * Google Pay's class has getters; here the type and parameters are stored but never read.
 */
public final class PaymentMethodTokenizationParameters {
    private int paymentMethodTokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            params.paymentMethodTokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
