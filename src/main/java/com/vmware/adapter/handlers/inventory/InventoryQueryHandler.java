/*
 * Wraps the suite API resources client for inventory collection. Each public method opens a client
 * through the inherited getSuiteApiClient with the configured suite API credentials, builds one
 * query and returns the raw API result. getResources and getNoOfResources use the same filter
 * (adapter instance, adapter kind "VMWARE", one resource kind): the count lets a caller size a
 * page loop, and getResources then fetches each page. Property, ancestor and stat lookups take a
 * set of resource UUIDs, such as the ids ServerInventoryExecutor gathers from one page. Failures
 * are logged and rethrown as InventoryCollectionException with the API-call error code, except in
 * getNoOfResources, which returns null.
 */
package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.handlers.VCOPSClient;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.client.Client;
import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceQuery;
import com.vmware.ops.api.model.resource.ResourceRelations;
import com.vmware.ops.api.model.resource.ResourceRelationshipsQuery;
import com.vmware.ops.api.model.stat.IntervalType;
import com.vmware.ops.api.model.stat.RollUpType;
import com.vmware.ops.api.model.stat.Stat;
import com.vmware.ops.api.model.stat.StatQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class InventoryQueryHandler extends VCOPSClient {

    private final LoggerUtils logger;

    private final CHAdapterSettings adapterSettings;

    private static int count = 1;

    /**
     * Page size for resource lookups and ancestor queries. Page indexes passed to getResources
     * count in units of this size, so 1,200 matching resources span pages 0, 1 and 2, the last
     * holding 200.
     */
    private static final int PAGE_SIZE = 500;

    private static Client client;

    /**
     * 
     * @param adapterSettings
     *            Settings class containing relevant details
     */
    public InventoryQueryHandler(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), InventoryQueryHandler.class);
    }

    /**
     * Fetches one page of resources of the given kind for the adapter instance
     * 
     * @param adapterID
     * @param resourceType
     * @param pageCount
     * @return
     * @throws InventoryCollectionException
     */
    public List<ResourceDto> getResources(String adapterID, String resourceType, int pageCount)
	    throws InventoryCollectionException {
	try {
	    // The adapter kind is fixed, so only resources of that adapter kind are returned.
	    // resourceType becomes the single resource-kind filter, for example "VirtualMachine".
	    String[] adapterKinds = { "VMWARE" };
	    String[] resourceKinds = { resourceType };

	    List<ResourceDto> resources = new ArrayList<>();

	    // Establish a client connection and initialize the clients
	    final ResourcesClient resourceClient = super
		    .getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(),
			    logger)
		    .resourcesClient();

	    PageInfo pageInfo = new PageInfo();
	    // pageCount selects which page of PAGE_SIZE results is returned. The caller's loop passes
	    // indexes starting at 0.
	    pageInfo.setPage(pageCount);
	    pageInfo.setPageSize(PAGE_SIZE);

	    ResourceQuery resourceQuery = new ResourceQuery();

	    // A null adapterID leaves the query unrestricted by adapter instance. A non-null value
	    // must parse as a UUID; otherwise UUID.fromString throws, and the catch below wraps the
	    // error as an API-call failure.
	    if (adapterID != null) {
		resourceQuery.setAdapterInstanceId(new UUID[] { UUID.fromString(adapterID) });
	    }

	    if (adapterKinds != null) {
		resourceQuery.setAdapterKind(adapterKinds);
	    }
	    if (resourceKinds != null) {
		resourceQuery.setResourceKind(resourceKinds);
	    }

	    // Only the requested page is fetched, so the returned list holds at most PAGE_SIZE entries
	    // and is empty past the last page.
	    ResourceDto.ResourceDtoList pagedResources = resourceClient.lookupResources(resourceQuery, pageInfo);
	    resources.addAll(pagedResources.getResourceList());

	    return resources;
	} catch (Exception e) {
	    logger.error("INVENTORY COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
	    throw new InventoryCollectionException("Error in Querying all the resources", e,
		    ErrorCode.ERROR_INV_COLL_API_CALL);
	}

    }

    /**
     * Fetches all resource properties for the given list of resource Ids
     * 
     * @param dcIDs
     * @return
     * @throws InventoryCollectionException
     */
    public ResourceProperties.ResourcePropertiesList getAllResourceProperties(Set<UUID> dcIDs)
	    throws InventoryCollectionException {

	try {
	    // The client takes an array, so the id set is copied into one. A null set throws inside
	    // the try and is reported as an API-call failure.
	    UUID[] ids = dcIDs.stream().toArray(UUID[]::new);
	    ResourceProperties.ResourcePropertiesList properties = super
		    .getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(),
			    logger)
		    .resourcesClient().getResourcePropertiesList(ids);
	    return properties;
	} catch (Exception e) {
	    logger.error("INVENTORY COLLECTION :: vCOPS API :: Error in Querying all the resource properties, "
		    + e.getMessage());
	    throw new InventoryCollectionException("Error in Querying all the resource properties", e,
		    ErrorCode.ERROR_INV_COLL_API_CALL);
	}

    }

    /**
     * Fetches the ancestors of the given resources up to the given depth
     * 
     * @param dcIDs
     * @param depth
     * @return
     * @throws InventoryCollectionException
     */
    public ResourceRelations.ResourcesRelations getResourceAncestors(Set<UUID> dcIDs, int depth)
	    throws InventoryCollectionException {
	// Only the first page of relationships, up to PAGE_SIZE entries, is requested. A caller with
	// more related entries than that receives only this page.
	int page = 0;
	PageInfo pageInfo = new PageInfo();
	pageInfo.setPage(page);
	pageInfo.setPageSize(PAGE_SIZE);

	ResourceRelationshipsQuery relationQuery = new ResourceRelationshipsQuery();
	// depth limits how many levels above each resource are returned. ServerInventoryExecutor
	// passes 8.
	relationQuery.setHierarchyDepth(depth);
	relationQuery.setRelationshipType(RelationshipType.ANCESTOR);
	relationQuery.setResourceIds(dcIDs);

	try {
	    ResourceRelations.ResourcesRelations resourceRelations = super
		    .getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(),
			    logger)
		    .resourcesClient()
		    .getResourcesRelationships(relationQuery, pageInfo);
	    return resourceRelations;
	} catch (Exception e) {
	    logger.error(
		    "INVENTORY COLLECTION :: vCOPS API :: Error in Querying all the resource Ancestors, "
			    + e.getMessage());
	    throw new InventoryCollectionException("Error in Querying all the resource Ancestors", e,
		    ErrorCode.ERROR_INV_COLL_API_CALL);
	}

    }

    /**
     * Returns just the count of resource kind passed as argument
     * 
     * @param adapterID
     * @param resourceType
     * @return Integer
     */
    public Integer getNoOfResources(String adapterID, String resourceType) {
	try {
	    String[] adapterKinds = { "VMWARE" };
	    String[] resourceKinds = { resourceType };

	    // Establish a client connection and initialize the clients
	    final ResourcesClient resourceClient = super
		    .getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(),
			    logger)
		    .resourcesClient();

	    int page = 0;
	    PageInfo pageInfo = new PageInfo();
	    pageInfo.setPage(page);
	    pageInfo.setPageSize(10);// only the total count is needed

	    ResourceQuery resourceQuery = new ResourceQuery();

	    if (adapterID != null) {
		resourceQuery.setAdapterInstanceId(new UUID[] { UUID.fromString(adapterID) });
	    }

	    if (adapterKinds != null) {
		resourceQuery.setAdapterKind(adapterKinds);
	    }
	    if (resourceKinds != null) {
		resourceQuery.setResourceKind(resourceKinds);
	    }

	    ResourceDto.ResourceDtoList pagedResources = resourceClient.lookupResources(resourceQuery, pageInfo);
	    // The total is read from the response's page info, so it counts every matching resource,
	    // not just the ten in the returned page.
	    return pagedResources.getPageInfo().getTotalCount();
	} catch (Exception e) {
	    // Any failure, including an adapterID that is not a UUID, is only logged, and the method
	    // returns null. A caller that unboxes the result to int then gets a NullPointerException.
	    logger.error(e.getMessage());
	}
	return null;
    }

    /**
     * Fetches all resource stats for the input resource IDs
     * 
     * @param resourceIDs
     * @return
     * @throws InventoryCollectionException
     */
    public Stat.ResourcesStats getResourceStats(Set<UUID> resourceIDs, String[] statKeys, Long currentTime,
	    RollUpType rollUpType, IntervalType interval) throws InventoryCollectionException {

	// This conversion runs before the try, so a null resourceIDs throws a plain
	// NullPointerException rather than InventoryCollectionException.
	UUID[] ids = resourceIDs.stream().toArray(UUID[]::new);

	StatQuery query = new StatQuery();
	query.setResourceId(ids);
	query.setStatKey(statKeys);
	// currentTime is the query's begin time. Stats for the given keys are requested from that
	// point, rolled up by rollUpType per interval.
	query.setBegin(currentTime);
	query.setRollUpType(rollUpType);
	query.setIntervalType(interval);

	try {
	    Stat.ResourcesStats stats = super
		    .getSuiteApiClient(adapterSettings.getSuiteApiUserName(), adapterSettings.getSuiteApiPassword(),
			    logger)
		    .resourcesClient().getStats(query);
	    return stats;
	} catch (Exception e) {
	    logger.error(
		    "INVENTORY COLLECTION :: vCOPS API :: Error in Querying all the resource stats for Datastore, "
			    + e.getMessage());
	    throw new InventoryCollectionException("Error in Querying all the resource stats for Datastore," , e,ErrorCode.ERROR_INV_COLL_API_CALL);
	}

    }

}
