// Stand-in for the host SDK's metric value: a key, a timestamp and a string value.
package com.integrien.alive.common.adapter3;

public class MetricData {

    private final MetricKey key;
    private final long timestamp;
    private final String value;

    public MetricData(MetricKey key, long timestamp, String value) {
        this.key = key;
        this.timestamp = timestamp;
        this.value = value;
    }

    public MetricKey getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getStringValue() {
        return value;
    }
}
