/*
 * Collects datastore inventory for one vCenter page by page and uploads each page. For each page,
 * fetchDatastoreAttributes caches a ResourceInput per datastore and records its id.
 * fetchDatastoreProperties then maps selected properties, tags and parent links onto those cached
 * entries. fetchDatastoreStat adds free space from the daily average stat. The parent datacenter
 * link is resolved through the name-to-id map that DCInventoryExecutor fills, so datacenters must
 * be collected first for those links to carry ids. After each successful upload the cache, id set
 * and counter are cleared.
 */
package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.model.DataType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.RelationshipInput;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourcePropertyInput;
import com.vmware.adapter.model.assets.ResourceTagInput;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.stat.IntervalType;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Inventory executor for the Datastore resources.
 */
public class DatastoreInventoryExecutor extends InventoryExecutor {

	private static final int RELATIONSHIP_DEPTH_DATASTORE = 6;
	/**
	* Variables related to Datastore
	*/
	private Set<UUID> DatastoreIDs;
	/**
	 * Number of datastores cached on the current page; it is subtracted from the shared cache's
	 * resource count and reset after each upload.
	 */
	private int currentCount = 0;

	public DatastoreInventoryExecutor(CHAdapterSettings adapterSettings) {
		super(adapterSettings);
		DatastoreIDs = new HashSet<UUID>();
	}

	/**
	* Method to collect the inventory for Datastore. 
	* Relationship with DC and VCVA to be established.
	*
	* @throws InventoryCollectionException
	* 
	*/
    public boolean executeDatastoreCollection(String vCenterID) throws InventoryCollectionException {
		try {
                        // Kept in the inherited field so that fetchDatastoreProperties can use
                        // this vCenter id as the parent for summary|parentVcenter.
                        vcUUID = vCenterID;
			/**
			* Caluculate no of Pagination calls to be made.
			*/
			int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "Datastore");
			/**
			* Required statkeys
			*/
			String[] statKeys = { "diskspace|freespace" };
			// Taken once before the loop, so every page's stat query uses the same end time.
			Date currentTime = new Date();
			logger.info("INVENTORY COLLECTION :: Datastore collection :: No of pagination calls: " + noOfPaginationCalls);
			// With zero pagination calls nothing is fetched or uploaded and the method returns
			// true.
			for (int index = 0; index < noOfPaginationCalls; index++) {
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Page no : " + index);
				/**
				* Fetch the attributes of the Datastores
				*/
				fetchDatastoreAttributes(queryHandler.getResources(vCenterID, "Datastore", index),
						vCenterID);
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Fetched Datastore attributes!");
				/**
				 * Fetch the properties of the Datastores
				 */
				fetchDatastoreProperties(queryHandler.getAllResourceProperties(DatastoreIDs));
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Fetched Datastore properties!");
				/**
				 * Fetch stats of the datastore.
				 */
				fetchDatastoreStat(queryHandler.getResourceStats(
						DatastoreIDs,
						statKeys, currentTime.getTime(),
						RollUpType.AVG, IntervalType.DAYS));
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Fetched Datastore stats!");
				// Parent relationships are built in fetchDatastoreProperties from the parent
				// datacenter and vCenter properties, not from an ancestor query.
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Generated Datastore Ancestor Relationships!!");
				/**
				 * Upload the Datastore resources to Cloud Hub.
				 * Clear the cache once the inventory upload is complete.
				 * Set the paginationStatus to true if its any of the pagination calls other than the last.
				 */
				boolean uploadStatus = new ResourceUploadService(adapterSettings).uploadResourcesToCHBackend(
						ResourceType.VROPS_DATASTORE_INSTANCE,
						index + 1,
						noOfPaginationCalls - index == 1 ? false : true,
						vCenterID,
						noOfPaginationCalls);
				// Pages upload as index + 1, flagged as having more to follow except the last:
				// with 2 calls, indexes 0 and 1 upload as pages 1 and 2 with flags true and false.
				// A false result clears the ids and ends the run with ERROR_INV_COLL_UPLOAD.
				if (!uploadStatus) {
					DatastoreIDs.clear();
					throw new InventoryCollectionException("Datastore Resource Inventory Upload failed for the 3 retry attempts",
							ErrorCode.ERROR_INV_COLL_UPLOAD);
				}

				logger.info("INVENTORY COLLECTION :: Datastore collection :: Size of the cache before cleanup : "
						+ CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache().size());
				// Clearing the cache and ids keeps the next page's queries and cache limited to
				// that page's datastores.
				CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache().clear();
				DatastoreIDs.clear();
				logger.info("INVENTORY COLLECTION :: Datastore collection :: Size of the cache after cleanup : "
						+ CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache().size());
				// Subtracts this page's datastore count from the shared resource count;
				// currentCount is then reset for the next page.
				CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(currentCount);
				currentCount = 0;
			}
			return true;
		} catch (InventoryCollectionException e) {
			// The ids are cleared and the exception is rethrown with its original message and
			// code, so the remaining pages are not collected.
			DatastoreIDs.clear();
			logger.error(
					"INVENTORY COLLECTION :: Datastore collection :: Error in DS collection, hence skipping the collection for other resource types : "
							+ e.getMessage() + " with code: " + e.getCode().getValue());
			throw new InventoryCollectionException(e.getMessage(), e, e.getCode());
		} catch (Exception e) {
			logger.error("INVENTORY COLLECTION :: Datastore collection :: Error-> executeDatastoreCollection -> " + e.getMessage());
			// Other exceptions are wrapped with ERROR_INV_COLL, and a null message is replaced by
			// fixed text.
			throw new InventoryCollectionException((e.getMessage() == null) ? "Null Pointer exception" : e.getMessage(),
					e, ErrorCode.ERROR_INV_COLL);
		}
	}

	/**
	 * For each datastore, the id is recorded for the later queries, the shared collected count and
	 * currentCount are each raised by one, and the ResourceInput is cached under the id's string
	 * form.
	 */
	private void fetchDatastoreAttributes(List<ResourceDto> resources, String vCenterID) {
		resources.stream().forEach(response -> {
			/**
			 * Storing the ID to an object to be used to fetch properties and relationships. 
			 */
			DatastoreIDs.add(response.getIdentifier());
			CHHybridCollectorsInventoryCache.getInstance().incrementCollectedResourceCount();
			currentCount++;
			ResourceInput DatastoreResource = super.fetchCommonAttributes(response,
					ResourceType.VROPS_DATASTORE_INSTANCE, vCenterID);
			CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
					.put(response.getIdentifier().toString(), DatastoreResource);
		});
	}

	/**
	* Method to fetch Properties of the DataStore resource
	*
	* @param allResourceProperties
	*/
	private void fetchDatastoreProperties(ResourceProperties.ResourcePropertiesList allResourceProperties) {
		// An exception here is logged with its stack trace and stops the rest of this page's
		// property mapping, but the page is still uploaded.
		try {
			allResourceProperties.getResourcePropertiesList().stream().forEach(resource -> {
				if (CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
						.get(resource.getResourceId().toString()) != null) {
					resource.getResourceProperties().stream().forEach(eachProp -> {
						// key stays null for summary|tagJson and for unlisted keys, so no property
						// is added for them.
						String key = null;
						switch (eachProp.getKey()) {
						// The property value is a datacenter name, which the shared map turns into
						// the datacenter id; a name not in the map gives a null id in the parent
						// link.
						case "summary|parentDatacenter":
							key = "dataCenterName";
                                                        String dcUUID = 
                                                        CHHybridCollectorsInventoryCache.getInstance().getDatacenterUUIDForVcenter().get(eachProp.getValue());
							CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
									.get(resource.getResourceId().toString())
									.getRelationships().add(new RelationshipInput(RelationshipType.PARENT,
											dcUUID, 
											ResourceType.VROPS_DATA_CENTER_INSTANCE));
							break;
						case "summary|diskCapacity":
							key = "capacity";
							break;
						// Every datastore with this property gets the same parent, the vCenter id
						// stored in vcUUID at the start of the collection.
						case "summary|parentVcenter":
							key = "vCenterName";
							CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
									.get(resource.getResourceId().toString())
									.getRelationships().add(new RelationshipInput(RelationshipType.PARENT,
											vcUUID, 
											ResourceType.VROPS_VCENTER_INSTANCE));
							break;
						case "summary|path":
							key = "url";
							break;
						case "summary|type":
							key = "dataStoreType";
							break;
						case "summary|accessible":
							key = "accessible";
							break;
						// Tags are added under their own key; no property is made from them.
						case "summary|tagJson":
							CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
									.get(resource.getResourceId().toString())
									.getTags().add(
											new ResourceTagInput("summary|tagJson",
													eachProp.getValue()));
							break;
						}
						// The chosen key names a string property holding the raw value, so
						// summary|path with some value becomes property url with that value.
						if (key != null)
							CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
									.get(resource.getResourceId().toString())
									.getProperties().add(new ResourcePropertyInput(key, DataType.STRING,
											eachProp.getValue()));
					});
				}
			});
		} catch (Exception e) {
			logger.error("INVENTORY COLLECTION :: Datastore Collection Error in fetching the properties for the id "
					+ e.getMessage());
			logger.error(Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	* Method to fetch stats of the DataStore resource
	*
	* @param allResourceProperties
	*/
	private void fetchDatastoreStat(Stat.ResourcesStats allResourceProperties) {
		// A null or empty stat list adds nothing, so datastores keep no freeSpace property in that
		// case.
		if (allResourceProperties.getValues() != null && !allResourceProperties.getValues().isEmpty()) {
			allResourceProperties.getValues().stream().forEach(eachStat -> {
				if (CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
						.get(eachStat.getId().toString()) != null && eachStat.getStats().getStatList() != null
						&& !eachStat.getStats().getStatList().isEmpty()
						&& eachStat.getStats().getStatList().get(0).getData().length > 0) {
					// Only diskspace|freespace is requested, so the first stat and its first data
					// point are taken: a value of 1024.5 becomes "1024.5". Stats for datastores
					// not in the cache, or without a data point, are skipped.
					CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache()
							.get(eachStat.getId().toString()).getProperties().add(new ResourcePropertyInput(
									"freeSpace", DataType.STRING,
									Double.toString(eachStat.getStats().getStatList().get(0).getData()[0])));
				}
			});
		}
	}
}
