/*
 * Collects the daily cost metrics of the host resources of one vCenter, one page of hosts at a
 * time, and uploads each page before moving on. For each page, fetchResourceIDs adds the active
 * host ids to the shared hostIDs set, getStartTimeForMissedCollectionCycle picks the start of the
 * stats window, and the cost stats for those ids are folded into the singleton host resource cache
 * keyed by resource id. MetricUploadService then sends that cache with the page number and a
 * more-pages flag. After a successful upload the cache and the id set are emptied and the cache's
 * resource count is lowered, so each page uploads only its own hosts. Any failure is logged and
 * reported to the caller as false rather than thrown.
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

/**
 * Executes the host metric collection
 */
public class HostMetricExecutor extends MetricsExecutor {

	private int currentCount = 0;
	/**
	 * Ids of the active hosts on the page being processed; it is emptied after each upload and on
	 * failure, so the next page starts with an empty set.
	 */
	private Set<UUID> hostIDs;
	private int index; 

    public HostMetricExecutor(CHAdapterSettings adapterSettings) {
        super(adapterSettings);
        logger.info("Initialized METRICSHandler Successfully!");
     		hostIDs=new HashSet<UUID>();
     		this.index = 1;
    }

    /**
     * metric collection executor for host resource objects
     *
     * @param vCenterID
     * @return boolean
     * @throws com.vmware.adapter.exception.MetricsCollectionException
     */
    public boolean executeHostMetricsCollection(String vCenterID) throws MetricsCollectionException {
        int noOfPaginationCalls;
        try {

            // Page count is the host count divided by 500, rounded up; for example 1200 hosts give
            // 3 pages, and 0 hosts give 0 pages, so the loop never runs and the method returns
            // true.
            noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "HostSystem");
		        // Counts pages from 0; getResources receives this value as the page, while the
		        // upload receives index + 1 as the page number.
		        int index = 0;
            logger.info("METRICS COLLECTION :: Host collection :: No of pagination calls: " + noOfPaginationCalls);
            while (index < noOfPaginationCalls) {
                logger.info("METRICS COLLECTION :: Host collection :: Page no : " + ((index + 1)));
                // The set is passed in and returned, so fetchResourceIDs adds to it; hosts in
                // NOT_EXISTING or REMOVING state are left out but still counted in the cache's
                // collected resource count.
                this.hostIDs = super.fetchResourceIDs(queryHandler.getResources(vCenterID, "HostSystem", index), vCenterID, this.hostIDs);
                logger.info("METRICS COLLECTION :: Host collection :: Fetched Host Ids!");
		            /*
		            * When Missed collection cycle is read - rest of the logic (called within appropriate function:fetch
		            * Collections of each resource type) will continue as usual. The fetch stats API check needs to pass
		            * the new start time read from missed cycle.
		            * The caches populated will then be uploaded using appropriate API.
		            * */
                long startTimeForMissedCycle = getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION);
                // Asks for the daily averages of the two cost keys for the collected ids up to
                // now; the start time is 0 when no cycle was missed, otherwise the start of the
                // missed window.
                this.fetchHostCostMetrics(queryHandler.getResourceStats(this.hostIDs, generateCostStats(), System.currentTimeMillis(), RollUpType.AVG, IntervalType.DAYS, startTimeForMissedCycle));
                logger.info("METRICS COLLECTION :: Host collection :: Fetched Host Costs!");
                MetricUploadService metricsCostUpload = new MetricUploadService(adapterSettings);
                // The more-pages flag is true while pages remain; with 3 pages, index 0 and 1 give
                // true and index 2 gives false.
                boolean uploadStatus = metricsCostUpload.uploadMetricsToCHBackend(ResourceType.VROPS_HOST_INSTANCE, (index + 1), ((noOfPaginationCalls - index) != 1), vCenterID, noOfPaginationCalls, MetricCollectionType.COSTS);
                if (uploadStatus) {
                    logger.info("METRICS COLLECTION :: Host collection :: Populated cache Size of the cache before cleanup : " + 
                    		CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().size());
                    // Clearing after the upload keeps this page's entries out of the next page's
                    // upload, because fetchHostCostMetrics reuses any entry still in the cache.
                    CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().clear();
                    logger.info("METRICS COLLECTION :: Host collection :: Size of the cache after cleanup : " + 
                    		CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().size());
                    // Must run before hostIDs.clear(), since after the clear the size would be 0
                    // and nothing would be subtracted.
                    CHHybridCollectorsMetricsCache.getInstance().decrementNoOfResources(hostIDs.size());
                    this.hostIDs.clear();
                } else {
                    this.hostIDs.clear();
                    // This exception is caught by the first catch of this same method, so the
                    // caller gets false rather than the exception.
                    throw new MetricsCollectionException("DC Resource Metric Upload failed for the 3 retry attempts ", ErrorCode.ERROR_METRIC_COLL_UPLOAD);
                }
                index++;
            }
            return true;
        } catch(MetricsCollectionException ex) {
            // Empties the set so that a failed page leaves no ids behind in this instance.
            this.hostIDs.clear();
            logger.error("METRICS COLLECTION :: Host collection :: Error in Host collection,  : " + ex.getMessage() + " with code: " + ex.getCode().getValue());
            return false;
        } catch (Exception ex) {
            // Any other failure, such as an unchecked exception from a query, is also reported as
            // false so the caller decides whether to go on.
            logger.error("METRICS COLLECTION :: Host collection :: Error-> executeHostMetricsCollection -> " + ex.getMessage() + " But proceeding for the collection for other resource types.");
            return false;
        }
    }

    /**
     * @return the cost stat keys queried for hosts
     */
    private String[] generateCostStats() {
        // These keys must match the case labels in fetchHostCostMetrics; a key added here without
        // a matching case is fetched but ignored.
        return new String[]{"cost|totalLoadedCost", "cost|totalMTDCost"};
    }

    /**
     * Host cost metrics
     *
     * @param costStatValues
     */
    private void fetchHostCostMetrics(Stat.ResourcesStats costStatValues) {
        // A null or empty value list leaves the cache unchanged.
        if (costStatValues.getValues() != null && !costStatValues.getValues().isEmpty()) {
            try {
                costStatValues
                        .getValues()
                        .stream()
                        .forEach(
                                eachStat -> {
                                    if (eachStat.getStats().getStatList() != null && !eachStat.getStats().getStatList().isEmpty()) {
                                    	 	MetricInput metric;
                                   		// Reuses a cached entry for the same id, so new stats are
                                   		// appended to its list instead of replacing the entry.
                                   		if(CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().get(eachStat.getId().toString()) != null) {
                                  				metric = CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().get(eachStat.getId().toString());
                                  			} else {
                                  				metric = new MetricInput();
                                  			}

                                        metric.setResourceId(eachStat.getId().toString());
                                        try {
                                        // Stat keys other than the two cases below are skipped.
                                        for (Stat statObj : eachStat.getStats().getStatList()) {
                                            switch (statObj.getStatKey().getKey()) {
                                                case "cost|totalMTDCost":
                                                	metric.getStats().add(new ResourceStatsInput(StatKeyNames.MTD_TOTAL_COST.getValue(),Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                    break;
                                                case "cost|totalLoadedCost":
                                                	metric.getStats().add(new ResourceStatsInput(StatKeyNames.TOTAL_COST.getValue(),Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                    // Timestamps come only from the total loaded cost
                                                    // stat, as strings; the daily cost below uses the
                                                    // same data and timestamp arrays, so its values line
                                                    // up with them index by index.
                                                    metric.setTimestamps(Arrays.stream(statObj.getTimestamps()).boxed().map(s -> String.valueOf(s)).collect(Collectors.toList()));
                                                    // Each total is divided by the number of days in the
                                                    // month of its timestamp; 310 with a timestamp in a
                                                    // 31-day month gives 10.0.
                                                    metric.getStats().add(new ResourceStatsInput(StatKeyNames.DAILY_TOTAL_COST.getValue(),calculateAvgDailyCost(statObj.getData(), statObj.getTimestamps())));
                                                    break;
                                            }
                                        }
                                        }catch(Exception e){
                                            // A failure inside one resource's stats is logged, and
                                            // the partly filled metric is still stored by the put
                                            // below.
                                            logger.error("METRICS COLLECTION :: HOST STAT :: INNER CATCH STATS "+ e.getMessage());
                                        }
                                        CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().put(eachStat.getId().toString(), metric);

                                    }
                                }
                        );
            }catch (Exception ex1){
                // An exception here stops the forEach, so the remaining resources of this page are
                // not added to the cache.
                logger.error("METRICS COLLECTION :: HOST STAT :: OUTER CATCH STATS "+ex1.getMessage() );}
        }
    }

}
