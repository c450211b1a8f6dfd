// Stand-in for the host's suite API client model: stat intervals.
package com.vmware.ops.api.model.stat;

public enum IntervalType {
    DAYS
}
