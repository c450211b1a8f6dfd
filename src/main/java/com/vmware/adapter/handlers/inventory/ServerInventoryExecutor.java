/*
 * Collects virtual machine inventory for one vCenter, one page at a time, and uploads it as
 * VROPS_VM_INSTANCE resources. For each page, VM resources are fetched through queryHandler: their
 * ids go into serverIDs and their common attributes into the shared server resource cache.
 * Properties and ancestor relationships for those same ids are then merged into the cached
 * entries, so the three fetch steps must run in that order. After a successful upload, the helper,
 * which received network interface values during the property step, uploads its server submodules.
 * Then the cache, serverIDs, the helper's cache and currentCount are reset before the next page. A
 * failed upload or any exception ends the loop with InventoryCollectionException.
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
import com.vmware.adapter.util.ServerInventoryHelper;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceRelations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 
 * @category Hybrid Collectors
 *
 */
public class ServerInventoryExecutor extends InventoryExecutor {

    /**
     * Hierarchy depth for the ancestor query. Ancestors up to eight levels above each VM are
     * returned, and fetchServerParents keeps only the four kinds it handles.
     */
    private static final int RELATIONSHIP_DEPTH_SERVER = 8;

    /**
     * Maps each VM UUID in the current page to its resource key name. The key set drives the
     * property and ancestor queries, and the name is passed to the helper for network interfaces.
     * Emptied after every page.
     */
    private Map<UUID, String> serverIDs;

    /**
     * Number of VMs added in the current page. After the page it is subtracted from the shared
     * resource count in the cache, then reset to 0.
     */
    private int currentCount = 0;

    private ServerInventoryHelper helper;

    private String vCenter;

    public ServerInventoryExecutor(CHAdapterSettings adapterSettings) {
	super(adapterSettings);
	helper = new ServerInventoryHelper(adapterSettings);
	serverIDs = new HashMap<>();
    }

    /**
     * @param vCenterID
     * @throws InventoryCollectionException
     */
    public boolean executeServerCollection(String vCenterID) throws InventoryCollectionException {

	// Kept in a field so the property-processing lambdas can pass the vCenter to the helper.
	this.vCenter = vCenterID;
	try {
	    // Page count comes from the inherited calculateNoOfAPICalls. If it is 0 the loop never
	    // runs and the method returns true without uploading anything.
	    int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "VirtualMachine");

	    logger.info("INVENTORY COLLECTION :: SERVER collection :: No of pagination calls: " + noOfPaginationCalls);
	    // loop the VM pagination api call
	    for (int index = 0; index < noOfPaginationCalls; index++) {

		logger.info("INVENTORY COLLECTION :: SERVER collection :: Page no : " + index);

		// step 1 - loop through all the Server resources
		fetchServerAttributes(
			queryHandler.getResources(vCenterID, "VirtualMachine", index),
			vCenterID);

		logger.info("INVENTORY COLLECTION :: SERVER collection :: Fetched SERVER attributes!");
		// step 2 - fetch all properties of above fetched SERVER resources.
		fetchServerProperties(
			queryHandler.getAllResourceProperties(serverIDs.keySet()));

		logger.info("INVENTORY COLLECTION :: SERVER collection :: Fetched SERVER properties!");

		// step 3 -fetch all parents of above fetched SERVER resources using
		// relationship Api
		fetchServerParents(queryHandler.getResourceAncestors(serverIDs.keySet(),
			RELATIONSHIP_DEPTH_SERVER));
		logger.info(
			"INVENTORY COLLECTION :: SERVER collection :: Generated SERVER Ancestor Relationships!!");

		// in every pagination, the SERVER resources need to be uploaded and also clear
		// the cache
		boolean serverUploadStatus = new ResourceUploadService(adapterSettings).uploadResourcesToCHBackend(
			ResourceType.VROPS_VM_INSTANCE, index + 1, (noOfPaginationCalls - index) == 1 ? false : true,
			vCenterID, noOfPaginationCalls);
		if (serverUploadStatus) {
		    // starting the upload of child submodules using the Server resources
		    helper.uploadServerSubmodules(index + 1, (noOfPaginationCalls - index) == 1 ? false : true,
			    vCenterID, noOfPaginationCalls);

		    // clearing the server related cache after each pagination call
		    logger.info("INVENTORY COLLECTION :: SERVER collection :: Size of the cache before cleanup : "
			    + CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache().size());
		    // Emptying the cache and serverIDs here means the next page's property and ancestor
		    // queries are built only from that page's VMs.
		    CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache().clear();
		    serverIDs.clear();
		    logger.info("INVENTORY COLLECTION :: SERVER collection :: Size of the cache after cleanup : "
			    + CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache().size());
		} else {
		    // On a failed upload only serverIDs is cleared before throwing; the server resource
		    // cache keeps this page's entries. The catch below clears serverIDs again and rethrows
		    // with the same code.
		    serverIDs.clear();
		    throw new InventoryCollectionException(
			    "SERVER Resource Inventory Upload failed for the 3 retry attempts",
			    ErrorCode.ERROR_INV_COLL_UPLOAD);
		}

		// Do a decrement of the collection count in common cache
		CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(currentCount);

		// resetting the child cache used for this resource
		helper.clearCache();
		currentCount = 0;
	    }

	    return true;
	} catch (InventoryCollectionException e) {
	    serverIDs.clear();
	    logger.error(
		    "INVENTORY COLLECTION :: SERVER collection :: Error in Server collection, hence skipping the collection for other resource types"
			    + " : " + e.getMessage() + " with code: " + e.getCode().getValue());
	    // Collection errors are rethrown with their original message and code. Only serverIDs is
	    // reset on this path, not currentCount or the caches.
	    throw new InventoryCollectionException(e.getMessage(), e, e.getCode());
	} catch (Exception e) {
	    logger.error("INVENTORY COLLECTION :: SERVER collection :: Error-> executeSERVERCollection -> "
		    + e.getMessage());
	    // Any other exception is reported with the generic collection code; a null message is
	    // replaced by fixed text.
	    throw new InventoryCollectionException(e.getMessage() == null ? "Null Pointer exception" : e.getMessage(),
		    e, ErrorCode.ERROR_INV_COLL);
	}
    }

    /**
     * 
     * Caches the common attributes of the fetched Server resources
     * 
     * @param resources
     * @param vCenterID
     */
    private void fetchServerAttributes(List<ResourceDto> resources, String vCenterID) {

	// For each VM, records id and name, bumps both the shared collected count and currentCount,
	// and caches its common attributes keyed by the UUID string. A repeated identifier overwrites
	// the map and cache entries but is counted twice.
	resources.stream().forEach(response -> {

	    serverIDs.put(response.getIdentifier(), response.getResourceKey().getName());
	    CHHybridCollectorsInventoryCache.getInstance().incrementCollectedResourceCount();
	    currentCount++;

	    ResourceInput ServerResource = super.fetchCommonAttributes(response, ResourceType.VROPS_VM_INSTANCE,
		    vCenterID);

	    CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
		    .put(response.getIdentifier().toString(), ServerResource);

	});
    }

    /**
     * 
     * Maps the required properties onto the cached Server resources and collects
     * their network interfaces
     * 
     * @param allResourceProperties
     * @throws InventoryCollectionException
     */
    private void fetchServerProperties(ResourceProperties.ResourcePropertiesList allResourceProperties)
	    throws InventoryCollectionException {
	try {
	    logger.info("Fetched all Properties from API");
	    allResourceProperties.getResourcePropertiesList().stream().forEach(resource -> {

		// Properties for resources missing from the server cache are skipped. The cache is keyed
		// by the UUID's string form, matching fetchServerAttributes.
		if (CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
			.get(resource.getResourceId().toString()) != null) {

		    resource.getResourceProperties().stream().forEach(eachProp -> {
			// key stays null for unmapped property keys and for the tag property, so those add no
			// property entry. Tags are stored in the resource's tag list instead.
			String key = null;
			switch (eachProp.getKey()) {
			case "summary|parentDatacenter":
			    key = "dataCenterName";
			    break;
			case "summary|parentCluster":
			    key = "clusterName";
			    break;
			case "summary|parentHost":
			    key = "hostName";
			    break;
			case "summary|UUID":
			    key = "serialNumber";
			    // also adding the moid here.
			    break;
			case "config|guestFullName":
			    key = "os";
			    break;
			case "config|hardware|numCpu":
			    key = "processorCount";
			    break;
			case "config|hardware|numSockets":
			    key = "processorCoreCount";
			    break;
			case "config|hardware|memoryKB":
			    key = "memoryGb";
			    // The memory value is rewritten by the inherited processExponentialFormat before
			    // it is stored under memoryGb. The property object itself is changed, so the later
			    // network-interface check sees the rewritten value.
			    eachProp.setValue(processExponentialFormat(eachProp.getValue(), "MemoryKB"));
			    break;
			case "config|hardware|diskSpace":
			    key = "diskSizeGb";
			    break;
			case "summary|guest|toolsRunningStatus":
			    key = "toolsStatus";
			    break;
			case "summary|runtime|powerState":
			    key = "powerState";
			    break;
			case "summary|tagJson":
			    CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				    .get(resource.getResourceId().toString()).getTags()
				    .add(new ResourceTagInput("summary|tagJson", eachProp.getValue()));
			    break;
			default:
			    break;
			}
			// don't send the attributes which are identified " not required for collection"
			if (key != null) {
			    CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				    .get(resource.getResourceId().toString()).getProperties()
				    .add(new ResourcePropertyInput(key, DataType.STRING, eachProp.getValue()));

			    // The value of summary|UUID is stored twice, as serialNumber and as moid.
			    if (key.equals("serialNumber")) {
				CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
					.get(resource.getResourceId().toString()).getProperties().add(
						new ResourcePropertyInput("moid", DataType.STRING, eachProp.getValue()));
			    }
			}

			// This check runs for every property, independent of the switch above. Only keys that
			// also contain ip_address or mac_address are sent to the helper.
			if (getNIPropertyPattern().matcher(eachProp.getKey()).find()) {
			    if (eachProp.getKey().contains("ip_address")) {
				// Helper failures are logged per property and swallowed, so one bad interface
				// value does not stop the remaining properties.
				try {
				    // resource Id is the Server Instance UUID
				    helper.populateServerNetworkInterfaces(resource.getResourceId().toString(),
					    "ipaddress", eachProp.getValue(), serverIDs.get(resource.getResourceId()),
					    vCenter);
				} catch (Exception e) {
				    logger.error(
					    "INVENTORY COLLECTION :: SERVER NI Collection Error in fetching the properties for the id "
						    + e.getMessage());
				    logger.error(e.getStackTrace().toString());
				}
			    } else if (eachProp.getKey().contains("mac_address")) {
				try {
				    // resource Id is the Server Instance UUID
				    helper.populateServerNetworkInterfaces(resource.getResourceId().toString(),
					    "macaddress", eachProp.getValue(), serverIDs.get(resource.getResourceId()),
					    vCenter);
				} catch (Exception e) {
				    logger.error(
					    "INVENTORY COLLECTION :: SERVER NI Collection Error in fetching the properties for the resource "
						    + "UUID : " + resource.getResourceId() + " ERROR :" + e.getMessage());
				    logger.error(e.getStackTrace().toString());
				}
			    }
			}

		    });

		}

	    });

	} catch (Exception e) {
	    // Any other failure inside the loops stops processing the remaining properties, but the
	    // page still goes on to the ancestor step and upload.
	    logger.error(
		    "INVENTORY COLLECTION :: SERVER Collection Error in fetching the properties for the id , but proceeding with collection,"
			    + e.getMessage());
	    logger.error(e.getStackTrace().toString());
	    // some properties are missing, but still proceeding with collection
	}
    }

    /**
     * Adds the parent relationships of the cached Server resources
     * 
     * @param resourcesRelationships
     */
    private void fetchServerParents(ResourceRelations.ResourcesRelations resourcesRelationships)
	    throws InventoryCollectionException {

	// Each relation's resource is treated as the ancestor, and each related id as a VM in the
	// server cache. For the four handled ancestor kinds, that id must be present in the cache, or
	// get returns null and adding the relationship throws.
	resourcesRelationships.getResourcesRelations().stream()
		.forEach(resourceParent -> resourceParent.getRelatedResources().stream().forEach(each -> {

		    // The ancestor's resource kind key selects the relationship type. For example, a
		    // "HostSystem" ancestor becomes a PARENT link of type VROPS_HOST_INSTANCE; other kinds
		    // add nothing.
		    switch (resourceParent.getResource().getResourceKey().getResourceKindKey()) {
		    case "VMwareAdapter Instance":
			CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				.get(each.toString())
				.getRelationships()
				.add(new RelationshipInput(RelationshipType.PARENT,
					resourceParent.getResource().getIdentifier().toString(),
					ResourceType.VROPS_VCENTER_INSTANCE));
			break;
		    case "Datacenter":
			CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				.get(each.toString())
				.getRelationships()
				.add(new RelationshipInput(RelationshipType.PARENT,
					resourceParent.getResource().getIdentifier().toString(),
					ResourceType.VROPS_DATA_CENTER_INSTANCE));
			break;
		    case "ClusterComputeResource":
			CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				.get(each.toString())
				.getRelationships()
				.add(new RelationshipInput(RelationshipType.PARENT,
					resourceParent.getResource().getIdentifier().toString(),
					ResourceType.VROPS_CLUSTER_INSTANCE));
			break;
		    case "HostSystem":

			CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache()
				.get(each.toString())
				.getRelationships()
				.add(new RelationshipInput(RelationshipType.PARENT,
					resourceParent.getResource().getIdentifier().toString(),
					ResourceType.VROPS_HOST_INSTANCE));
			break;
		    default:
			break;
		    }

		}));
    }

    /**
     * Get Server Network Interface property patterns
     * 
     * @return
     */
    private Pattern getNIPropertyPattern() {
	// The lookahead (?=.*net:) used with find() matches any key containing "net:" anywhere. The
	// pattern is compiled anew on every call, once per property.
	return Pattern.compile("(?=.*net:)");
    }
}
