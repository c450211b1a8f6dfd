/*
 * Collects every datacenter of one vCenter in a single page and uploads it.
 * fetchDataCenterAttributes caches a ResourceInput for each datacenter and records its id in
 * dcIDs. It also maps the datacenter's name to its id in a shared map, which
 * DatastoreInventoryExecutor later reads to resolve a datastore's parent datacenter.
 * fetchDataCenterProperties then adds tags, and fetchDataCenterParents adds the parent vCenter
 * link. Both read the cache filled in the first step, so the three steps must run in that order.
 */
package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.RelationshipInput;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourceTagInput;
import com.vmware.adapter.model.relations.DatacenterAncestors;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.common.NameValuePair;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceRelations;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Inventory executor for the Datacenter resources.
 */
public class DCInventoryExecutor extends InventoryExecutor {

	/**
	* Datacenter inventory relationship depth to construct relationship with VCVA.
	*/
	private static final int RELATIONSHIP_DEPTH_DATACENTER = 2;

	/**
	* Variables related to Datacenter
	*/
	private int index;
	/**
	 * Ids of the datacenters cached in this run; they are used as input to the property and
	 * ancestor queries and cleared after upload or on error.
	 */
	private Set<UUID> dcIDs;
	/**
	 * Number of datacenters cached in this run; it is subtracted from the shared cache's resource
	 * count after upload.
	 */
	private int currentCount = 0;

	/**
	 * Constructor
	 */
	public DCInventoryExecutor(CHAdapterSettings adapterSettings) {
		super(adapterSettings);
		logger.info("Initialized InventoryHandler Successfully!");
		dcIDs = new HashSet<UUID>();
		// Used as the upload page number; it stays 1 in this class.
		index = 1;
	}

	/**
	 * Fetch Datacenter resource
	 * Fetch relationship with VCVA
	 * Upload the resources to CloudHub gateway.
	 * @throws InventoryCollectionException
	 */
	public boolean executeDCCollection(String vCenterID) throws InventoryCollectionException {
		// Datacenters are read from page 0 only and uploaded as page 1 of 1, with the more-pages
		// flag set to false.
		try {
			/**
			* Fetch Datacenter attributes from vROps API.
			*/
			fetchDataCenterAttributes(queryHandler.getResources(vCenterID, "Datacenter", 0), vCenterID);
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Fetched DC attributes!");
			/**
			* Fetch  properties of Datacenter.
			*/
			fetchDataCenterProperties(queryHandler.getAllResourceProperties(dcIDs));
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Fetched DC properties!");
			/**
			* Generate relationship with VCVA.
			*/
			fetchDataCenterParents(queryHandler.getResourceAncestors(dcIDs, RELATIONSHIP_DEPTH_DATACENTER));
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Generated DC Ancestor Relationships!");
			/**
			* Upload the Datacenter resource to CloudHub backend.
			**/
			boolean uploadStatus = new ResourceUploadService(adapterSettings).uploadResourcesToCHBackend(
					ResourceType.VROPS_DATA_CENTER_INSTANCE,
					index,
					false, vCenterID, 1);
			// A false upload result clears the ids and ends the run with ERROR_INV_COLL_UPLOAD.
			if (!uploadStatus) {
				dcIDs.clear();
				throw new InventoryCollectionException("DC Inventory Upload failed for the 3 retry attempts",
						ErrorCode.ERROR_INV_COLL_UPLOAD);
			}
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Generated DC Ancestor Relationships!");
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Populated cache Size of the cache before cleanup : "
					+ CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache().size());
			// Only the datacenter cache is cleared here; the name-to-id map filled during
			// attribute collection is left in place for later datastore collection.
			CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache().clear();
			logger.info("INVENTORY COLLECTION :: Datacenter collection :: Size of the cache after cleanup : "
					+ CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache().size());
			CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(currentCount);
			dcIDs.clear();
			currentCount = 0;
		} catch (InventoryCollectionException e) {
			// The ids are cleared and the exception is rethrown with its original message and
			// code.
			dcIDs.clear();
			logger.error(
					"INVENTORY COLLECTION :: Datacenter collection :: Error in Datacenter collection, hence skipping the collection for other resource types : "
							+ e.getMessage() + " with code: " + e.getCode().getValue());
			throw new InventoryCollectionException(e.getMessage(), e, e.getCode());
		} catch (Exception e) {
			logger.error("INVENTORY COLLECTION :: Datacenter collection :: Error-> executeDCCollection -> " + e.getMessage());
			// Any other exception is wrapped with ERROR_INV_COLL, and a null message is replaced
			// by fixed text.
			throw new InventoryCollectionException((e.getMessage() == null) ? "Null Pointer exception" : e.getMessage(), e, ErrorCode.ERROR_INV_COLL);
		}
		// Reached only when upload succeeds, since every failure path throws.
		return true;
	}

	/**
	 * An exception thrown while handling one resource is logged and stops the loop there.
	 * Resources cached before it stay in the cache, and the run goes on to properties with those.
	 */
	private void fetchDataCenterAttributes(List<ResourceDto> resources, String vCenterID) {
		try {
			resources.stream().forEach(response -> {
				/**
				* Storing the ID to an object to be used while collecting relationship and properties
				*/
				dcIDs.add(response.getIdentifier());
				CHHybridCollectorsInventoryCache.getInstance().incrementCollectedResourceCount();
				currentCount++;
				ResourceInput dcResource = super.fetchCommonAttributes(response,
						ResourceType.VROPS_DATA_CENTER_INSTANCE, vCenterID);
				// Maps the datacenter's resource-key name to the id built by
				// fetchCommonAttributes; if two datacenters share a name, the later one overwrites
				// the earlier.
				CHHybridCollectorsInventoryCache.getInstance().getDatacenterUUIDForVcenter()
						.put(response.getResourceKey().getName(), dcResource.getId());
				CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache()
						.put(response.getIdentifier().toString(), dcResource);
			});
		} catch (Exception e) {
			logger.error(
					"INVENTORY COLLECTION :: Datacenter collection :: Exception in Properties + DC , but resuming the collection"
							+ e.getMessage());
		}
	}

	/**
	* Method to fetch Properties of DC.
	*
	* @param allResourceProperties
	*/
	private void fetchDataCenterProperties(ResourceProperties.ResourcePropertiesList allResourceProperties) {
		// Only property sets whose resource id is in the datacenter cache are used; each adds a
		// single tag from its summary|tagJson entry.
		allResourceProperties.getResourcePropertiesList().stream().forEach(resource -> {
			if (CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache()
					.get(resource.getResourceId().toString()) != null) {
				// The summary|tagJson entries are reduced to one NameValuePair through the base
				// class's toSingleton collector.
				NameValuePair dcProperties = resource.getResourceProperties().stream()
						.filter(eachProp -> eachProp.getKey().equals("summary|tagJson"))
						.collect(toSingleton());
				CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache()
						.get(resource.getResourceId().toString())
						.getTags().add(
								new ResourceTagInput("summary|tagJson",
										dcProperties.getValue()));
			}
		});
	}

	/**
	* Method to fetch parent(VCVA ID, Name) of the Datacenter resource.
	*
	* @param resourcesRelationships
	*/
	private void fetchDataCenterParents(ResourceRelations.ResourcesRelations resourcesRelationships) {
		// An exception while adding relationships is logged and the run continues, so later
		// datacenters may lack a parent link.
		try {
			resourcesRelationships.getResourcesRelations().stream().forEach(resourceParent -> {
				// Only vCenter ancestors are used; each datacenter related to one gets a parent
				// link to that vCenter's id.
				if (resourceParent.getResource().getResourceKey().getResourceKindKey()
						.equals(DatacenterAncestors.VROPS_VCENTER_INSTANCE.getValue())) {
					resourceParent.getRelatedResources().stream().forEach(each -> {
						CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache()
								.get(each.toString())
								.getRelationships().add(new RelationshipInput(RelationshipType.PARENT,
										resourceParent.getResource().getIdentifier().toString(),
										ResourceType.VROPS_VCENTER_INSTANCE));
					});
				}
			});

		} catch (Exception e) {
			logger.error(
					"INVENTORY COLLECTION :: Datacenter collection :: Exeception in Relationship + DC, but resuming collection"
							+ e.getMessage());
		}
	}
}
