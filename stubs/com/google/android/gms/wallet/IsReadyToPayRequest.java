// Stand-in for Google Pay (com.google.android.gms.wallet, not served here), written from the callers in this project.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class IsReadyToPayRequest {
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final IsReadyToPayRequest request = new IsReadyToPayRequest();

        public Builder addAllowedPaymentMethod(int method) {
            request.allowedPaymentMethods.add(method);
            return this;
        }

        public IsReadyToPayRequest build() {
            return request;
        }
    }
}
