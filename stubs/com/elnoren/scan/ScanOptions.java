package com.elnoren.scan;

/**
 * Stand-in for the scanner SDK's options: whether the scanner is enabled.
 */
public class ScanOptions {
    public final boolean enabled;

    private ScanOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ScanOptions build() {
            return new ScanOptions(enabled);
        }
    }
}
