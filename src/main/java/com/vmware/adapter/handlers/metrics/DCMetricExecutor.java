/*
 * Collects cost metrics for the datacenter resources of one vCenter in a single pass and uploads
 * them as COSTS metrics. Only page 0 of the Datacenter resources is queried. fetchDataCenterIDs
 * keeps the resources that pass calculateResourceStatus in dcIDs, and counts every resource it
 * sees in currentCount and in the shared cache. The cost stats for the kept IDs become MetricInput
 * entries in the shared datacenter cache, which are uploaded as page 1 of 1. After a successful
 * upload, the cache, the ID set and the count are reset, and the shared resource count is reduced
 * by currentCount; any exception makes the method return false.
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
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.stat.IntervalType;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class DCMetricExecutor extends MetricsExecutor {

    /**
     * Page number passed to the upload. It is set to 1 in the constructor and never changed, which
     * matches the total of 1 page that is sent.
     */
    private int index;

    /**
     * Datacenter IDs that passed calculateResourceStatus. fetchDataCenterIDs fills the set, and it
     * is emptied after a successful upload and after a failed one.
     */
    private Set<UUID> dcIDs;

    /**
     * Number of datacenter resources seen by fetchDataCenterIDs, including those filtered out. It
     * is subtracted from the shared count after upload and reset to zero only on success.
     */
    private int currentCount = 0;

    public DCMetricExecutor(CHAdapterSettings adapterSettings) {
        super(adapterSettings);
        logger.info("Initialized METRICSHandler Successfully!");
        this.dcIDs = new HashSet<UUID>();
        this.index = 1;
    }

    /**
     * This method processes all datacenter resources and uploads their cost metrics
     */
    public boolean executeDCMetricsCollection(String vCenterID)
            throws MetricsCollectionException {
        try {
            // Only page 0 is requested. There is no page loop here, unlike the cluster and
            // datastore executors.
            fetchDataCenterIDs(queryHandler.getResources(vCenterID, "Datacenter", 0), vCenterID);
            logger.info("METRICS COLLECTION :: Datacenter collection :: Fetched DC Ids!");

            // The missed-cycle start time and the current time are passed to the stats query, with
            // a daily average roll-up.
            long startTimeForMissedCycle = getStartTimeForMissedCollectionCycle(
                    CollectionType.METRICS_COST_COLLECTION);
            fetchDataCenterCostMetrics(queryHandler.getResourceStats(dcIDs,
                    generateCostStats(), System.currentTimeMillis(), RollUpType.AVG,
                    IntervalType.DAYS, startTimeForMissedCycle));
            logger.info("METRICS COLLECTION :: Datacenter collection :: Fetched DC Costs!");
            // Passes page 1 of 1, with the third argument false, the value the paged executors use
            // for their last page.
            boolean uploadStatus = new MetricUploadService(adapterSettings)
                    .uploadMetricsToCHBackend(ResourceType.VROPS_DATA_CENTER_INSTANCE, index, false, vCenterID, 1, MetricCollectionType.COSTS);
            // The exception thrown here is caught by the first catch below, which logs it and
            // returns false.
            if (!uploadStatus) {
                dcIDs.clear();
                throw new MetricsCollectionException(
                        "DC Resource Metric Upload failed for the 3 retry attempts ",
                        ErrorCode.ERROR_METRIC_COLL_UPLOAD);
            }
            logger.info(
                    "METRICS COLLECTION :: Datacenter collection :: Populated cache Size of the cache before cleanup : "
                            + CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache()
                                    .size());
            // The cache is emptied so that a later run does not reuse these entries and append
            // more stats to them.
            CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache().clear();
            logger.info(
                    "METRICS COLLECTION :: Datacenter collection :: Size of the cache after cleanup : "
                            + CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache()
                                    .size());
            // The decrement uses currentCount, not the size of dcIDs, to match the per-resource
            // increments. For example, 5 resources with 3 passing the status check add 5 to the
            // count and remove 5 here.
            CHHybridCollectorsMetricsCache.getInstance().decrementNoOfResources(currentCount);
            dcIDs.clear();
            currentCount = 0;
            return true;
        }catch (MetricsCollectionException e) {
            dcIDs.clear();
            logger.error(
                    "METRICS COLLECTION :: Datacenter collection :: Error in DC collection,  : "
                            + e.getMessage() + " with code: " + e.getCode().getValue());
            return false;
        } catch (Exception e) {
            logger.error(
                    "METRICS COLLECTION :: Datacenter collection :: Error-> executeDCMetricsCollection -> "
                            + e.getMessage()
                            + " But proceeding for the collection for other resource types.");  
            return false;

        }
    }

    /**
     * Requests a single stat key, the aggregated total cost, for the datacenter stats query.
     */
    private String[] generateCostStats() {
        String metricKeys[] = null;
        metricKeys = new String[1];
        metricKeys[0] = "cost|aggrTotalCost";
        return metricKeys;
    }

    /**
     * Adds to dcIDs the identifier of each resource that passes calculateResourceStatus. The
     * shared collected-resource count and currentCount go up for every resource, kept or not. An
     * exception is logged and stops the rest of the list, keeping the IDs and counts already
     * added.
     */
    private void fetchDataCenterIDs(List<ResourceDto> resources, String vCenterID) {
        try {
            resources.stream().forEach(response -> {
                if (super.calculateResourceStatus(response, vCenterID)) {
                    dcIDs.add(response.getIdentifier());
                }
                CHHybridCollectorsMetricsCache.getInstance().incrementCollectedResourceCount();
                currentCount++;
            });
        } catch (Exception e) {
            logger.error("Exception in Properties + DC" + e.getMessage());
        }
    }

    /**
     * Stores each datacenter's stats in the datacenter cache, keyed by ID string, and skips
     * resources with a null or empty stat list. A cached entry is reused and appended to. Each
     * Stat adds its raw values under TOTAL_COST and the calculateAvgDailyCost result under
     * DAILY_TOTAL_COST.
     */
    private void fetchDataCenterCostMetrics(Stat.ResourcesStats costStatValues) {
        if ((costStatValues.getValues() != null) && !costStatValues.getValues().isEmpty()) {
            try {
                costStatValues.getValues().stream().forEach((eachStat) -> {
                    if ((eachStat.getStats().getStatList() != null)
                            && !eachStat.getStats().getStatList().isEmpty()) {
                        MetricInput metric;
                        if (CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache()
                                .get(eachStat.getId().toString()) != null) {
                            metric = CHHybridCollectorsMetricsCache.getInstance()
                                    .getDataCenterCache().get(eachStat.getId().toString());
                        } else {
                            metric = new MetricInput();
                        }
                        metric.setResourceId(eachStat.getId().toString());                    
                        try
                        {
                        for (Stat statObj : eachStat.getStats().getStatList()) {
                            metric.getStats().add(new ResourceStatsInput(
                                    StatKeyNames.TOTAL_COST.getValue(), Arrays
                                            .stream(statObj.getData()).boxed()
                                            .collect(Collectors.toList())));
                            // Timestamps are replaced on each Stat, so after the loop only the
                            // last Stat's timestamps remain, as strings.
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
                            // A failure inside the stat loop is only logged. The partly filled
                            // metric is still put into the cache below.
                            logger.error(
                                    "METRICS COLLECTION :: DC STAT :: INNER CATCH STATS "+ e.getMessage());
                        }
                        CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache()
                                .put(eachStat.getId().toString(), metric);
                    }
                });

            } catch (Exception e1) {
                // An exception outside the inner try stops the remaining datacenters. Entries
                // already cached are kept.
                logger.error("METRICS COLLECTION :: DC STAT :: OUTER CATCH STATS "+ e1.getMessage());
            }
        }
    }
}
