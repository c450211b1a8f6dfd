package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 
 * This is the primary class for the collection of inventory details of below
 * entity types, collected in this order for a vCenter:
 * 
 *             data center
 *             cluster compute resource
 *             host
 *             data store
 *             virtual machine
 * 
 * @category Hybrid Collectors
 *
 */
public class InventoryHandler {

	/**
	 * Constructs its logger from the adapter settings; the static count field below is not read
	 * anywhere in this class.
	 */
	private final LoggerUtils logger;

	private final CHAdapterSettings adapterSettings;

	private static int count = 1;

	/**
	 * 
	 * @param adapterSettings
	 *            Settings class containing relevant details
	 */
	public InventoryHandler(CHAdapterSettings adapterSettings) {
		this.adapterSettings = adapterSettings;
		logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), InventoryHandler.class);
		executor = new InventoryExecutor(adapterSettings);
	}

	/**
	 * Assigned in the constructor and used only by collectVcenter.
	 */
	private InventoryExecutor executor;

	/**
	 * Delegates the vCenter collection to the inventory executor
	 * 
	 * @throws InventoryCollectionException
	 */
	public List<UUID> collectVcenter() throws InventoryCollectionException {

		return executor.collectVcenter();

	}

	/**
	 * 
	 * @param vCenterID
	 *            - Either ID/Name
	 * @throws InventoryCollectionException
	 */
	public void collectAllInventory(String vCenterID) throws InventoryCollectionException {

		// The steps run in a fixed order. The first step that throws skips every later step, so
		// the remaining entity kinds are not collected for this vCenter.
		try {
			logger.info("");
			logger.info("*************************");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: Started at : "
					+ new Date(System.currentTimeMillis()));
			logger.info("#########################");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: starting Datacenter collection for vCenter: "
					+ vCenterID);
			new DCInventoryExecutor(adapterSettings).executeDCCollection(vCenterID);
			// Start Cluster Collection
			logger.info("#########################");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: starting Cluster collection for vCenter: "
					+ vCenterID);
			new ClusterInventoryExecutor(adapterSettings).executeClusterCollection(vCenterID);

			// Start Host Collection
			logger.info("#########################");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: starting Host collection for vCenter: "
					+ vCenterID);
			new HostInventoryExecutor(adapterSettings).executeHostCollection(vCenterID);

			// Start Datastore Collection
			logger.info("#########################");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: starting Datastore collection for vCenter: "
					+ vCenterID);
			new DatastoreInventoryExecutor(adapterSettings).executeDatastoreCollection(vCenterID);

			// Clear the Data Center cache before the server collection
			CHHybridCollectorsInventoryCache.getInstance().getDatacenterUUIDForVcenter().clear();

			// Start Server Collection
			logger.info("#########################");
			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: starting Server collection for vCenter: "
					+ vCenterID);
			// Runs after the datacenter UUID map has been emptied. The four earlier steps all ran
			// with that map intact.
			new ServerInventoryExecutor(adapterSettings).executeServerCollection(vCenterID);

			logger.info("INVENTORY COLLECTION :: INVENTORY HANDLER :: Completed at : "
					+ new Date(System.currentTimeMillis()));
			logger.info("*************************");
		} catch (InventoryCollectionException e1) {
			logger.error(
					"INVENTORY COLLECTION :: INVENTORY HANDLER :: Failed at : " + new Date(System.currentTimeMillis()));
			logger.info("*************************");
			// Rewrapped with the original error code, so callers still see which failure category
			// occurred.
			throw new InventoryCollectionException(e1.getMessage(), e1, e1.getCode());
		} catch (Exception e) {
			logger.error(
					"INVENTORY COLLECTION :: INVENTORY HANDLER :: Failed at : " + new Date(System.currentTimeMillis()));
			logger.info("*************************");
			// Any other exception maps to ERROR_INV_COLL. A null message, as a
			// NullPointerException usually has, is replaced with fixed text so the thrown message
			// is never null.
			throw new InventoryCollectionException(e.getMessage() == null ? "Null Pointer exception" : e.getMessage(),
					e, ErrorCode.ERROR_INV_COLL);
		}

	}

}
