/*
 * Collects cost metrics for the virtual machines of one vCenter, one page of resources at a time.
 * For each page it gathers the resource IDs and queries daily-average cost stats from the start
 * time for the missed collection cycle up to now. It then turns them into MetricInput entries in
 * the shared singleton cost cache and uploads them. After each successful upload the cache, the
 * resource counter and the ID set are reset so that the next page starts empty. Failures end the
 * loop and are reported as a false result, not thrown.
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
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * This class is responsible: 1. fetch the virtual machine resources page by page 2. fetch the cost stats for those
 * resource ids 3. Store those stats in the metrics cache and upload them to the CH backend.
 */
public class ServerCostExecutor extends MetricsExecutor {

   private int index;
   // resource ids of the page currently being collected
   private Set<UUID> serverIDs;
   private int currentCount = 0;



   public ServerCostExecutor(CHAdapterSettings adapterSettings) {
      super(adapterSettings);
      logger.info("Initialized METRICSHandler Successfully!");
      this.serverIDs = new HashSet<>();
      this.index = 1;
   }

   /**
    * Returns true only when every page was fetched and uploaded; the first failed page ends the
    * run with false, and later pages are not collected.
    */
   public boolean executeServerMetricCollection(String vCenterID) throws MetricsCollectionException {
      try {
         // Number of pages to walk; the loop below asks for page numbers 0 to noOfPaginationCalls
         // - 1.
         int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "VirtualMachine");
         int i = 0;
         logger.info("METRICS COLLECTION :: COST :: Server collection :: No of pagination calls: " + noOfPaginationCalls);
         for (i = 0; i < noOfPaginationCalls; i++) {
            logger.info("METRICS COLLECTION :: COST ::  Server collection :: Page no : " + i);
            // The current ID set is handed in and the returned set replaces it; because the set is
            // cleared at the end of each page, it holds only this page's IDs.
            serverIDs = super.fetchResourceIDs(queryHandler.getResources(vCenterID, "VirtualMachine", i), vCenterID, serverIDs);
            logger.info("METRICS COLLECTION :: COST ::  Server collection :: Fetched Server Ids!");
            logger.info("METRICS COLLECTION :: COST ::  Server collection :: No Of Server Ids -> " + serverIDs.size());
            logger.info(" **** COST Collection :: COST ::  Start Time for Suit API Call ***** " + new Date(System.currentTimeMillis()));
            // Looked up for each page; a result of 0 makes getResourceStats ask for current values
            // only.
            long startTimeForMissedCycle = getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION);
            // Daily averages of the three cost keys; the parsed values land in the cost cache, not
            // in a return value.
            fetchServerCostMetrics(queryHandler.getResourceStats(serverIDs, generateCostStats(), System.currentTimeMillis(), RollUpType.AVG, IntervalType.DAYS, startTimeForMissedCycle));
            logger.info("METRICS COLLECTION :: COST :: Server collection :: Fetched Server Costs!");
            logger.info(" **** COST Collection :: COST :: Start Time for Uploading  Cost Metrics ***** " + new Date(System.currentTimeMillis()));
            // Pages are reported 1-based, and the flag says whether more pages follow: with 3
            // pages, i = 0 gives 3 != 1 (true) and i = 2 gives 1 != 1 (false).
            boolean uploadStatus = new MetricUploadService(adapterSettings)
               .uploadMetricsToCHBackend(ResourceType.VROPS_VM_INSTANCE, (i + 1), (noOfPaginationCalls - i) != 1, vCenterID, noOfPaginationCalls, MetricCollectionType.COSTS);
            // The exception thrown here is caught by the first catch below, which logs its code
            // and returns false.
            if (!uploadStatus) {
               serverIDs.clear();
               throw new MetricsCollectionException("Server Resource Metric COST Upload failed for the 3 retry attempts ", ErrorCode.ERROR_METRIC_COLL_UPLOAD);
            }
            logger.info(" **** COST Collection :: COST :: End Time for Uploading Cost Metrics ***** " + new Date(System.currentTimeMillis()));
            logger.info("METRICS COLLECTION ::  COST :: Server collection :: Populated server cost cache Size of the cache before cleanup : " + CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost().size());
            // The cache is emptied after the upload so that the next page's cost entries are not
            // mixed with ones already sent.
            CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost().clear();
            logger.info("METRICS COLLECTION :: COST :: Server collection :: Size of the server cost cache after cleanup : " + CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost().size());
            // This must come before serverIDs.clear(), since the decrement uses this page's ID
            // count.
            CHHybridCollectorsMetricsCache.getInstance().decrementNoOfResources(serverIDs.size());
            serverIDs.clear();
         }
         return true;
      } catch (MetricsCollectionException e) {
         serverIDs.clear();
         logger.error("METRICS COLLECTION :: Server collection :: Error in Server collection, : " + e.getMessage() + " with code: " + e.getCode().getValue());
         return false;
      }  catch (Exception e) {
         logger.error("METRICS COLLECTION :: Server collection :: Error-> executeServerMetricCollection -> " + e.getMessage() + " But proceeding for the collection for other resource types.");
         return false;
      }
   }

   /**
    * These keys must match the case labels in fetchServerCostMetrics, or their values are dropped.
    */
   private String[] generateCostStats() {
      return new String[] { "cost|effectiveTotalCost", "cost|effectiveDailyCost",
         "cost|effectiveProjectedTotalCost" };

   }

   /**
    * For each resource with a non-empty stat list, reuses its cached MetricInput or creates one,
    * appends one ResourceStatsInput for each recognised key, and stores the entry back under the
    * resource ID. Keys that are not recognised are skipped.
    */
   private void fetchServerCostMetrics(Stat.ResourcesStats costStatValues) {
      logger.info(" **** Cost Collection :: COST :: End Time for Suit API Call ***** " + new Date(System.currentTimeMillis()));
      if (costStatValues.getValues() != null && !costStatValues.getValues().isEmpty()) {
         try {
            costStatValues.getValues().stream().forEach(eachStat -> {
                  if (eachStat.getStats().getStatList() != null && !eachStat.getStats().getStatList().isEmpty()) {
                     MetricInput metric;
                     // Reusing the cached entry means that stats are appended to what is already
                     // there for this resource ID.
                     if (CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost().get(eachStat.getId().toString()) != null)
                        metric = CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost().get(eachStat.getId().toString());
                     else {
                        metric = new MetricInput();
                     }
                     metric.setResourceId(eachStat.getId().toString());
                     try {
                        // If a stat fails part-way, the stats added so far are kept and the entry
                        // is still written to the cache below.
                        for (Stat statObj : eachStat.getStats().getStatList()) {
                           switch (statObj.getStatKey().getKey()) {
                              case "cost|effectiveTotalCost":
                                 metric.getStats().add(new ResourceStatsInput(StatKeyNames.MTD_TOTAL_COST.getValue(),
                                    Arrays.stream(statObj.getData()).boxed()
                                       .collect(Collectors.toList())));
                                 break;
                              case "cost|effectiveDailyCost":
                                 metric.getStats().add(new ResourceStatsInput(StatKeyNames.DAILY_TOTAL_COST.getValue(),
                                    Arrays.stream(statObj.getData()).boxed()
                                       .collect(Collectors.toList())));
                                 break;
                              case "cost|effectiveProjectedTotalCost":
                                 metric.getStats().add(new ResourceStatsInput(StatKeyNames.TOTAL_COST.getValue(),
                                    Arrays.stream(statObj.getData()).boxed()
                                       .collect(Collectors.toList())));
                                 // Timestamps are set only from the projected total cost stat;
                                 // without it, a new entry has no timestamps from this call.
                                 metric.setTimestamps(Arrays.stream(statObj.getTimestamps()).boxed()
                                    .map(s -> String.valueOf(s)).collect(Collectors.toList()));
                                 break;
                           }
                        }
                     } catch (Exception e) {
                        logger.error("METRICS COLLECTION ::  COST :: INNER CATCH STATS " + e.getMessage());
                     }
                     CHHybridCollectorsMetricsCache.getInstance().getServerResourceCacheForCost()
                        .put(eachStat.getId().toString(), metric);

                  }
               }
            );
         } catch (Exception e1) {
            // An error here stops processing the remaining resources, but the entries already put
            // into the cache stay there.
            logger.error("METRICS COLLECTION ::  COST :: OUTER CATCH STATS " + e1.getMessage());
         }
      }
   }
}
