// Stand-in for the GDT ad SDK, written from how this project calls it; not the SDK's code.
package com.qq.e.ads.cfg;

public class VideoOption {
    private final int autoPlayPolicy;

    private VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
    }

    /**
     * 0 autoplay on Wi-Fi, 1 always, 2 never.
     */
    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public static class Builder {
        private int autoPlayPolicy;

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        // Accepted and not used by the stand-in.
        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }

    public static final class VideoPlayPolicy {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;

        private VideoPlayPolicy() {
        }
    }
}
