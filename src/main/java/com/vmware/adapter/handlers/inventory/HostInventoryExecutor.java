/*
 * Collects every host of one vCenter page by page and uploads each page as host resources. For
 * each page, fetchHostAttributes records the host ids in HostIDs and puts a base ResourceInput for
 * each host in the shared host cache. The properties and ancestor queries then use those ids, and
 * their results are added to the cached entries. After a successful upload the cache, HostIDs and
 * currentCount are reset so the next page starts empty. Any failure ends the whole collection with
 * an InventoryCollectionException.
 */
package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.model.DataType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.HostNicSpeed;
import com.vmware.adapter.model.assets.NICDeviceSpeed;
import com.vmware.adapter.model.assets.RelationshipInput;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourcePropertyInput;
import com.vmware.adapter.model.assets.ResourceTagInput;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceRelations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class HostInventoryExecutor extends InventoryExecutor {

    /**
     * Number of ancestor levels requested for each host; only vCenter adapter instances,
     * datacenters and clusters among those ancestors become relationships.
     */
    private static final int RELATIONSHIP_DEPTH_HOST = 4;
    /**
     * Ids of the hosts on the current page, filled by fetchHostAttributes and used as the query
     * set for properties and ancestors; it is cleared after each upload and on failure, so ids
     * never carry over to a later page.
     */
    private Set<UUID> HostIDs;
    /**
     * Count of hosts added on the current page; after the page's upload it is subtracted from the
     * cache's resource count and then reset to zero.
     */
    private int currentCount;

    public HostInventoryExecutor(CHAdapterSettings adapterSettings) {
        super(adapterSettings);
        currentCount = 0;
        HostIDs = new HashSet<>();
    }

    /**
     * Method executes the Host collection
     *
     * @param vCenterID
     * @return
     * @throws InventoryCollectionException
     */

    public boolean executeHostCollection(String vCenterID) throws InventoryCollectionException {
        boolean uploadStatus;
        try {
            // Page count from the base class at 500 hosts per page, e.g. 1201 hosts gives 3 pages
            // and 0 hosts gives 0, in which case the loop is skipped and the method returns true.
            int noOfPaginationCalls = super.calculateNoOfAPICalls(vCenterID, "HostSystem");
            logger.info("INVENTORY COLLECTION :: Host collection :: No of pagination calls: " + noOfPaginationCalls);

            // The steps inside must run in this order: properties and ancestors are looked up in
            // the host cache, so the attribute step has to have filled it first for the same page.
            for(int index=0; index<noOfPaginationCalls; index++){
                logger.info("INVENTORY COLLECTION :: Host collection :: Page no : "+index);
                // Fetch Host attributes
                fetchHostAttributes(queryHandler.getResources(vCenterID, "HostSystem", index), vCenterID);
                logger.info("INVENTORY COLLECTION :: Host collection :: Fetched Host attributes!");

                // Collect Host properties
                fetchHostProperties(queryHandler.getAllResourceProperties(HostIDs));
                logger.info("INVENTORY COLLECTION :: Host collection :: Fetched Host properties!");

                // Collect Host relationships with parents
                fetchHostParents(queryHandler.getResourceAncestors(HostIDs, RELATIONSHIP_DEPTH_HOST));
                logger.info("INVENTORY COLLECTION :: Host collection :: Generated Host Ancestor Relationships!!");

                //Current index is not the last page then send as incremental
                uploadStatus = new ResourceUploadService(adapterSettings)
                        .uploadResourcesToCHBackend(
                                ResourceType.VROPS_HOST_INSTANCE,
                                index+1,
                                (noOfPaginationCalls - index) != 1,
                                vCenterID,
                                noOfPaginationCalls);
                // The upload got page number index+1 and an incremental flag that is true for
                // every page except the last, e.g. with 3 pages index 0 and 1 give true, and index
                // 2 gives 3-2=1, so false.
                if(!uploadStatus){
                    HostIDs.clear();
                    throw new InventoryCollectionException("Host Resource Inventory Upload failed for the 3 retry attempts",ErrorCode.ERROR_INV_COLL_UPLOAD);
                }
                logger.info("INVENTORY COLLECTION :: Host collection :: Size of the cache before cleanup : "+CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().size());
                // Clear the cache
                CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().clear();
                // Clearing happens only after a successful upload, so the next page's hosts are
                // neither re-sent with this page's hosts nor re-queried.
                HostIDs.clear();
                logger.info("INVENTORY COLLECTION :: Host collection :: Size of the cache after cleanup : "+CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().size());
                // Gives back the count that fetchHostAttributes added for this page, keeping the
                // cache's outstanding-resource count in step with what has been uploaded.
                CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(currentCount);
                currentCount=0;
            }
        } catch (InventoryCollectionException e){
            // Upload failures and other collection errors keep their original error code when
            // rethrown; the ids are dropped so a later run starts from an empty set.
            HostIDs.clear();
            logger.error("INVENTORY COLLECTION :: Host collection :: Error in Host collection, hence skipping the collection for other resource types : "+ e.getMessage() +" with code: "+e.getCode().getValue());
            throw new InventoryCollectionException(e.getMessage() ,e,e.getCode());
        } catch (Exception e){
            // Any other exception, such as one thrown while building a host's common attributes,
            // is wrapped as ERROR_INV_COLL, with a fixed text when the exception has no message.
            logger.error("INVENTORY COLLECTION :: Host collection :: Error-> executeHostCollection -> "+e.getMessage());
            throw new InventoryCollectionException(e.getMessage() == null ? "Null Pointer exception":e.getMessage() ,e, ErrorCode.ERROR_INV_COLL);
        }
        // Reached only when every page was uploaded; a failed upload always throws instead of
        // returning false.
        return true;
    }

    /**
     * Method collects the attributes of the Host collected
     */
    private void fetchHostAttributes(List<ResourceDto> resources, String vCenterID) {
        // For each host on the page, the id is recorded both globally and for this page, and the
        // base attributes are built against vCenterID. The entry is then cached under the id's
        // string form, which the later property and relationship steps use as their lookup key.
        resources.stream()
                .forEach(response -> {
                    HostIDs.add(response.getIdentifier());
                    CHHybridCollectorsInventoryCache.getInstance().incrementCollectedResourceCount();
                    currentCount++;
                    ResourceInput hostResource = super.fetchCommonAttributes(response, ResourceType.VROPS_HOST_INSTANCE, vCenterID);
                    CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().put(response.getIdentifier().toString(), hostResource);
                });
    }

    /**
     * Method collects all the resource properties of the collected hosts
     *
     * @param allResourceProperties
     */
    private void fetchHostProperties(ResourceProperties.ResourcePropertiesList allResourceProperties) {
        // The whole pass sits in one try, so the first failing property stops processing of the
        // remaining hosts. The error is logged and the upload still goes ahead with whatever was
        // added so far.
        try {
            allResourceProperties.getResourcePropertiesList().stream()
                    .forEach(resource -> {
                        //First check if the resource in question is a cached host
                        if(CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(resource.getResourceId().toString()) !=null) {
                            // A fresh NIC holder and speed list are made for each cached host, so
                            // NIC data never mixes between hosts.
                            HostNicSpeed nicEntity = new HostNicSpeed();
                            List<NICDeviceSpeed> nicSpeedEntity = new LinkedList<>();
                            // Iterate over the properties of the resource
                            resource.getResourceProperties().stream()
                                    .forEach(eachProp -> {
                                        // The key stays null for unmapped keys, for link speed and
                                        // for tagJson, so those values are not added as plain
                                        // properties.
                                        String key =null;
                                        switch (eachProp.getKey()){
                                            case "summary|parentCluster":
                                                key = "clusterName";
                                                break;
                                            case "summary|parentDatacenter":
                                                key = "dataCenterName";
                                                break;
                                            case "hardware|cpuInfo|numCpuPackages":
                                                key = "socketCount";
                                                break;
                                            case "hardware|vendor":
                                                key = "manufacturer";
                                                break;
                                            case "hardware|vendorModel":
                                                key = "serverModel";
                                                break;
                                            case "hardware|cpuInfo|numCpuCores":
                                                key = "totalCoreCount";
                                                break;
                                            case "hardware|cpuInfo|hz":
                                                key = "cpuGHz";
                                                // Raw hertz is turned into GHz before storing, e.g.
                                                // "2.6E9" becomes "2.6".
                                                eachProp.setValue(processExponentialFormat(eachProp.getValue(),"cpuHz"));
                                                break;
                                            case "config|network|nnic":
                                                key = "noOfNicDevices";
                                                // The NIC count is stored both as a property and in
                                                // the NIC holder that is serialised into the nics
                                                // property.
                                                nicEntity.setNoOfNic(eachProp.getValue());
                                                break;
                                            case "hardware|memorySize":
                                                key = "memoryGb";
                                                // The memory size is divided by 1024*1024, e.g.
                                                // "3.3554432E7" becomes "32.0".
                                                eachProp.setValue(processExponentialFormat(eachProp.getValue(), "MemoryKB"));
                                                break;
                                            case "config|network|linkspeed":
                                                nicEntity.setLinkSpeed(eachProp.getValue());
                                                break;
                                            case "summary|tagJson":
                                                // The tag JSON is kept as a tag whose name is the
                                                // raw property key, rather than as a property.
                                                CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(resource.getResourceId().toString()).getTags().add(new ResourceTagInput("summary|tagJson", eachProp.getValue()));
                                                break;
                                            case "summary|hostuuid":
                                                key = "moid";
                                                break;
                                            default:
                                                break;
                                        }
                                        if(key != null)
                                            CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(resource.getResourceId().toString()).getProperties().add(new ResourcePropertyInput(key,DataType.STRING,eachProp.getValue()));
                                         // The pattern is made of two lookaheads, so a key matches
                                         // when it contains both "net:vmnic" and "speed" in any
                                         // order, e.g. "net:vmnic0|speed".
                                         Pattern pattern =getNicPropertyPattern();
                                        if(pattern.matcher(eachProp.getKey()).find()){
                                            // Each matching key adds one NIC device holding the
                                            // property value, always with "1" as the second
                                            // argument.
                                            nicSpeedEntity.add(new NICDeviceSpeed(eachProp.getValue(),"1"));
                                            nicEntity.setNicDetails(nicSpeedEntity);
                                        }
                                    });
                            // adding nics
                            if(nicEntity.getNicDetails() != null && !nicEntity.getNicDetails().isEmpty()) {
                                // The nics property is added only when at least one NIC speed key
                                // matched; its value is the holder's toString form.
                                CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(resource.getResourceId().toString()).getProperties().add(new ResourcePropertyInput("nics", DataType.STRING, nicEntity.toString()));
                            }
                        }
                    });
        } catch (Exception e){
            // Only the message and stack trace are logged; the exception is not rethrown.
            logger.error("INVENTORY COLLECTION :: HOST Collection Error in fetching the properties for the id, but proceeding with the collection "+e.getMessage());
            logger.error(Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Method fetches the parents of Host collection
     *
     * @param resourcesRelationships
     */
    private void fetchHostParents(ResourceRelations.ResourcesRelations resourcesRelationships) {
        // Each entry pairs one ancestor with the hosts related to it. Each related id is looked up
        // in the host cache, so every related id must be a host already cached for this page.
        resourcesRelationships.getResourcesRelations().stream()
                .forEach(resourceParent -> {
                    resourceParent.getRelatedResources().stream()
                            .forEach(each -> {
                                // The parent type comes from the kind of the ancestor resource,
                                // not of the host, and the ancestor's identifier becomes the
                                // relationship target.
                                switch (resourceParent.getResource().getResourceKey().getResourceKindKey()){
                                    case "VMwareAdapter Instance":
                                        CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(each.toString()).getRelationships().add(new RelationshipInput(RelationshipType.PARENT, resourceParent.getResource().getIdentifier().toString(), ResourceType.VROPS_VCENTER_INSTANCE));
                                        break;
                                    case "Datacenter":
                                        CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(each.toString()).getRelationships().add(new RelationshipInput(RelationshipType.PARENT, resourceParent.getResource().getIdentifier().toString(), ResourceType.VROPS_DATA_CENTER_INSTANCE));
                                        break;
                                    case "ClusterComputeResource":
                                        CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().get(each.toString()).getRelationships().add(new RelationshipInput(RelationshipType.PARENT, resourceParent.getResource().getIdentifier().toString(), ResourceType.VROPS_CLUSTER_INSTANCE));
                                        break;
                                    // Other ancestor kinds within the four levels add no
                                    // relationship.
                                    default:
                                        break;
                                }
                            });
                });
    }

    /**
     * A new Pattern is compiled on each call, and fetchHostProperties calls this once for every
     * property it reads.
     */
    private Pattern getNicPropertyPattern(){
        return Pattern.compile("(?=.*net:vmnic)(?=.*speed)");
    }
}
