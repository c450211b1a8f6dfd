/*
 * Collects cost metrics for the datastores of one vCenter page by page and uploads each page as
 * COSTS metrics. For each page, datastore IDs go into dsIDs, their cost stats are queried at a
 * daily average roll-up, and fetchDatastoreCostMetrics stores them as MetricInput entries in the
 * shared datastore cache of CHHybridCollectorsMetricsCache. A MetricUploadService uploads the
 * page. On success the cache and the ID set are emptied and the shared resource count drops by the
 * page's ID count before the next page. Any exception stops the loop, is logged, and the method
 * returns false.
 */
package com.vmware.adapter.handlers.metrics;

import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.StatKeyNames;
import com.vmware.adapter.model.metrics.MetricCollectionType;
import com.vmware.adapter.model.metrics.MetricInput;
import com.vmware.adapter.model.metrics.ResourceStatsInput;
import com.vmware.adapter.service.MetricUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.stat.IntervalType;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class DatastoreMetricExecutor extends MetricsExecutor {

    private int index;

    /**
     * Datastore IDs of the current page. The set is replaced through fetchResourceIDs and cleared
     * after each upload, so pages do not share IDs.
     */
    private Set<UUID> dsIDs;

    private int currentCount = 0;

    public DatastoreMetricExecutor(CHAdapterSettings adapterSettings) {
        super(adapterSettings);
        logger.info("Initialized METRICSHandler Successfully!");
        this.dsIDs = new HashSet<UUID>();
        this.index = 1;
    }

    /**
     * This method processes all datastore resources page by page and uploads their cost metrics
     */
    public boolean executeDSMetricsCollection(String vCenterID)
            throws MetricsCollectionException {
        try {
            // If the page count is zero, the loop never runs and the method returns true without
            // uploading.
            int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID,
                    "Datastore");
            // This zero-based local index, not the field, drives both the resource query and the
            // 1-based page number given to the upload.
            int index = 0;
            logger.info("METRICS COLLECTION :: Datastore collection :: No of pagination calls: "
                    + noOfPaginationCalls);
            while (index < noOfPaginationCalls) {
                logger.info("METRICS COLLECTION :: Datastore collection :: Page no : " + (index + 1));
                // The current set is handed to fetchResourceIDs, and the set it returns becomes
                // dsIDs for this page.
                dsIDs = super
                        .fetchResourceIDs(
                                queryHandler.getResources(vCenterID,
                                        "Datastore", index),
                                vCenterID, dsIDs);
                logger.info("METRICS COLLECTION :: Datastore collection :: Fetched DS Ids!");
                // The start time is recomputed on each page and sent with the current time to the
                // stats query.
                long startTimeForMissedCycle = getStartTimeForMissedCollectionCycle(
                        CollectionType.METRICS_COST_COLLECTION);
                fetchDatastoreCostMetrics(queryHandler.getResourceStats(dsIDs,
                        generateCostStats(), System.currentTimeMillis(), RollUpType.AVG,
                        IntervalType.DAYS, startTimeForMissedCycle));
                logger.info("METRICS COLLECTION :: Datastore collection :: Fetched DS Costs!");
                // The more-pages flag is noOfPaginationCalls - index != 1. With 2 pages, index 0
                // gives 2 (true) and index 1 gives 1 (false), so only the last page is sent with
                // false.
                boolean uploadStatus = new MetricUploadService(adapterSettings)
                        .uploadMetricsToCHBackend(ResourceType.VROPS_DATASTORE_INSTANCE,
                                index + 1, (noOfPaginationCalls - index != 1), vCenterID,
                                noOfPaginationCalls, MetricCollectionType.COSTS);
                // The exception thrown here is caught by the first catch of this method. The
                // remaining pages are skipped, and the method returns false.
                if (!uploadStatus) {
                    dsIDs.clear();
                    throw new MetricsCollectionException(
                            "DS Resource Metric Upload failed for the 3 retry attempts ",
                            ErrorCode.ERROR_METRIC_COLL_UPLOAD);
                }
                logger.info(
                        "METRICS COLLECTION :: Datastore collection :: Populated cache Size of the cache before cleanup : "
                                + CHHybridCollectorsMetricsCache.getInstance()
                                        .getDatastoreResourceCache().size());
                // The datastore cache is emptied after each page, so a datastore seen again does
                // not have new stats appended to its old entry.
                CHHybridCollectorsMetricsCache.getInstance().getDatastoreResourceCache().clear();
                logger.info(
                        "METRICS COLLECTION :: Datastore collection :: Size of the cache after cleanup : "
                                + CHHybridCollectorsMetricsCache.getInstance()
                                .getDatastoreResourceCache().size());
                // dsIDs.size() must be read before the clear on the next line; otherwise the
                // decrement would be zero.
                CHHybridCollectorsMetricsCache.getInstance().decrementNoOfResources(dsIDs.size());
                dsIDs.clear();
                index++;
            }
            return true;
        } catch (MetricsCollectionException e) {
            // The ID set is cleared so that the next call on this executor starts empty.
            dsIDs.clear();
            logger.error(
                    "METRICS COLLECTION :: DS collection :: Error in DS collection, :"
                            + e.getMessage() + " with code: " + e.getCode().getValue());
            return false;
        } catch (Exception e) {
            logger.error(
                    "METRICS COLLECTION :: DS collection :: Error-> executeDSMetricsCollection -> "
                            + e.getMessage()
                            + " But proceeding for the collection for other resource types.");
            return false;
        }
    }

    /**
     * Requests a single stat key, the total cost, for the datastore stats query.
     */
    private String[] generateCostStats() {
        String metricKeys[] = null;
        metricKeys = new String[1];
        metricKeys[0] = "cost|totalCost";
        return metricKeys;
    }

    /**
     * Stores each datastore's stats in the datastore cache, keyed by resource ID string, and skips
     * resources with a null or empty stat list. An existing cached entry is reused, so new stats
     * are appended to it. Each Stat adds raw values under TOTAL_COST and the calculateAvgDailyCost
     * result under DAILY_TOTAL_COST. The timestamps are overwritten on each Stat.
     */
    private void fetchDatastoreCostMetrics(Stat.ResourcesStats costStatValues) {
        if ((costStatValues.getValues() != null) && !costStatValues.getValues().isEmpty()) {
            try {
                costStatValues.getValues().stream().forEach((eachStat) -> {
                    if ((eachStat.getStats().getStatList() != null)
                            && !eachStat.getStats().getStatList().isEmpty()) {
                        MetricInput metric;
                        if (CHHybridCollectorsMetricsCache.getInstance()
                                .getDatastoreResourceCache().get(eachStat.getId().toString()) != null) {
                            metric = CHHybridCollectorsMetricsCache.getInstance()
                                    .getDatastoreResourceCache().get(eachStat.getId().toString());
                        } else {
                            metric = new MetricInput();
                        }
                        metric.setResourceId(eachStat.getId().toString());                    
                        try
                        {
                        for (Stat statObj : eachStat.getStats().getStatList()) {
                            metric.getStats().add(new ResourceStatsInput(
                                    StatKeyNames.TOTAL_COST.getValue(), Arrays.stream(statObj.getData()).boxed()
                                            .collect(Collectors.toList())));
                            // Timestamps become strings; for example, 1000 becomes "1000". The
                            // last Stat's list is the one kept.
                            metric.setTimestamps(Arrays.stream(statObj.getTimestamps()).boxed()
                                    .map(s -> String.valueOf(s)).collect(Collectors.toList()));
                            metric.getStats()
                                    .add(new ResourceStatsInput(
                                            StatKeyNames.DAILY_TOTAL_COST.getValue(),
                                            calculateAvgDailyCost(statObj.getData(),
                                                    statObj.getTimestamps())));
                        }
                        }
                        catch(Exception e)
                        {
                            // A failed stat is only logged. The metric is still cached below with
                            // whatever was added before the failure.
                            logger.error(
                                    "METRICS COLLECTION :: DS STAT :: INNER CATCH STATS "+ e.getMessage());
                        }
                        CHHybridCollectorsMetricsCache.getInstance().getDatastoreResourceCache()
                                .put(eachStat.getId().toString(), metric);
                    }
                });

            } catch (Exception e1) {
                // An exception outside the inner try ends the loop over the remaining datastores.
                // Earlier cache entries are kept.
                logger.error("METRICS COLLECTION :: DS STAT :: OUTER CATCH STATS "+ e1.getMessage());
            }
        }
    }
}
