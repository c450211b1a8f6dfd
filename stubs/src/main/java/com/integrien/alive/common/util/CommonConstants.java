// Stand-in for the host SDK's constants: the resource statuses the adapter sets.
package com.integrien.alive.common.util;

public class CommonConstants {

    public enum ResourceStatusEnum {
        RESOURCE_STATUS_NONE,
        RESOURCE_STATUS_DATA_RECEIVING,
        RESOURCE_STATUS_COLLECTOR_DOWN,
        RESOURCE_STATUS_ERROR
    }
}
