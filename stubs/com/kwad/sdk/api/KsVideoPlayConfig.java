// Stand-in for the Kuaishou (KS) ad SDK, written from how this project calls it.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private KsVideoPlayConfig() {
    }

    public static class Builder {
        // Accepted and not used by the stand-in.
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
