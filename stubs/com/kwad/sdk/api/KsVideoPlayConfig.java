// Stand-in for the Kuaishou (KS) ad SDK, written from how this project calls it.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    final boolean landscape;

    private KsVideoPlayConfig(boolean landscape) {
        this.landscape = landscape;
    }

    public static class Builder {
        private boolean landscape;

        public Builder showLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(landscape);
        }
    }
}
