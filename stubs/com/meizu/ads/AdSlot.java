/*
 * Part of the ad SDK stand-in (the SDK can't be had here): an ad request's block id and refresh
 * interval.
 */
package com.meizu.ads;

public final class AdSlot {
    private final String blockId;
    private final int interval;

    private AdSlot(Builder builder) {
        blockId = builder.blockId;
        interval = builder.interval;
    }

    public String getBlockId() {
        return blockId;
    }

    public int getInterval() {
        return interval;
    }

    public static class Builder {
        private String blockId;
        private int interval;

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
