// Stand-in for Google Pay (com.google.android.gms.wallet, not served here), written from the callers in this project.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Pay's class, this stub has no getters: builder values are stored but never read,
 * and the stub PaymentsClient ignores the request.
 */
public final class PaymentDataRequest {
    private TransactionInfo transactionInfo;
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();
    private boolean shippingAddressRequired;
    private CardRequirements cardRequirements;
    private PaymentMethodTokenizationParameters tokenizationParameters;

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            request.transactionInfo = transactionInfo;
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            request.allowedPaymentMethods.add(method);
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            request.shippingAddressRequired = required;
            return this;
        }

        public Builder setCardRequirements(CardRequirements cardRequirements) {
            request.cardRequirements = cardRequirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
