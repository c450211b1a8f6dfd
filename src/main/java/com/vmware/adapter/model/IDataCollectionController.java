package com.vmware.adapter.model;

import java.util.concurrent.CompletableFuture;

public interface IDataCollectionController {

    /**
     * triggerDataCollection - Notify {@link IDataCollectionController} implementation to trigger the asset data
     * gathering logic from {@link IDataCollector} implementation.
     *
     * @return A {@link CompletableFuture} that indicate the data collection status for each
     * {@link CollectionType}.
     */
    CompletableFuture<CollectorResponse> triggerDataCollection();

    /**
     * Decides from the given state whether a collection run should start; each implementation sets
     * its own rule.
     */
    boolean shouldDataCollectionRun(DataCollectorState dataCollectorState);
}
