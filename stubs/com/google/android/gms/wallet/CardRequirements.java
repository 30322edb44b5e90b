// Stand-in for Google Pay (com.google.android.gms.wallet, not served here), written from the callers in this project.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CardRequirements {
    /**
     * The networks are only stored here; unlike Google Play services, which offers
     * getAllowedCardNetworks(), this stub has no getter to read them back.
     */
    private final List<Integer> allowedCardNetworks = new ArrayList<>();

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final CardRequirements requirements = new CardRequirements();

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            requirements.allowedCardNetworks.addAll(networks);
            return this;
        }

        public CardRequirements build() {
            return requirements;
        }
    }
}
