/*
 * Collects cluster inventory for one vCenter page by page and uploads each page. For each page,
 * fetchClusterAttributes caches a ResourceInput per cluster and records its id in clusterIDs.
 * fetchClusterProperties then adds tags and the datacenter name, and fetchClusterParents adds
 * parent links to the datacenter and vCenter. All three read and write the shared cluster cache of
 * CHHybridCollectorsInventoryCache, so they must run in that order. After a successful upload the
 * cache, the id set and the page counter are cleared so the next page starts empty.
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
import com.vmware.adapter.model.relations.ClusterAncestors;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceRelations;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Inventory executor for the cluster resources.
 */
public class ClusterInventoryExecutor extends InventoryExecutor {

	/**
	* Cluster inventory relationship depth to construct the DC ID and name for the cluster.
	*/
	private static final int RELATIONSHIP_DEPTH_CLUSTER = 3;
	/**
	* Variables related to cluster
	*/
	private Set<UUID> clusterIDs;
	/**
	 * Number of clusters cached on the current page. fetchClusterAttributes raises it, and it is
	 * subtracted from the shared cache's resource count and reset to zero after each upload.
	 */
	private int currentCount = 0;

	/**
	 * Constructor for the cluster class which takes the settings object as input to initialize
	 * the local adapter settings object.
	 * @param adapterSettings - Adapter Settings object. 
	 */
	public ClusterInventoryExecutor(CHAdapterSettings adapterSettings) {
		super(adapterSettings);
		clusterIDs = new HashSet<UUID>();
	}

	/**
	* Method to collect the inventory for Cluster.
	* Cluster has relationship with VCVA and Datacenter
	*
	* @throws InventoryCollectionException
	* 
	*/
	public boolean executeClusterCollection(String vCenterID) throws InventoryCollectionException {
		// Any failure ends the whole collection, so later pages are not fetched; every error
		// leaves this method as an InventoryCollectionException.
		try {
			/**
			* Caluculate no of Pagination calls to be made.
			*/
			int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "ClusterComputeResource");
			logger.info("INVENTORY COLLECTION :: Cluster collection :: No of pagination calls: " + noOfPaginationCalls);
			// With zero pagination calls the loop body never runs and the method returns true
			// without uploading anything.
			for (int index = 0; index < noOfPaginationCalls; index++) {
				logger.info("INVENTORY COLLECTION :: Cluster collection :: Page no : " + index);
				/**
				* Fetch Cluster Attributes
				*/
				fetchClusterAttributes(queryHandler.getResources(vCenterID, "ClusterComputeResource", index),
						vCenterID);
				logger.info("INVENTORY COLLECTION :: Cluster collection :: Fetched cluster attributes!");
				/**
				* Fetch Cluster Properties
				*/
				fetchClusterProperties(queryHandler.getAllResourceProperties(clusterIDs));
				// The property and ancestor queries use clusterIDs, which at this point holds only
				// the ids cached from the current page.
				logger.info("INVENTORY COLLECTION :: Cluster collection :: Fetched cluster properties!");
				/**
				* Relationship
				*/
				fetchClusterParents(queryHandler.getResourceAncestors(clusterIDs, RELATIONSHIP_DEPTH_CLUSTER));
				logger.info("INVENTORY COLLECTION :: Cluster collection :: Generated cluster Ancestor Relationships!!");
				/**
				 * Upload the cluster resources to Cloud Hub
				 * Clear the cache once the inventory upload is complete.
				 * Set the paginationStatus to true if its any of the pagination calls other than the last.
				 */
				boolean uploadStatus = new ResourceUploadService(adapterSettings).uploadResourcesToCHBackend(
						ResourceType.VROPS_CLUSTER_INSTANCE,
						index + 1,
						noOfPaginationCalls - index == 1 ? false : true,
						vCenterID,
						noOfPaginationCalls);
				// Pages upload as index + 1 and are flagged as having more to follow except the
				// last: with 3 calls, indexes 0, 1, 2 upload as pages 1, 2, 3 with flags true,
				// true, false. A false return clears the ids and aborts the remaining pages with
				// ERROR_INV_COLL_UPLOAD.
				if (!uploadStatus) {
					clusterIDs.clear();
					throw new InventoryCollectionException("Cluster Resource Inventory Upload failed for the 3 retry attempts",
							ErrorCode.ERROR_INV_COLL_UPLOAD);
				}

				logger.info("INVENTORY COLLECTION :: Cluster collection :: Size of the cache before cleanup : "
						+ CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache().size());
				// Emptying the cache and the id set before the next page keeps this page's
				// clusters from carrying over into it.
				CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache().clear();
				clusterIDs.clear();
				logger.info("INVENTORY COLLECTION :: Cluster collection :: Size of the cache after cleanup : "
						+ CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache().size());
				// Subtracts this page's cluster count from the shared cache's resource count;
				// currentCount is then reset so each page subtracts only its own clusters.
				CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(currentCount);
				currentCount = 0;
			}
			return true;
		} catch (InventoryCollectionException e) {
			// The ids are cleared and the exception is rethrown with its original message and
			// error code, so the caller sees the same code.
			clusterIDs.clear();
			logger.error(
					"INVENTORY COLLECTION :: Cluster collection :: Error in Cluster collection, hence skipping the collection for other resource types : "
							+ e.getMessage() + " with code: " + e.getCode().getValue());
			throw new InventoryCollectionException(e.getMessage(), e, e.getCode());
		} catch (Exception e) {
			logger.error("INVENTORY COLLECTION :: Cluster collection :: Error-> executeClusterCollection -> " + e.getMessage());
			// Any other exception is wrapped with ERROR_INV_COLL; a null message, as a
			// NullPointerException usually has, is replaced by fixed text.
			throw new InventoryCollectionException((e.getMessage() == null) ? "Null Pointer exception" : e.getMessage(), e, ErrorCode.ERROR_INV_COLL);
		}
	}

	/**
	* Method to fetch the common attributes of the cluster resources and cache them.
	*/
	private void fetchClusterAttributes(List<ResourceDto> resources, String vCenterID) {
		// For each resource, the id is recorded, the shared collected count and currentCount are
		// each raised by one, and the ResourceInput built by the base class is cached under the
		// id's string form, which later lookups use as the key.
		resources.stream().forEach(response -> {
			/**
			* Storing the ID to an object to be used to fetch properties and relationships.
			*/
			clusterIDs.add(response.getIdentifier());
			CHHybridCollectorsInventoryCache.getInstance().incrementCollectedResourceCount();
			currentCount++;
			ResourceInput clusterResource = super.fetchCommonAttributes(response,
					ResourceType.VROPS_CLUSTER_INSTANCE, vCenterID);
			CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
					.put(response.getIdentifier().toString(), clusterResource);
		});
	}

	private void fetchClusterProperties(
			ResourceProperties.ResourcePropertiesList allResourceProperties) {
		// Property sets whose resource id is not in the cluster cache are skipped.
		allResourceProperties.getResourcePropertiesList().stream().forEach(resource -> {
			if (CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
					.get(resource.getResourceId().toString()) != null) {
				resource.getResourceProperties().stream().forEach(eachProp -> {
					// Only two keys are used: summary|tagJson becomes a tag under the same key,
					// and summary|parentDatacenter becomes a string property named dataCenterName;
					// all other keys are ignored.
					if (eachProp.getKey().equals("summary|tagJson")) {
						CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
								.get(resource.getResourceId().toString())
								.getTags().add(
										new ResourceTagInput("summary|tagJson",
												eachProp.getValue()));
					} else if (eachProp.getKey().equals("summary|parentDatacenter")) {
						CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
								.get(resource.getResourceId().toString())
								.getProperties().add(new ResourcePropertyInput(
										"dataCenterName",
										DataType.STRING, eachProp.getValue()));
					}
				});
			}
		});
	}

	/**
	* Method to fetch parents of the cluster resource.
	*
	* @param resourcesRelationships
	*/
	private void fetchClusterParents(ResourceRelations.ResourcesRelations resourcesRelationships) {
		// Only ancestors whose kind is datacenter or vCenter are processed; the clusters related
		// to each such ancestor get a parent link to that ancestor's id.
		resourcesRelationships.getResourcesRelations().stream().forEach(resourceParent -> {
			if (resourceParent.getResource().getResourceKey().getResourceKindKey()
					.equals(ClusterAncestors.VROPS_DATA_CENTER_INSTANCE.getValue()) ||
					resourceParent.getResource().getResourceKey().getResourceKindKey()
							.equals(ClusterAncestors.VROPS_VCENTER_INSTANCE.getValue())) {
				resourceParent.getRelatedResources().stream().forEach(each -> {
					// The switch matches kind keys by literal text; a kind that passed the check
					// above but matches neither case adds no relationship.
					switch (resourceParent.getResource().getResourceKey()
							.getResourceKindKey()) {
					case "VMwareAdapter Instance":
						CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
								.get(each.toString())
								.getRelationships().add(new RelationshipInput(RelationshipType.PARENT,
										resourceParent.getResource()
												.getIdentifier().toString(),
										ResourceType.VROPS_VCENTER_INSTANCE));
						break;
					case "Datacenter":
						CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache()
								.get(each.toString())
								.getRelationships().add(new RelationshipInput(RelationshipType.PARENT,
										resourceParent.getResource()
												.getIdentifier().toString(),
										ResourceType.VROPS_DATA_CENTER_INSTANCE));
						break;
					}
				});
			}
		});
	}
}
