// Stand-in for the outside BLE library: scan rule (service UUID filter and timeout).
package unnamed;

import java.util.UUID;

public class ScanRuleConfig {
    private UUID[] serviceUuids;
    private long scanTimeout = 10000L;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public static class Builder {
        private final ScanRuleConfig config = new ScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setScanTimeout(long millis) {
            config.scanTimeout = millis;
            return this;
        }

        public ScanRuleConfig build() {
            return config;
        }
    }
}
