/*
 * Base class for collectors that share one DataCollectorState and the adapter settings, with two
 * helpers that record how a collection run ended. On success, the collector's own state and the
 * shared thread-status cache are both marked COMPLETED. On failure, the inventory cache is
 * emptied, the marker is stored as FAILED, the error goes into the caller's response, and a future
 * already completed with false is returned.
 */
package com.vmware.adapter.collection;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.config.CHHybridThreadExecutorCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.model.ErrorResponse;
import com.vmware.adapter.model.IDataCollector;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.concurrent.CompletableFuture;

import lombok.Data;

@Data
public abstract class DataCollector implements IDataCollector {
    protected CHAdapterSettings adapterSettings;
    protected DataCollectorState dataCollectorState;
    protected LoggerUtils logger;

    public DataCollector(final DataCollectorState dataCollectorState, final CHAdapterSettings adapterSettings) {
        this.dataCollectorState = dataCollectorState;
        this.adapterSettings = adapterSettings;
        this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), DataCollector.class);
    }

    /**
     * Marks the run done and sets the trigger flag so the next schedule may start this type again,
     * then records COMPLETED for the type in the shared executor cache, where other threads read
     * run status.
     */
    public void populateCollectionState(final CollectionType type, final Long endTime) {
        this.dataCollectorState.setCollectionType(type);
        this.dataCollectorState.setLastCollectionStatus("COMPLETED");
        this.dataCollectorState.setTriggerNextCollection(true);
        this.dataCollectorState.setEndTime(endTime);
        CHHybridThreadExecutorCache.getInstance().getThreadStatus().put(type, "COMPLETED");
    }

    public CompletableFuture<Boolean> populateDataForErrorCase(final CollectionMarkerEntity markerEntity, final CollectorResponse context, final ErrorCode code, final String value, final CollectionType type) {
        // The clear runs before the marker is stored, so the FAILED marker put two lines later is
        // not wiped by it.
        CHHybridCollectorsInventoryCache.getInstance().clearAllCache();
        markerEntity.setCollectionStatus("FAILED");
        CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().put(type, markerEntity);
        // The response keeps this collector's current state under its type, next to the error set
        // on the following line.
        context.getCollectorStatus().put(type, this.dataCollectorState);
        context.setErrorResponse(new ErrorResponse(code,value));
        CHHybridThreadExecutorCache.getInstance().getThreadStatus().put(type, "FAILED");
        // The future is already complete, so the caller gets false at once without any async work.
        return CompletableFuture.completedFuture(false);
    }

}
