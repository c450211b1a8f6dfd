package com.vmware.adapter.model;

import lombok.Data;

/**
 * Marker of the last run of a collection type
 */
@Data
public class CollectionMarkerEntity {
    private CollectionType collectionType;
    private String collectionStatus;
    private Long startTime;
    private Long endTime;
}
