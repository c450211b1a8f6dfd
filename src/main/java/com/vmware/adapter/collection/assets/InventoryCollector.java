/*
 * Runs one scheduler-triggered inventory pass. onCollect stores a RUNNING marker in the inventory
 * cache singleton, then startInventoryCollection gets the vCenter IDs from the InventoryHandler
 * and collects each vCenter's inventory in turn. On success the marker becomes COMPLETED, and the
 * inherited collection state is stamped with the end time and stored in the shared
 * CollectorResponse under INVENTORY_COLLECTION. On any exception the marker, response and an error
 * code go to the inherited error handler instead. The inventory cache singleton is cleared
 * whichever way the run ends.
 */
package com.vmware.adapter.collection.assets;

import com.vmware.adapter.collection.DataCollector;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.handlers.inventory.InventoryHandler;
import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class InventoryCollector extends DataCollector {
	/**
	 * Created once per collector from the adapter settings; the vCenter ID lookup and every
	 * per-vCenter collection go through it.
	 */
	private InventoryHandler invHandler;

	public InventoryCollector(DataCollectorState state, CHAdapterSettings adapterSettings) {
		super(state, adapterSettings);
		invHandler = new InventoryHandler(adapterSettings);
	}

	@Override
	public CompletableFuture<Boolean> onCollect(CollectorResponse context) {

		logger.info("****************************************");
		logger.info("Triggered Inventory Collection from the Scheduler in a separate thread!!");
		logger.info("****************************************");

		// The marker's start time comes from the adapter settings, not the clock, while its end
		// time is taken only when collection finishes.
		CollectionMarkerEntity markerEntity = new CollectionMarkerEntity();
		markerEntity.setCollectionType(CollectionType.INVENTORY_COLLECTION);
		markerEntity.setCollectionStatus("RUNNING");
		markerEntity.setStartTime(adapterSettings.getCollectionStartTime());
		CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().put(CollectionType.INVENTORY_COLLECTION, markerEntity);

		try {

			startInventoryCollection();

			// One timestamp feeds both the collection state and the marker, so the two report the
			// same end time.
			Long endTime = System.currentTimeMillis();

			super.populateCollectionState(CollectionType.INVENTORY_COLLECTION, endTime);
			// Locks on the shared response so that writing this collector's status entry and
			// clearing the error happen together, relative to other code synchronized on the same
			// object.
			synchronized (context) {
				context.getCollectorStatus().put(CollectionType.INVENTORY_COLLECTION, dataCollectorState);
				context.setErrorResponse(null);
			}

			markerEntity.setEndTime(endTime);
			markerEntity.setCollectionStatus("COMPLETED");
			CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().put(CollectionType.INVENTORY_COLLECTION, markerEntity);

			return CompletableFuture.completedFuture(true);

		} catch (InventoryCollectionException e1) {
			// Handler failures carry their own error code, which is logged and passed on; any
			// other exception falls back to ERROR_INV_COLL below.
			logger.error("INVENTORY COLLECTION :: Error in Inventory collection : " + e1.getMessage() + " with code: "
					+ e1.getCode().getValue());
			return populateDataForErrorCase(markerEntity, context, e1.getCode(), e1.getCode().getValue(),
					CollectionType.INVENTORY_COLLECTION);
		} catch (Exception e) {
			logger.error("INVENTORY COLLECTION :: Error in Inventory collection : " + e.getMessage());
			return populateDataForErrorCase(markerEntity, context, ErrorCode.ERROR_INV_COLL,
					ErrorCode.ERROR_INV_COLL.getValue(), CollectionType.INVENTORY_COLLECTION);
		} finally {
			// Runs on every path, after the success or error result has already been built.
			CHHybridCollectorsInventoryCache.getInstance().clearAllCache();
		}
	}

	public List<UUID> collectVcenterInventory() throws InventoryCollectionException {
		logger.info("INVENTORY COLLECTION :: Starting vCenter Collection");
		return invHandler.collectVcenter();
	}

	public void startInventoryCollection() throws InventoryCollectionException {
		logger.info(" INVENTORY COLLECTION :: Triggered collection by Inventory Collector");

		// vCenters are handled one at a time in list order. The first exception ends the loop,
		// leaves later vCenters uncollected and skips the vCenter cache clear below; onCollect
		// still clears the whole cache.
		for (UUID each : collectVcenterInventory()) {
			collectAllInventoryOfVcenter(each.toString());
		}
		logger.info("INVENTORY COLLECTION :: vCenter Collection Size of the cache before cleanup : " + CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().size());

		// Empties only the vCenter cache, and is reached only when every vCenter finished without
		// an exception.
		CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().clear();

		logger.info(
				"INVENTORY COLLECTION :: Triggered inventory collection by CH Hybrid Thread Group completed. Terminating threads!");

	}

	private void collectAllInventoryOfVcenter(String vCenterID) throws InventoryCollectionException {
		logger.info("INVENTORY COLLECTION :: Starting resourceType collection for vCenter: " + vCenterID);
		invHandler.collectAllInventory(vCenterID);
	}
}
