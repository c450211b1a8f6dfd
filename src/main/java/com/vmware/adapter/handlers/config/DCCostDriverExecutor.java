/*
 * Gathers the cost-driver totals for every datacenter of one vCenter adapter instance, uploads
 * them, and then resets the shared state. executeDCCostdriverCollection fetches the datacenter
 * resources, and fetchDataCenterCostDrivers builds a ConfigInput for each one from nine
 * ConfigQueryHandler calls and puts it into the singleton CHHybridCollectorsConfigCache.
 * ResourceUploadService then uploads that cache. Clearing the cache and decrementing the resource
 * count must run after the upload, because the upload reads the cache.
 */
package com.vmware.adapter.handlers.config;

import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.config.ConfigInput;
import com.vmware.adapter.model.config.CostDriverType;
import com.vmware.adapter.model.config.CostDrivers;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;

import java.util.List;

/**
 * queryHandler, logger, adapterSettings, calculateResourceStatus and toSingleton all come from
 * ConfigExecutor.
 */
public class DCCostDriverExecutor extends ConfigExecutor {
	private int index;
	/**
	 * Counts every resource visited since the last successful upload, including skipped ones, so
	 * the later decrementNoOfResources cancels the increments made during the loop.
	 */
	private int currentCount = 0;
	private String vCenterID;
	private String vCenterName;

	public DCCostDriverExecutor(CHAdapterSettings adapterSettings, String vCenterName, String vCenterID) {
		super(adapterSettings);
		this.logger.info("Initialized DCCostDriverExecutor Successfully!");
		this.index = 1;
		this.vCenterID = vCenterID;
		this.vCenterName = vCenterName;
	}

	/**
	 * Fills the shared datacenter cost-driver cache with one ConfigInput per resource that passes
	 * calculateResourceStatus for the given vCenter.
	 */
	private void fetchDataCenterCostDrivers(List<ResourceDto> resources, String vCenterID)
			throws ConfigCollectionException {
		try {

			resources.stream().forEach((response) -> {
				
				// A resource that fails this check is neither queried nor cached, but it still
				// counts toward the collected and current counts below.
				if (super.calculateResourceStatus(response, vCenterID)) {
					ConfigInput costDriverResource = new ConfigInput();

					costDriverResource.setResourceID(response.getIdentifier().toString());

					costDriverResource.setVCenterName(vCenterName);
					// The moid is the value of the identifier whose type name is
					// "VMEntityObjectID"; whatever toSingleton does when there is no match or more
					// than one, any exception it throws escapes the lambda and reaches the outer
					// catch.
					ResourceIdentifier keyIdentifier = response.getResourceKey().getResourceIdentifiers().stream()
							.filter(each -> each.getIdentifierType().getName().equals("VMEntityObjectID"))
							.collect(toSingleton());
					costDriverResource.setMoid(keyIdentifier.getValue());
					costDriverResource.setDatacenterName(response.getResourceKey().getName());

					// The nine calls run in this order, and the first ConfigCollectionException
					// stops the rest; the partly filled entry is still cached, so a failure in the
					// labor call leaves only the storage and facility totals.
					try {

						costDriverResource.getCostDriverTypes().add(new CostDrivers(CostDriverType.STORAGE, "totalCost",
								queryHandler.getStorageCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.FACILITY, "totalCost",
										queryHandler.getFacilitiesCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.LABOR, "totalCost",
										queryHandler.getLaborCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.SERVERHARDWARE, "totalCost",
										queryHandler.getServerHardwareCostDriver(response.getIdentifier(), false)));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.SERVERHARDWARE_HCI, "totalCost",
										queryHandler.getServerHardwareCostDriver(response.getIdentifier(), true)));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.LICENSE, "totalCost",
										queryHandler.getLicenseCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.MAINTENANCE, "totalCost",
										queryHandler.getMaintenanceCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.NETWORK, "totalCost",
										queryHandler.getNetworkCostDriver(response.getIdentifier())));
						costDriverResource.getCostDriverTypes()
								.add(new CostDrivers(CostDriverType.ADDITIONALCOST, "totalCost",
										queryHandler.getAdditionalCostDriver(response.getIdentifier())));

					} catch (ConfigCollectionException e1) {
						this.logger.error("COST DRIVER COLLECTION :: Error in fetching cost Driver data with message-> "
								+ e1.getMessage() + " , with code -> " + e1.getCode());
						this.logger
								.error("COST DRIVER COLLECTION :: Proceeding collection with other resources");
					}

					// Entries are keyed by resource identifier, so a resource that appears twice
					// overwrites its earlier entry.
					CHHybridCollectorsConfigCache.getInstance().getDcCostDriverCache()
							.put(response.getIdentifier().toString(), costDriverResource);

				}
				// This runs for every resource, whether or not it was cached.
				CHHybridCollectorsConfigCache.getInstance().incrementCollectedResourceCount();
				currentCount++;
			});
		} catch (Exception e) {
			// An unchecked exception thrown inside the lambda stops the stream here; entries and
			// counts from resources already visited stay in the shared cache.
			this.logger.error("COST DRIVER COLLECTION :: Exception in Properties + DC" + e.getMessage());
			throw new ConfigCollectionException(e.getMessage() == null ? "Null Pointer exception" : e.getMessage(), e,
					ErrorCode.ERROR_CD_COLL_STATS);
		}
	}

	/*
	 * get cost driver for Data Centers
	 */
	public void executeDCCostdriverCollection() throws ConfigCollectionException {
		try {
			this.logger.info("COST DRIVER COLLECTION :: Datacenter collection :: Fetched DC Ids!");
			// Only page 0 is requested, so at most PAGE_SIZE datacenters are processed; vCenterID
			// is used as the adapter instance id and must be a UUID string.
			fetchDataCenterCostDrivers(this.queryHandler.getResources(vCenterID, "Datacenter", 0), vCenterID);
			this.logger.info("COST DRIVER COLLECTION :: Datacenter collection :: Fetched DC COST DRIVERS!");
			// upload DCs to CH backend data store
			boolean uploadStatus = new ResourceUploadService(adapterSettings)
					.uploadCostDriverToCHBackend(ResourceType.VROPS_DATA_CENTER_INSTANCE, index, false, vCenterID, 1);
			// When the upload fails the exception is thrown before the cache is cleared and the
			// count is decremented, so those steps run only after a successful upload.
			if (!uploadStatus) {
				throw new ConfigCollectionException("Cost Driver collection Upload failed for the 3 retry attempts",
						ErrorCode.ERROR_CD_COLL_UPLOAD);
			}

			this.logger.info(
					"COST DRIVER COLLECTION :: Datacenter collection :: Populated cache Size of the cache before cleanup : "
							+ CHHybridCollectorsConfigCache.getInstance().getDcCostDriverCache().size());
			// The cache is a process-wide singleton, so it is cleared here so that the next run
			// does not upload these entries again.
			CHHybridCollectorsConfigCache.getInstance().getDcCostDriverCache().clear();
			this.logger.info(
					"COST DRIVER COLLECTION :: Datacenter collection :: Size of the cache after cleanup : " + CHHybridCollectorsConfigCache.getInstance().getDcCostDriverCache().size());

			CHHybridCollectorsConfigCache.getInstance().decrementNoOfResources(currentCount);
			currentCount = 0;
		} catch (ConfigCollectionException e) {
			this.logger.error(
					"COST DRIVER COLLECTION :: Datacenter collection :: Error in Datacenter collection, hence skipping the collection for other resource types : "
							+ e.getMessage() + " with code: " + e.getCode().getValue());
			// The original code is kept, and the caught exception is wrapped as the cause.
			throw new ConfigCollectionException(e.getMessage(), e, e.getCode());
		} catch (Exception e) {
			this.logger.error("COST DRIVER COLLECTION :: Datacenter collection :: Error-> executeDCCollection -> " + e.getMessage());
			// Any other exception gets ERROR_CD_COLL, and a null message is replaced by fixed
			// text.
			throw new ConfigCollectionException(e.getMessage() == null ? "Null Pointer exception" : e.getMessage(), e,
					ErrorCode.ERROR_CD_COLL);
		}
	}
}
