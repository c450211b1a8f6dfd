/*
 * Runs one scheduler-triggered config collection pass. onCollect puts a RUNNING marker in the
 * config cache singleton under COST_DRIVER_COLLECTION, then startConfigCollection gets a map of
 * vCenter IDs to names from the ConfigHandler and collects each vCenter's config. On success the
 * marker is set to COMPLETED, and the inherited state is stamped and written into the shared
 * CollectorResponse. On failure the inherited error handler builds the result. The config cache
 * singleton is cleared at the end of every run.
 */
package com.vmware.adapter.collection.config;

import com.vmware.adapter.collection.DataCollector;
import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.handlers.config.ConfigHandler;
import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class ConfigCollector extends DataCollector {
	/**
	 * Created once from the adapter settings; it both lists the vCenters and collects each one's
	 * config.
	 */
	private ConfigHandler configHandler;

	public ConfigCollector(DataCollectorState state, CHAdapterSettings adapterSettings) {
		super(state, adapterSettings);
		configHandler = new ConfigHandler(adapterSettings);
	}

	@Override
	public CompletableFuture<Boolean> onCollect(CollectorResponse context) {
		logger.info("****************************************");
		logger.info("Triggered Config Collection from the Scheduler in a separate thread!!");
		logger.info("****************************************");
		
		// The marker and the response status both use the COST_DRIVER_COLLECTION key, so anything
		// that reads them must look under that key.
		CollectionMarkerEntity markerEntity = new CollectionMarkerEntity();
		markerEntity.setCollectionType(CollectionType.COST_DRIVER_COLLECTION);
		markerEntity.setCollectionStatus("RUNNING");
		markerEntity.setStartTime(adapterSettings.getCollectionStartTime());
		CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().put(CollectionType.COST_DRIVER_COLLECTION, markerEntity);

		try {

			startConfigCollection();

			// Captured once so that the collection state and the marker carry the same end time.
			Long endTime = System.currentTimeMillis();

			super.populateCollectionState(CollectionType.COST_DRIVER_COLLECTION, endTime);
			// Synchronizes on the shared response so that the status entry and the error reset are
			// applied as one step with respect to other collectors locking it.
			synchronized (context) {
				context.getCollectorStatus().put(CollectionType.COST_DRIVER_COLLECTION, dataCollectorState);
				context.setErrorResponse(null);
			}

			markerEntity.setEndTime(endTime);
			markerEntity.setCollectionStatus("COMPLETED");
			CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().put(CollectionType.COST_DRIVER_COLLECTION, markerEntity);

			return CompletableFuture.completedFuture(true);

		} catch (ConfigCollectionException e1) {
			// A ConfigCollectionException keeps its own code; every other exception is reported
			// with ERROR_INV_COLL.
			logger.error("Config COLLECTION :: Error in Config collection : " + e1.getMessage() + " with code: "
					+ e1.getCode().getValue());
			return populateDataForErrorCase(markerEntity, context, e1.getCode(), e1.getCode().getValue(),
					CollectionType.COST_DRIVER_COLLECTION);
		} catch (Exception e) {
			logger.error("Config COLLECTION :: Error in Config collection : " + e.getMessage());
			return populateDataForErrorCase(markerEntity, context, ErrorCode.ERROR_INV_COLL,
					ErrorCode.ERROR_INV_COLL.getValue(), CollectionType.COST_DRIVER_COLLECTION);
		} finally {
			// Executes whether the method returned through the success path or through either
			// catch.
			CHHybridCollectorsConfigCache.getInstance().clearAllCache();
		}
	}

	public boolean startConfigCollection() throws ConfigCollectionException {
		try {
			logger.info(" Config COLLECTION :: Triggered collection by Config Collector");

			// Each entry pairs a vCenter UUID with a name, and both are handed to the handler.
			// Processing follows the returned map's iteration order, and the first failure stops
			// the loop.
			for (Map.Entry<UUID, String> entry : collectVcenterConfig().entrySet()) {
				collectAllConfigOfVcenter(entry.getKey().toString(), entry.getValue());
			}
			logger.info(
					" Config COLLECTION :: Triggered Config collection by CH Hybrid Thread Group completed. Terminating threads!");

			// Only a normal finish reaches this; onCollect does not use the returned value.
			return true;
		} catch (ConfigCollectionException e) {
			logger.error(
					" Config COLLECTION :: error in Config execution method : startConfigCollection() error -> " + e.getMessage());
			// Rethrown with the same message and code, so onCollect's first catch still reports
			// the handler's specific error code.
			throw new ConfigCollectionException(e.getMessage(), e.getCode());
		}
	}

	private void collectAllConfigOfVcenter(String vCenterID, String name) throws ConfigCollectionException {
		logger.info("Config COLLECTION :: Starting resourceType collection for vCenter: " + vCenterID);
		configHandler.collectAllConfig(vCenterID, name);
	}

	public Map<UUID, String> collectVcenterConfig() throws ConfigCollectionException {
		logger.info("Config COLLECTION :: Starting vCenter Collection");
		return configHandler.collectVcenterConfig();
	}
}
