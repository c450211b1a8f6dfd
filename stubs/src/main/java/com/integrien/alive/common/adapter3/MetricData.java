// Stand-in for the host SDK's metric value: a key, a timestamp and a string value.
package com.integrien.alive.common.adapter3;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MetricData {

    private final MetricKey key;
    private final long timestamp;
    @Getter(lombok.AccessLevel.NONE)
    private final String value;

    public String getStringValue() {
        return value;
    }
}
