/*
 * Shared helpers for the metric executors: discovering vCenters, working out page counts, keeping
 * active resources, averaging costs per day and finding where a missed collection cycle began.
 * Subclasses call these from their collection loops and reach the platform API through the
 * queryHandler built in the constructor. For the missed-cycle start,
 * getLastSuccessfulCollectionCycle first reads a timestamp from the singleton metrics cache and,
 * when that is 0, takes one from a success-marker stat. getStartTimeForMissedCollectionCycle then
 * counts the calendar days since that time and returns 0 unless more than one day has passed. For
 * a longer gap, generateStartTimeForMissedInterval limits how far back to go to a configured
 * number of days, 7 by default.
 */
package com.vmware.adapter.handlers.metrics;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;
import com.vmware.ops.api.model.resource.ResourceState;
import com.vmware.ops.api.model.resource.ResourceStatusState;
import com.vmware.ops.api.model.stat.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/**
 * Executes the metrics collection
 */
public class MetricsExecutor {

    protected final LoggerUtils logger;
    protected final CHAdapterSettings adapterSettings;
    /**
     * Created once per executor in the constructor and used by subclasses for all resource and
     * stat queries.
     */
    protected MetricsQueryHandler queryHandler;

    /**
     * Divisor used by calculateNoOfAPICalls to turn a resource count into a page count.
     */
    protected final int MAX_NO_OF_RESOURCES = 500;

    public MetricsExecutor(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), MetricsExecutor.class);
        queryHandler = new MetricsQueryHandler(adapterSettings);
    }

    /**
     * fetch vcenter list from vrops
     *
     * @param resources
     * @return
     */
    private List<UUID> fetchVcenterAttributes(List<ResourceDto> resources) {
        // Collects the identifiers of the adapter instances whose single CLOUD_TYPE identifier
        // equals the configured cloud type.
        List<UUID> vcenterIds = new ArrayList<>();
        try {
            resources.
                    stream()
                    .forEach(
                            response -> {
                                ResourceIdentifier keyIdentifier = response.getResourceKey()
                                        .getResourceIdentifiers().stream()
                                        .filter(each -> each.getIdentifierType().getName().equals("CLOUD_TYPE"))
                                        // Zero or several CLOUD_TYPE identifiers give null, and the vCenter is skipped.
                                        .collect(Collectors.collectingAndThen(Collectors.toList(), list -> list.size() == 1 ? list.get(0) : null));
                                // The expected value comes from the vCenter.cloud.type property,
                                // PRIVATE_CLOUD when it is not set; any other value, or no single
                                // CLOUD_TYPE identifier, is logged and skipped.
                                if (keyIdentifier != null && keyIdentifier.getValue().equals(CHAdapterConfigLoader.getInstance().getProperty("vCenter.cloud.type", "PRIVATE_CLOUD"))) {
                                    vcenterIds.add(response.getIdentifier());
                                } else {
                                    logger.error("VCENTER NOT A PRIVATE CLOUD VCENTER HENCE SKIPPING UUID : " + response.getIdentifier());
                                }
                            }
                    );
        } catch (Exception e) {
            // An exception partway through ends the stream, and the ids gathered up to then are
            // still returned.
            logger.error("Exception in resources + VCENTER" + e.getMessage());
        }
        return vcenterIds;
    }

    /**
     * Invokes VROPS API to collect all the Vcenter resources
     *
     * @return
     * @throws MetricsCollectionException
     */
    public List<UUID> collectVcenter() throws MetricsCollectionException {
        fetchVcenterAttributes(queryHandler.getResources(null, "VMwareAdapter Instance", 0));
        logger.info("METRICS COLLECTION :: vCenter ID Collection Completed");
        // Returns the vCenters found on page 0 of the adapter instance resources.
        return fetchVcenterAttributes(queryHandler.getResources(null, "VMwareAdapter Instance", 0));

    }

    /**
     * Calculates the number of API calls required, considering MAX_NO_OF_RESOURCES defined
     *
     * @param vCenterID
     * @param resourceKind
     * @return
     */
    protected int calculateNoOfAPICalls(String vCenterID, String resourceKind) {
        int noOfResources = queryHandler.getNoOfResources(vCenterID, resourceKind);
        // Integer division plus one for any remainder rounds up: 1001 resources give 2 + 1 = 3
        // pages, and 1000 give exactly 2.
        int noOfPaginationCalls = noOfResources / MAX_NO_OF_RESOURCES;
        if ((noOfResources % MAX_NO_OF_RESOURCES) != 0) {
            noOfPaginationCalls += 1;
        }
        return noOfPaginationCalls;
    }

    /**
     * Collector that returns the only element and throws IllegalStateException for zero or several
     * elements, unlike the null-returning collector used for CLOUD_TYPE.
     */
    public static <T> Collector<T, ?, T> toSingleton() {
        return Collectors.collectingAndThen(
                Collectors.<T>toList(),
                list -> {
                    if (list.size() != 1) {
                        throw new IllegalStateException();
                    }
                    return list.get(0);
                }
        );
    }

    /**
     * Checks whether the resource is active for the given vCenter adapter instance
     */
    public boolean calculateResourceStatus(ResourceDto response, String vCenterID) {
        // Needs exactly one status state for vCenterID; otherwise toSingleton throws, and inside
        // fetchResourceIDs that exception ends processing of the remaining resources.
        ResourceStatusState resourceState = response.getResourceStatusStates().stream()
                .filter(each -> each.getAdapterInstanceId().toString().equals(vCenterID))
                .collect(toSingleton());

        // Only NOT_EXISTING and REMOVING count as inactive; every other state counts as active.
        if (resourceState.getResourceState().equals(ResourceState.NOT_EXISTING)
                || resourceState.getResourceState().equals(ResourceState.REMOVING)) {
            logger.info("METRICS COLLECTION :: resource ID is inactive, skipping for the metrics collection, ID -> " + response.getIdentifier().toString());
            return false;
        }
        return true;
    }

    /**
     * Divides each cost value by the number of days in the month of its timestamp
     */
    List<Double> calculateAvgDailyCost(double[] totalCost, long[] timestamp) {
        List<Double> dailyCosts = new ArrayList<>();
        for (int i = 0; i < timestamp.length; i++) {
            // The month is taken in the default time zone, so a timestamp near a month boundary
            // can fall in either month depending on the zone.
            DateTime currentMonthDateTime = new DateTime(timestamp[i]);
            // For example 280 with a timestamp in February of a non-leap year gives 280 / 28 =
            // 10.0; totalCost needs at least as many entries as timestamp.
            dailyCosts.add(totalCost[i] / currentMonthDateTime.dayOfMonth().getMaximumValue());
        }
        return dailyCosts;
    }

    /**
     * Adds the ids of active resources to the given set and returns that same set, so callers can
     * keep adding to one set across calls.
     */
    public Set<UUID> fetchResourceIDs(List<ResourceDto> resources, String vCenterID, Set<UUID> uuids) {
        try {
            resources.
                    stream()
                    .forEach(
                            response -> {
                                if (calculateResourceStatus(response, vCenterID)) {
                                    uuids.add(response.getIdentifier());
                                }
                                // Runs for inactive resources too, so the collected count covers
                                // every resource on the page.
                                CHHybridCollectorsMetricsCache.getInstance().incrementCollectedResourceCount();
                            }
                    );
        } catch (Exception e) {
            // An exception, such as from calculateResourceStatus, stops the forEach; ids already
            // added stay in the set.
            logger.error("METRICS COLLECTION :: SERVER PROP :: Exception in Properties + Server" + e.getMessage());
        }
        return uuids;
    }

    /**
     * Returns 0 when there is no gap to catch up on; otherwise returns the start time in
     * milliseconds for the stats query.
     */
    public long getStartTimeForMissedCollectionCycle(CollectionType type) throws MetricsCollectionException {
        long lastSuccessfulCollectionCycleTimestamp = getLastSuccessfulCollectionCycle(type);
        if (lastSuccessfulCollectionCycleTimestamp == 0) {
            logger.info("METRICS COLLECTION :: No Missed collection cycle! api returned 0");
            return 0;
        }
        DateTime lastCollectionDateTime = new DateTime(lastSuccessfulCollectionCycleTimestamp);
        logger.info("METRICS COLLECTION :: Last Successful Collection time : " + lastCollectionDateTime.toString());
        DateTime currentTime = new DateTime();
        // Counts calendar days between local dates, not 24-hour periods: a success yesterday at
        // 23:00 gives 1 and returns 0, while one two days ago gives 2 and counts as missed.
        int intervalInDays = Days.daysBetween(lastCollectionDateTime.toLocalDate(), currentTime.toLocalDate()).getDays();
        if (intervalInDays > 1) {
            logger.error("Interval in days " + intervalInDays);
            logger.info("METRICS COLLECTION :: Seems collection cycle has been missed!");
            return generateStartTimeForMissedInterval(intervalInDays, type, lastSuccessfulCollectionCycleTimestamp);
        } else {
            logger.info("METRICS COLLECTION :: No Missed collection cycle!");
            return 0;
        }
    }

    private long generateStartTimeForMissedInterval(int timeDuration, CollectionType type, long lastSuccessfulCollectionCycleTimestamp) {
        Long startTimeForMissedCycle;
        switch (type) {
            case METRICS_COST_COLLECTION:
                // With the default limit of 7, a 10-day gap starts 7 days before now, while a
                // 3-day gap starts at the last successful timestamp.
                if (timeDuration > CHAdapterConfigLoader.getInstance().getProperty("metrics.data.collection.missed.interval.cost", 7)) {
                    startTimeForMissedCycle = generateStartTimeForMaxThreashold(CHAdapterConfigLoader.getInstance().getProperty("metrics.data.collection.missed.interval.cost", 7));
                } else {
                    startTimeForMissedCycle = lastSuccessfulCollectionCycleTimestamp;
                }
                break;
            case METRICS_STATS_COLLECTION:
                if (timeDuration > CHAdapterConfigLoader.getInstance().getProperty("metrics.data.collection.missed.interval.usage", 7)) {
                    startTimeForMissedCycle = generateStartTimeForMaxThreashold(CHAdapterConfigLoader.getInstance().getProperty("metrics.data.collection.missed.interval.usage", 7));
                } else {
                    startTimeForMissedCycle = lastSuccessfulCollectionCycleTimestamp;
                }
                break;
            default:
                // Only the cost and stats collection types have a missed-cycle window.
                throw new IllegalStateException("Unexpected value: " + type);
        }
        logger.info("METRICS COLLECTION :: Missed Start time: " + startTimeForMissedCycle);
        return startTimeForMissedCycle;
    }

    private Long generateStartTimeForMaxThreashold(int dayInterval) {
        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        // Subtracts the days on the local clock time and converts back with the default zone, so
        // the result is the same local time of day N days earlier.
        LocalDateTime local = new LocalDateTime(System.currentTimeMillis()).minusDays(dayInterval);
        DateTime utc = local.toDateTime(dateTimeZone);
        return utc.getMillis();
    }

    private long getLastSuccessfulCollectionCycle(CollectionType type) throws MetricsCollectionException {
        // 0 means no known successful cycle, and getStartTimeForMissedCollectionCycle treats it as
        // nothing missed.
        long successfulCollectionTimeStamp = 0l;
        switch (type) {
            case METRICS_COST_COLLECTION:
                successfulCollectionTimeStamp = CHHybridCollectorsMetricsCache.getInstance().getLastSuccessfulCostCollectionCycle();
                logger.info("FETCHED LAST COLL TIME COST FROM PROP : " + successfulCollectionTimeStamp);
                break;
            case METRICS_STATS_COLLECTION:
                successfulCollectionTimeStamp = CHHybridCollectorsMetricsCache.getInstance().getLastSuccessfulStatCollectionCycle();
                logger.info("FETCHED LAST COLL TIME STAT FROM PROP : " + successfulCollectionTimeStamp);
                break;
            default:
                // Other types get 0, which leads into the stat lookup below, where
                // generateMissedCycleStats returns null for them.
                successfulCollectionTimeStamp = 0;
                break;
        }
        if (successfulCollectionTimeStamp == 0) {
            logger.info("FETCHED LAST COLL TIME STAT FROM STAT !!!!!");
            // Falls back to the success-marker stat when the cache has no timestamp for this type.
            Stat.ResourcesStats missedStats = queryHandler.getResourceStatsForMissedCycle(generateMissedCycleStats(type));
            if (missedStats.getValues() != null && !missedStats.getValues().isEmpty()) {
                for (Stat.ResourceStats eachStat : missedStats.getValues()) {
                    if (eachStat.getStats().getStatList() != null && !eachStat.getStats().getStatList().isEmpty()) {
                        try {
                            for (Stat statObj : eachStat.getStats().getStatList()) {
                                // The first stat with a nonzero first timestamp wins; an empty
                                // timestamp array throws, is caught below, and the search moves on
                                // to the next resource.
                                if (statObj.getTimestamps()[0] != 0) {
                                    successfulCollectionTimeStamp = statObj.getTimestamps()[0];
                                    return successfulCollectionTimeStamp;
                                }
                            }
                        } catch (Exception e) {
                            logger.error("METRICS COLLECTION :: MISSED INTERVAL STAT :: INNER CATCH STATS " + e.getMessage());
                        }
                    }
                }
            }
        }
        // Still 0 when neither the cache nor the stats gave a timestamp.
        return successfulCollectionTimeStamp;
    }

    /**
     * Success-marker stat key for each collection type; null for any other type.
     */
    private String[] generateMissedCycleStats(CollectionType type) {
        switch (type) {
            case METRICS_COST_COLLECTION:
                return new String[]{"ch_hybrid_collection|costSuccess"};
            case METRICS_STATS_COLLECTION:
                return new String[]{"ch_hybrid_collection|statsSuccess"};
            default:
                return null;
        }
    }

}
