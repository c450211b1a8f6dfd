/*
 * Collects daily CPU and memory statistics for the VirtualMachine resources of one vCenter, one
 * page of resources at a time. For each page it gathers resource IDs into serverIDs, queries AVG,
 * MAX and MIN roll-ups for four stat keys, and folds the results into one MetricInput per resource
 * in the shared server stat cache of CHHybridCollectorsMetricsCache. That cache is filled before
 * the upload call for the page, and both the cache and serverIDs are emptied after it, so each
 * page starts from nothing. Failures are logged and reported as false rather than thrown.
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
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Collects stats for VirtualMachine resources on top of the paging, ID and query helpers inherited
 * from MetricsExecutor.
 */
public class ServerStatsExecutor extends MetricsExecutor{

    private int index ;
    /**
     * IDs of the page being processed; the set is handed to fetchResourceIDs, replaced by its
     * result, and emptied after each page and on an upload failure.
     */
    private Set<UUID> serverIDs;
    private int currentCount= 0;


    public ServerStatsExecutor(CHAdapterSettings  adapterSettings) {
        super(adapterSettings);
        this.serverIDs= new HashSet<>();
        this.index =1;
    }

    /**
     * This method is used to execute the server/VM stat metrics data collection
     * @param vCenterID
     * @return : the status to make sure further steps to be performed or not
     * @throws MetricsCollectionException
     */
    public boolean  executeServerMetricCollection(String vCenterID) throws  MetricsCollectionException{
        try {
            // The number of pages to request for VirtualMachine resources of this vCenter; zero
            // pages skips the loop and still returns true.
            int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "VirtualMachine");
            int index = 0;
            logger.info("METRICS COLLECTION :: STATS :: Server collection :: No of pagination calls: " + noOfPaginationCalls);
            for (index = 0; index < noOfPaginationCalls; index++) {
                logger.info("METRICS COLLECTION :: STATS :: Server collection :: Page no : " + index);
                // The current set is passed in and the returned set replaces it, so serverIDs
                // holds whatever fetchResourceIDs builds from this page's resources.
                this.serverIDs = super.fetchResourceIDs(this.queryHandler.getResources(vCenterID, "VirtualMachine", index), vCenterID, this.serverIDs);
                logger.info("METRICS COLLECTION :: STATS :: Server collection :: Fetched Server Ids!");
                logger.info("METRICS COLLECTION :: STATS :: Server collection :: No Of Server Ids -> "+ serverIDs.size());

                logger.info("METRICS COLLECTION :: STATS :: Server collection :: Collecting Server Metrics!");
                logger.info(" **** STAT Collection :: STATS :: Start Time for Suit API Call ***** "+ new Date(System.currentTimeMillis()));
                // Lower bound of the stat query, derived by the parent from the metrics stats
                // collection type so that a missed cycle's range can be covered.
                long startTimeForMissedCycle = getStartTimeForMissedCollectionCycle(CollectionType.METRICS_STATS_COLLECTION);
                // Queries the four keys from generateMetricsStats for the three roll-ups, with
                // daily intervals ending now; the result, keyed by roll-up, is merged into the
                // server stat cache.
                this.fetchServerMetrics(this.queryHandler.getResourceStatsForMetrics(this.serverIDs, generateMetricsStats()
                        , System.currentTimeMillis(), generateRollUpTypesForMetrics(),
                        IntervalType.DAYS, startTimeForMissedCycle));
                logger.info("METRICS COLLECTION :: STATS ::Server collection :: Fetched Server Metrics!");
                logger.info(" **** STAT Collection :: STATS :: Start Time for Uploading  Stat Metrics ***** "+ new Date(System.currentTimeMillis()));

                // The page number sent is 1-based, and the flag is true for every page but the
                // last: with 3 pages, index 0 gives 3 and index 1 gives 2 (both true), while index
                // 2 gives 1 (false).
                boolean uploadStatus = new MetricUploadService(this.adapterSettings).uploadMetricsToCHBackend(ResourceType.VROPS_VM_INSTANCE,
                        index + 1, (noOfPaginationCalls - index) !=1, vCenterID, noOfPaginationCalls, MetricCollectionType.SERVER_USAGE_STATS);

                if(!uploadStatus) {
                    // IDs are cleared before throwing; the MetricsCollectionException is caught
                    // below in this method, logged with its code, and turned into a false result.
                    this.serverIDs.clear();
                    throw new MetricsCollectionException("Server Resource Metric STATS Upload failed for the 3 retry attempts ", ErrorCode.ERROR_METRIC_COLL_UPLOAD);
                }

                logger.info(" **** STAT Collection :: STATS :: End Time for Uploading Stat Metrics ***** "+ new Date(System.currentTimeMillis()));
                logger.info("METRICS COLLECTION :: STATS :: Server collection :: Populated server metric cache Size of the cache before cleanup : "+CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().size());
                // Clearing after the upload keeps this page's records from being carried into the
                // next page's cache.
                CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().clear();
                logger.info("METRICS COLLECTION :: STATS :: Server collection :: Size of the server metric cache after cleanup : "+CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().size());
                // Must run before serverIDs is cleared on the next line, since the decrement uses
                // this page's ID count.
                CHHybridCollectorsMetricsCache.getInstance().decrementNoOfResources(this.serverIDs.size());
                this.serverIDs.clear();
            }
            return true;

        } catch (MetricsCollectionException e) {
            // A MetricsCollectionException from anywhere in the loop, including an upload failure,
            // stops the remaining pages.
            this.serverIDs.clear();
            logger.error("METRICS COLLECTION :: STATS :: Server Stats collection :: Error in Server collection, : "
                    + e.getMessage() + " with code: " + e.getCode().getValue());
            return false;
        } catch (Exception e){
            logger.error("METRICS COLLECTION :: STATS :: Server Stats collection :: Error-> executeServerMetricCollection -> "+e.getMessage()+
                    " But proceeding for the collection for other resource types.");
            return false;
        }
    }

    /**
     * Merges the query result into the shared cache: each map entry is one roll-up, and each
     * resource's stats under it are added to the single MetricInput cached for that resource ID.
     * As a result, the AVG, MAX and MIN entries for one resource accumulate into one record.
     */
    private void fetchServerMetrics(Map<RollUpType, Stat.ResourcesStats> resourceMetricData) {
        logger.info(" **** STAT Collection :: STATS :: End Time for Suit API Call ***** "+ new Date(System.currentTimeMillis()));

        // A null or empty result leaves the cache unchanged.
        if (resourceMetricData != null && !resourceMetricData.isEmpty()) {
            resourceMetricData.entrySet().stream().forEach(each -> {
                Stat.ResourcesStats resourceStatsValues = each.getValue();
                RollUpType rollUpType = each.getKey();
                // Roll-ups with no resource values are skipped.
                if (resourceStatsValues.getValues() != null && !resourceStatsValues.getValues().isEmpty()) {
                    try {
                        resourceStatsValues.getValues().stream().forEach(eachStat -> {

                            // Resources with no stat list get no cache entry from this roll-up.
                            if (eachStat.getStats().getStatList() != null && !eachStat.getStats().getStatList().isEmpty()) {

                                MetricInput metric;
                                // An existing record from an earlier roll-up entry is reused, so
                                // the stats of every roll-up end up in one list.
                                if (CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().get(eachStat.getId().toString()) != null) {
                                     metric = CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().get(eachStat.getId().toString());
                                } else {
                                    metric = new MetricInput();
                                }
                                metric.setResourceId(eachStat.getId().toString());
                                try{
                                    for(Stat statObj : eachStat.getStats().getStatList()) {
                                        // Keys other than the four cased here add nothing to the
                                        // record.
                                        switch (statObj.getStatKey().getKey()){
                                            case "cpu|usage_average":
                                                switch (rollUpType){
                                                    case AVG:
                                                        // Timestamps are taken only from the AVG roll-up of
                                                        // cpu|usage_average and are converted to strings;
                                                        // the other stats carry data values only.
                                                        metric.setTimestamps(Arrays.stream(statObj.getTimestamps()).boxed().map(s -> String.valueOf(s))
                                                                .collect(Collectors.toList()));
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.AVG_CPU_PCT.getValue(),Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MAX:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MAX_CPU_PCT.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MIN:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MIN_CPU_PCT.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;

                                            // Only the AVG roll-up of the effective limit is kept,
                                            // as the total memory capacity; its MAX and MIN data
                                            // are dropped.
                                            case "mem|effective_limit":
                                                switch (rollUpType){
                                                    case AVG:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MEM_TOTAL_CAP.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;

                                            case "mem|consumed_average":
                                                switch (rollUpType){
                                                    case AVG:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.AVG_MEM_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MAX:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MAX_MEM_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MIN:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MIN_MEM_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;

                                            case "mem|consumedPct":
                                                switch (rollUpType){
                                                    case AVG:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.AVG_MEM_PCT_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MAX:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MAX_MEM_PCT_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    case MIN:
                                                        metric.getStats().add(new ResourceStatsInput(StatKeyNames.MIN_MEM_PCT_USED.getValue(), Arrays.stream(statObj.getData()).boxed().collect(Collectors.toList())));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                } catch (Exception e) {
                                    // Stats added before the failing one stay in the record, and
                                    // the record is still stored below.
                                    logger.error("METRICS COLLECTION :: STATS ::  INNER CATCH STATS " + e.getMessage());
                                }

                                // When processing AVG, if no timestamps have been set, the
                                // record's stats are emptied, including any MAX or MIN stats added
                                // by roll-ups processed earlier. For example, a resource with
                                // memory stats but no cpu|usage_average AVG data ends this step
                                // with an empty stat list.
                                if ((metric.getTimestamps() == null || metric.getTimestamps().isEmpty()) && rollUpType.equals(RollUpType.AVG)) {
                                    metric.getStats().clear();
                                }
                                // The record is put back under the same ID; for a reused record
                                // this replaces the entry with the same object.
                                CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForStat().put(eachStat.getId().toString(), metric);

                            }
                        });
                    }catch(Exception e1) {
                        // A failure here abandons the remaining resources of this roll-up only;
                        // the forEach over roll-up entries continues with the next one.
                        logger.error("METRICS COLLECTION :: STATS :: OUTER CATCH STATS " + e1.getMessage());
                    }
                }
            });
        }
    }

    private String[] generateMetricsStats() {
        // These keys must match the switch cases in fetchServerMetrics, or their data is fetched
        // but never stored.
        return new String[] {"cpu|usage_average","mem|consumed_average", "mem|effective_limit", "mem|consumedPct"};
    }

    private RollUpType[] generateRollUpTypesForMetrics() {
        // Only these three roll-ups are handled by the switches; the default branches ignore any
        // others.
        return new RollUpType[] {RollUpType.AVG, RollUpType.MAX, RollUpType.MIN};
    }

}
