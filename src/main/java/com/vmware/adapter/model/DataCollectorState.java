package com.vmware.adapter.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * State of one collection type, built from its marker before each cycle
 */
@Data
@AllArgsConstructor
public class DataCollectorState {
    private Long endTime;
    private CollectionType collectionType;
    private boolean triggerNextCollection;
    private String lastCollectionStatus;
    private Long startTime;
}
