/*
 * Names the collection kinds keyed in a collector response's status map.
 */
package com.vmware.adapter.model;

public enum CollectionType {
    INVENTORY_COLLECTION,
    METRICS_COST_COLLECTION,
    METRICS_STATS_COLLECTION,
    COST_DRIVER_COLLECTION
}
