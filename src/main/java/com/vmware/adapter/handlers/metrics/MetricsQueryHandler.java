/*
 * Looks up resources and reads their statistics through the suite API resources client for the
 * metric collectors. Resource lookups always filter on adapter kind "VMWARE" and one resource
 * kind, and optionally on an adapter instance; getResources returns one page of them and
 * getNoOfResources reads only the total count. The stat methods build a StatQuery that is either
 * current-only or bounded by a begin and end time. Every public call gets a new client from the
 * inherited getSuiteApiClient using the credentials in the settings. Failures are logged and
 * rethrown as MetricsCollectionException with ERROR_METRIC_COLL_API_CALL, except in
 * getNoOfResources, which returns null.
 */
package com.vmware.adapter.handlers.metrics;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.handlers.VCOPSClient;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceQuery;
import com.vmware.ops.api.model.stat.IntervalType;
import com.vmware.ops.api.model.stat.LatestStatQuery;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;
import com.vmware.ops.api.model.stat.StatQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class MetricsQueryHandler extends VCOPSClient {

   private final LoggerUtils logger;
   private final CHAdapterSettings adapterSettings;
   private static int count = 1;
   /**
    * Page size for getResources; callers in this document number pages from 0, so page 2 starts at
    * the 1001st matching resource.
    */
   private final static int PAGE_SIZE = 500;

   public MetricsQueryHandler(CHAdapterSettings adapterSettings) {
      this.adapterSettings = adapterSettings;
      this.logger = LoggerUtils.newInstance(this.adapterSettings.getAdapterLoggerFactory(), MetricsQueryHandler.class);
   }

   /**
    * Returns only the single page numbered pageCount, not all resources; callers loop over page
    * numbers to get everything.
    */
   public List<ResourceDto> getResources(String adapterID, String resourceType, int pageCount) throws MetricsCollectionException {
      try {
         String adapterKinds[] = { "VMWARE" };
         String resourceKinds[] = { resourceType };
         List<ResourceDto> resources = new ArrayList<>();
         ResourcesClient resourceClient = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(), this.logger).resourcesClient();

         PageInfo pageInfo = new PageInfo();
         pageInfo.setPage(pageCount);
         pageInfo.setPageSize(PAGE_SIZE);

         ResourceQuery resourceQuery = new ResourceQuery();

         // A null adapterID leaves the instance filter off; a malformed one makes UUID.fromString
         // throw, which the catch below wraps.
         if (adapterID != null) {
            resourceQuery.setAdapterInstanceId(new UUID[] { UUID.fromString(adapterID) });
         } if (adapterKinds != null) {
            resourceQuery.setAdapterKind(adapterKinds);
         } if (resourceKinds != null) {
            resourceQuery.setResourceKind(resourceKinds);
         }


         ResourceDto.ResourceDtoList pagedResources = resourceClient.lookupResources(resourceQuery, pageInfo);
         // The page is copied into a new list, so callers may modify the result.
         resources.addAll(pagedResources.getResourceList());
         return resources;

      } catch (Exception e) {
         logger.error("METRICS COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
         throw new MetricsCollectionException("METRICS COLLECTION :: vCOPS API :: Error in Querying all the resources ", e, ErrorCode.ERROR_METRIC_COLL_API_CALL);
      }
   }

   /**
    * Asks for page 0 with size 10 only to read the total count the server reports for the whole
    * query; any failure is logged and yields null, so unboxing the result without a check can
    * throw.
    */
   public Integer getNoOfResources(String adapterID, String resourceType) {
      try {
         String adapterKinds[] = { "VMWARE" };
         String resourceKinds[] = { resourceType };
         ResourcesClient resourceClient = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(), this.logger).resourcesClient();

         int page = 0;
         int pageSize = 10;
         PageInfo pageInfo = new PageInfo();
         pageInfo.setPage(page);
         pageInfo.setPageSize(pageSize);

         ResourceQuery resourceQuery = new ResourceQuery();

         if (adapterID != null)
            resourceQuery.setAdapterInstanceId(new UUID[] { UUID.fromString(adapterID) });
         if (adapterKinds != null) {
            resourceQuery.setAdapterKind(adapterKinds);
         }
         if (resourceKinds != null) {
            resourceQuery.setResourceKind(resourceKinds);
         }
         ResourceDto.ResourceDtoList pagedResources = resourceClient.lookupResources(resourceQuery, pageInfo);
         return pagedResources.getPageInfo().getTotalCount();
      } catch (Exception e) {
         logger.error(e.getMessage());
      }
      return null;
   }

   /**
    * A startTime of 0 asks for current values only and ignores currentTime; otherwise the window
    * runs from startTime to currentTime in epoch milliseconds. A null startTime fails on unboxing
    * and is wrapped like any other error.
    */
   public Stat.ResourcesStats getResourceStats(Set<UUID> resourceIDs, String[] statKeys, Long currentTime, RollUpType rollUpType, IntervalType interval, Long startTime) throws MetricsCollectionException {

      try {
         UUID[] ids = resourceIDs.stream().toArray(UUID[]::new);
         StatQuery query = new StatQuery();
         query.setResourceId(ids);
         query.setStatKey(statKeys);
         // For example, with startTime 1000 and currentTime 5000 the query covers 1000 to 5000,
         // but with startTime 0 it asks only for the latest value.
         if (startTime == 0) {
            query.setCurrentOnly(true);
         } else {
            query.setBegin(startTime);
            query.setEnd(currentTime);
         }
         query.setRollUpType(rollUpType);
         query.setIntervalType(interval);

         Stat.ResourcesStats stats = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(), this.logger).resourcesClient().getStats(query);
         return stats;

      } catch (Exception e) {
         logger.error("METRICS COLLECTION :: vCOPS API :: Error in Querying Costs Stats " + e.getMessage());
         throw new MetricsCollectionException("METRICS COLLECTION :: vCOPS API :: Error in Querying Costs Stats -> ", e, ErrorCode.ERROR_METRIC_COLL_API_CALL);
      }

   }

   /**
    * One query object is reused, and only its rollup type changes, so each rollup type in the
    * array gets its own API call. A repeated type overwrites its earlier entry in the map. An
    * error on any call discards the results already gathered.
    */
   public Map<RollUpType, Stat.ResourcesStats> getResourceStatsForMetrics(Set<UUID> resourceIDs, String[] statKeys, Long currentTime, RollUpType[] rollUpTypes, IntervalType intervalType, Long startTime) throws MetricsCollectionException {
      try {
         Map<RollUpType, Stat.ResourcesStats> metricStats = new HashMap<>();
         UUID[] ids = resourceIDs.stream().toArray(UUID[]::new);
         StatQuery query = new StatQuery();
         query.setResourceId(ids);
         query.setStatKey(statKeys);
         if (startTime == 0) {
            query.setCurrentOnly(true);
         } else {
            query.setBegin(startTime);
            query.setEnd(currentTime);
         }
         query.setIntervalType(intervalType);
         for (RollUpType type : rollUpTypes) {
            query.setRollUpType(type);
            Stat.ResourcesStats stats = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(), this.logger).resourcesClient().getStats(query);
            metricStats.put(type, stats);
         }
         return metricStats;
      } catch (Exception e) {
         logger.error("METRICS COLLECTION :: vCOPS API :: Error in resources usage stats " + e.getMessage());
         throw new MetricsCollectionException("METRICS COLLECTION :: vCOPS API :: Error in resources usage stats ", e, ErrorCode.ERROR_METRIC_COLL_API_CALL);
      }
   }

   /**
    * Subtracts the configured hour interval (24 if unset) from the current local time and reads
    * that moment in the default zone; with 24 hours at noon this gives the epoch milliseconds of
    * noon the previous day.
    */
   private long getBeginTime() {
      DateTimeZone dateTimeZone = DateTimeZone.getDefault();
      int hourInterval = CHAdapterConfigLoader.getInstance()
         .getProperty("metrics.data.collection.hour.interval", 24);
      LocalDateTime local = new LocalDateTime(System.currentTimeMillis()).minusHours(hourInterval);
      DateTime utc = local.toDateTime(dateTimeZone);
      return utc.getMillis();
   }

   /**
    * Asks for the latest values of the given keys for one resource, the one whose ID is the
    * instance ID from the settings; a missing or malformed ID fails in UUID.fromString and is
    * wrapped.
    */
   public Stat.ResourcesStats getResourceStatsForMissedCycle(String[] statKeys) throws MetricsCollectionException {

      try {
         UUID[] ids= new UUID[] {UUID.fromString(adapterSettings.getVropsInstanceID())};
         LatestStatQuery query = new LatestStatQuery();
         query.setResourceId(ids);
         query.setStatKey(statKeys);
         Stat.ResourcesStats stats = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(), this.logger).resourcesClient().getLatestStats(query);
         return stats;
      } catch (Exception e) {
         logger.error("METRICS COLLECTION :: vCOPS API :: Error in getting last successful Collection cycle timestamp " + e.getMessage());
         throw new MetricsCollectionException("METRICS COLLECTION :: vCOPS API :: Error in getting last successful Collection cycle ", e, ErrorCode.ERROR_METRIC_COLL_API_CALL);
      }
   }
}
