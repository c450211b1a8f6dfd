/*
 * Decides, per collection type, whether a new collection run may start, using the last run's
 * marker kept in one of three singleton caches: inventory, metrics (separate cost and stats maps)
 * and config. Each populate method reads the cached marker's end time and status, and defaults a
 * missing end time to 0. It turns the trigger flag off when the last run is still RUNNING or ended
 * too recently by the time check at the bottom. Every call returns a new DataCollectorState;
 * nothing is written back to the caches.
 */
package com.vmware.adapter.collection;

import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import lombok.Data;

import org.joda.time.DateTime;
import org.joda.time.Duration;

@Data
public class DataCollectorStateHandler  {     
    private LoggerUtils logger;
    private CHAdapterSettings adapterSettings;
    
    public DataCollectorStateHandler(final CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), DataCollectorStateHandler.class);
    }

    /**
     * A constant not listed here falls out of the switch and returns null. The two metrics types
     * read different maps of the same metrics cache, so they are gated independently.
     */
    public DataCollectorState getDataCollectionConfig(final CollectionType collectorName) {
        switch(collectorName) {
        case METRICS_COST_COLLECTION: 
            return populateMetricCostCollectionConfig();
        case METRICS_STATS_COLLECTION:
            return populateMetricStatsCollectionConfig();
        case COST_DRIVER_COLLECTION: 
            return populateCostDriverCollectionConfig();
        case INVENTORY_COLLECTION:
            return populateDataCollectionConfig();
        }

        return null;
    }
    
    private DataCollectorState populateDataCollectionConfig() {

        // Stays null when no marker is cached for the type, or when the cached marker has no end
        // time.
        Long stmtCollectorMarker = null;
        Boolean triggerCollection = true;     
        String status = null;

        if(CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().get(CollectionType.INVENTORY_COLLECTION) != null) {
            stmtCollectorMarker = CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().get(CollectionType.INVENTORY_COLLECTION).getEndTime();
            status = CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().get(CollectionType.INVENTORY_COLLECTION).getCollectionStatus();
        }

        // 0 is the no-history value, and the time check returns false for it at once. So a type
        // with no cached marker has a null status and always triggers.
        stmtCollectorMarker = (stmtCollectorMarker == null) ? 0 : stmtCollectorMarker;
        // Only the exact string RUNNING blocks on status. FAILED or COMPLETED fall through to the
        // time check, so a failed run that ended 10 minutes ago still waits out the hour.
        if((status != null && status.equals("RUNNING")) || 
                calculateIfJobAlreadyTriggeredOnCurrentDay(stmtCollectorMarker)) {
            this.logger.info("Last Collection Cycle for Inventory Collection is still not completed or Collection already triggered for specific hour interval, so skipping the collection schedule!");
            triggerCollection = false;
        }

        // Status is passed on exactly as read (null when no marker), and the marker is 0 when none
        // existed.
        return new DataCollectorState(stmtCollectorMarker,CollectionType.INVENTORY_COLLECTION,triggerCollection,status,0L);
    }

    private DataCollectorState populateMetricCostCollectionConfig() {

        Long stmtCollectorMarker = null;
        Boolean triggerCollection = true;      
        String status = null;

        if(CHHybridCollectorsMetricsCache.getInstance().getCollectionCostMarkerCache().get(CollectionType.METRICS_COST_COLLECTION) != null) {
            stmtCollectorMarker = CHHybridCollectorsMetricsCache.getInstance().getCollectionCostMarkerCache().get(CollectionType.METRICS_COST_COLLECTION).getEndTime();
            status = CHHybridCollectorsMetricsCache.getInstance().getCollectionCostMarkerCache().get(CollectionType.METRICS_COST_COLLECTION).getCollectionStatus();
        }
      
        stmtCollectorMarker = (stmtCollectorMarker == null) ? 0 : stmtCollectorMarker;
        if((status != null && status.equals("RUNNING")) ||
                calculateIfJobAlreadyTriggeredOnCurrentDay(stmtCollectorMarker)) {
            this.logger.info("Last Collection Cycle for Metrics Collection is still not completed or Collection already triggered for specific hour interval, so skipping the collection schedule!");
            triggerCollection = false;
        }

        return new DataCollectorState(stmtCollectorMarker,CollectionType.METRICS_COST_COLLECTION,triggerCollection,status,0L);
    }

    /**
     * Same steps as the cost version, but read from the stats marker map. A running cost
     * collection does not block stats, and a running stats collection does not block cost.
     */
    private DataCollectorState populateMetricStatsCollectionConfig() {

        Long stmtCollectorMarker = null;
        Boolean triggerCollection = true;        
        String status = null;

        if(CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().get(CollectionType.METRICS_STATS_COLLECTION) != null) {
            stmtCollectorMarker = CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().get(CollectionType.METRICS_STATS_COLLECTION).getEndTime();
            status = CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().get(CollectionType.METRICS_STATS_COLLECTION).getCollectionStatus();
        }

        stmtCollectorMarker = (stmtCollectorMarker == null) ? 0 : stmtCollectorMarker;
        if((status != null && status.equals("RUNNING")) ||
                calculateIfJobAlreadyTriggeredOnCurrentDay(stmtCollectorMarker)) {
            this.logger.info("Last Collection Cycle for Metrics Collection is still not completed or Collection already triggered for specific hour interval, so skipping the collection schedule!");
            triggerCollection = false;
        }

        return new DataCollectorState(stmtCollectorMarker,CollectionType.METRICS_STATS_COLLECTION,triggerCollection,status,0L);
    }

    private DataCollectorState populateCostDriverCollectionConfig() {
        
        Long stmtCollectorMarker = null;
        Boolean triggerCollection = true;
        String status = null;

        // Config markers are keyed by COST_DRIVER_COLLECTION in the config cache's marker map.
        if(CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().get(CollectionType.COST_DRIVER_COLLECTION) != null) {
            stmtCollectorMarker = CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().get(CollectionType.COST_DRIVER_COLLECTION).getEndTime();
            status = CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().get(CollectionType.COST_DRIVER_COLLECTION).getCollectionStatus();
        }

        stmtCollectorMarker = (stmtCollectorMarker == null) ? 0 : stmtCollectorMarker;
        if((status != null && status.equals("RUNNING")) || 
                    calculateIfJobAlreadyTriggeredOnCurrentDay(stmtCollectorMarker)) {
            this.logger.info("Either Last Collection Cycle for Config Collection is still not completed or Collection already triggered for specific hour interval, so skipping the collection schedule!");
            triggerCollection = false;
        }

        return new DataCollectorState(stmtCollectorMarker,CollectionType.COST_DRIVER_COLLECTION,triggerCollection,status,0L);
    }

    // True when the last collection finished less than an hour ago
    private boolean calculateIfJobAlreadyTriggeredOnCurrentDay(final Long stmtCollectorMarker) {
        
        // Callers replace a null end time with 0 beforehand, so the Long here is never null when
        // it is unboxed for this compare.
        if(stmtCollectorMarker == 0) {
            return false;
        }
        
        // The marker is read as epoch milliseconds in the default time zone. That zone also
        // decides the day of month compared below.
        DateTime lastCollectionDateTime = new DateTime(stmtCollectorMarker);
        this.logger.info("Last Collection time : " + lastCollectionDateTime.toString());
        DateTime currentTime = new DateTime();
        this.logger.info("current time : " + currentTime.toString());
        // The same day of month, or an end within the last hour: a run ending at 23:30 followed
        // by a check at 00:10 is skipped too. The same day number in another month passes this
        // test, but the duration check below then fails.
        int collectedDay = lastCollectionDateTime.dayOfMonth().get();
        int currentDay = currentTime.dayOfMonth().get();
        // Example: last end 10:00, now 10:45 gives the same day and 45 minutes, which is under 60,
        // so the run is skipped. Now 11:30 gives the same day but 90 minutes, so the run triggers.
        if(currentDay == collectedDay || lastCollectionDateTime.isAfter(currentTime.minusHours(1))) {
            Duration duration = new Duration(lastCollectionDateTime, currentTime);
            this.logger.error("Diff Duration Min : " + duration.getStandardMinutes());
            // getStandardMinutes truncates whole minutes, so an end 59 minutes 59 seconds ago
            // still counts as under 60 and skips.
            if(duration.getStandardMinutes() < 60) {
                this.logger.info("Last Collection Cycle completed at : " + lastCollectionDateTime.toString() + " Skipping the collection!");
                return true;
            }
        }
        // Runs that ended an hour or more ago, on any day, reach here and allow the trigger.
        return false;
    }
}
