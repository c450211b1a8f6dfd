/*
 * Runs one scheduler-triggered server usage stats pass. It mirrors CostCollector but uses
 * METRICS_STATS_COLLECTION and SERVER_USAGE_STATS: onCollect stores a RUNNING marker in the stats
 * marker cache, startMetricsCollection collects each vCenter returned by the MetricsHandler, and
 * success or failure is then recorded in the marker and the shared CollectorResponse. On success
 * the inherited state is stamped with the end time; on failure the inherited error handler
 * produces the result. Both collectors work on the same metrics cache singleton, but this one
 * clears its side with clearAllCacheForStat.
 */
package com.vmware.adapter.collection.metrics;

import com.vmware.adapter.collection.DataCollector;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.handlers.metrics.MetricsHandler;
import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.model.metrics.MetricCollectionType;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class StatsCollector extends DataCollector {
	/**
	 * Created once from the adapter settings; it lists the vCenters and collects
	 * SERVER_USAGE_STATS metrics for each.
	 */
	private MetricsHandler metricsHandler;

	public StatsCollector(DataCollectorState state, CHAdapterSettings adapterSettings) {
		super(state, adapterSettings);
		metricsHandler = new MetricsHandler(adapterSettings);
	}

	@Override
	public CompletableFuture<Boolean> onCollect(CollectorResponse context) {

		logger.info("****************************************");
		logger.info("Triggered Metrics STATS Collection from the Scheduler in a separate thread!!");
		logger.info("****************************************");

		// Stored before any work starts, so the stats marker cache shows RUNNING for the whole
		// pass; its start time comes from the adapter settings.
		CollectionMarkerEntity markerEntity = new CollectionMarkerEntity();
		markerEntity.setCollectionType(CollectionType.METRICS_STATS_COLLECTION);
		markerEntity.setCollectionStatus("RUNNING");
		markerEntity.setStartTime(adapterSettings.getCollectionStartTime());
		CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().put(CollectionType.METRICS_STATS_COLLECTION, markerEntity);
		
		try {
			startMetricsCollection();

			// Read once so that the state stamp and the marker's end time match.
			Long endTime = System.currentTimeMillis();

			super.populateCollectionState(CollectionType.METRICS_STATS_COLLECTION, endTime);
			// Holds the shared response's lock while recording this collector's status and
			// resetting the error, so other code locking it never sees one change without the
			// other.
			synchronized (context) {
				context.getCollectorStatus().put(CollectionType.METRICS_STATS_COLLECTION, dataCollectorState);
				context.setErrorResponse(null);
			}

			markerEntity.setEndTime(endTime);
			markerEntity.setCollectionStatus("COMPLETED");
			CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().put(CollectionType.METRICS_STATS_COLLECTION, markerEntity);
			
			return CompletableFuture.completedFuture(true);

		} catch (MetricsCollectionException e1) {
			// A metrics exception contributes its own code; any other exception is mapped to
			// ERROR_INV_COLL.
			logger.error("METRIC COLLECTION :: STATS :: Error in Metric collection : " + e1.getMessage() + " with code: "
					+ e1.getCode().getValue());
			return populateDataForErrorCase(markerEntity, context, e1.getCode(), e1.getCode().getValue(),
					CollectionType.METRICS_STATS_COLLECTION);
		} catch (Exception e) {
			logger.error("METRIC COLLECTION ::  STATS :: Error in Metric collection : " + e.getMessage());
			return populateDataForErrorCase(markerEntity, context, ErrorCode.ERROR_INV_COLL,
					ErrorCode.ERROR_INV_COLL.getValue(), CollectionType.METRICS_STATS_COLLECTION);
		} finally {
			// Always runs after the result is built, clearing the stats-side cache contents.
			CHHybridCollectorsMetricsCache.getInstance().clearAllCacheForStat();
		}
	}

	public boolean startMetricsCollection() throws MetricsCollectionException {
		try {
			logger.info(" METRICS COLLECTION ::  STATS :: Triggered collection by METRICS Collector");
			// One vCenter at a time, in list order; an exception from any vCenter ends the loop
			// and skips the vCenter cache clear below.
			for (UUID each : collectVcenterMetrics()) {
				collectAllMetricsOfVcenter(each.toString());
			}

			// The vCenter cache here is the same one CostCollector clears, since both use the
			// metrics singleton's getVcenterCache.
			CHHybridCollectorsMetricsCache.getInstance().getVcenterCache().clear();
			logger.info("METRICS COLLECTION ::  STATS :: vCenter Collection Size of the cache after cleanup : "
					+ CHHybridCollectorsMetricsCache.getInstance().getVcenterCache().size());

			logger.info(
					"METRICS COLLECTION ::  STATS :: Triggered METRICS collection by CH Hybrid Thread Group completed. Terminating threads!");

			// Returned only after all vCenters completed; onCollect does not use this value.
			return true;
		} catch (MetricsCollectionException e) {
			logger.error(
					" METRICS COLLECTION ::  STATS :: error in METRICS execution method : startMETRICSCollection() error -> " + e.getMessage());
			// Rethrown with the original message and code, so onCollect reports the handler's code
			// instead of the fallback.
			throw new MetricsCollectionException(e.getMessage(), e.getCode());
		}
	}

	private void collectAllMetricsOfVcenter(String vCenterID) throws MetricsCollectionException {
		logger.info(
				"METRICS COLLECTION ::  STATS :: Starting resourceType collection for vCenter: " + vCenterID);
		// The SERVER_USAGE_STATS type is the only argument that differs from the cost path's call
		// to the same handler.
		metricsHandler.collectAllMetrics(vCenterID, MetricCollectionType.SERVER_USAGE_STATS);
	}

	public List<UUID> collectVcenterMetrics() throws MetricsCollectionException {
		logger.info("METRICS COLLECTION ::  STATS :: Starting vCenter Collection");
		return metricsHandler.collectVcenterMetrics();
	}
}
