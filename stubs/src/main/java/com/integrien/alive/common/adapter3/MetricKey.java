// Stand-in for the host SDK's metric key: a path of parts, joined with '|'.
package com.integrien.alive.common.adapter3;

import java.util.Objects;

public class MetricKey {

    private final boolean property;
    private final String attribute;

    public MetricKey(String[] parts) {
        this(false, parts);
    }

    public MetricKey(boolean isProperty, String[] parts) {
        this.property = isProperty;
        this.attribute = String.join("|", parts);
    }

    public String getAttribute() {
        return attribute;
    }

    public boolean isProperty() {
        return property;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MetricKey && ((MetricKey) other).property == property
                && ((MetricKey) other).attribute.equals(attribute);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, attribute);
    }
}
