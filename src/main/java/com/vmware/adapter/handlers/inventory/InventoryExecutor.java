/*
 * Holds the helpers shared by the inventory collectors. It collects vCenters in one pass: it
 * fetches the first page of adapter instances and keeps those whose CLOUD_TYPE matches the
 * configured cloud type, defaulting to PRIVATE_CLOUD. It then tags each kept vCenter with its
 * version and uploads the vCenter cache as one non-incremental page. Subclasses use
 * calculateNoOfAPICalls for paging and fetchCommonAttributes to build base resources. All of them
 * share the singleton inventory cache, whose resource count is lowered after each upload.
 */
package com.vmware.adapter.handlers.inventory;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.model.DataType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourcePropertyInput;
import com.vmware.adapter.model.assets.ResourceTagInput;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.model.common.NameValuePair;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;
import com.vmware.ops.api.model.resource.ResourceProperties;
import com.vmware.ops.api.model.resource.ResourceState;
import com.vmware.ops.api.model.resource.ResourceStatusState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * InventoryExecutor
 * <p>
 * This class contains functions which are useful to all resource types
 */
public class InventoryExecutor {

    protected final LoggerUtils logger;
    protected final CHAdapterSettings adapterSettings;
    /**
     * Source of the resource, property and ancestor queries used by this class and by its
     * subclasses.
     */
    protected InventoryQueryHandler queryHandler;
    /**
     * Page size used to split a resource kind into query pages.
     */
    protected final int MAX_NO_OF_RESOURCES = 500;
    protected String vcUUID = "";


    /**
     * The logger is always created for InventoryExecutor, so subclass messages are logged under
     * this class.
     */
    public InventoryExecutor(CHAdapterSettings adapterSettings){
        this.adapterSettings = adapterSettings;
        this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), InventoryExecutor.class);
        this.queryHandler = new InventoryQueryHandler(adapterSettings);
    }

    /**
     * Fetches the vCenter attributes of the private cloud vCenters and puts them in the cache
     * @param resources
     * @return ids of the accepted vCenters
     * @throws InventoryCollectionException
     */
    private List<UUID> fetchVcenterAttributes(List<ResourceDto> resources) throws InventoryCollectionException {
        // The returned list holds only vCenters that passed the cloud-type check, and only those
        // are placed in the vCenter cache.
        List<UUID> vcenterIds =new ArrayList<>();
        try {
            resources
                    .stream()
                    .forEach(response ->{
                        ResourceInput vCenter = new ResourceInput();
                        vCenter.setId(
                                response.getIdentifier().toString()
                        );
                        // Both the created and the updated times come from the resource's creation
                        // time.
                        vCenter.setCreated(
                                Long.toString(
                                        response.getCreationTime().longValue()
                                )
                        );
                        vCenter.setUpdated(
                                Long.toString(
                                        response.getCreationTime().longValue()
                                )
                        );
                        vCenter.setType(ResourceType.VROPS_VCENTER_INSTANCE);
                        // toMap throws on duplicate identifier names. A vCenter without CLOUD_TYPE
                        // is skipped; a missing VCURL or VMEntityVCID ends in an exception that
                        // the catch below wraps as ERROR_INV_COLL_ATTRIBUTES.
                        Map<String, ResourceIdentifier> keyIdentifiers =
                                response.getResourceKey().getResourceIdentifiers()
                                        .stream()
                                        .filter(each -> each.getIdentifierType().getName().equals("VCURL")
                                                || each.getIdentifierType().getName().equals("CLOUD_TYPE")
                                                || each.getIdentifierType().getName().equals("VMEntityVCID"))
                                        .collect(
                                                Collectors.toMap(p -> p.getIdentifierType().getName(), p -> p));
                        // The cloud type is compared with the configured value, defaulting to
                        // PRIVATE_CLOUD; a vCenter without that identifier or with another value
                        // is only logged.
                        if( keyIdentifiers.get("CLOUD_TYPE") != null && keyIdentifiers.get("CLOUD_TYPE").getValue().equals(CHAdapterConfigLoader.getInstance().getProperty("vCenter.cloud.type","PRIVATE_CLOUD"))){
                            vcenterIds.add(response.getIdentifier());           // Accumulating the UUID's
                            vCenter.getProperties().add(new ResourcePropertyInput("vcMoid",DataType.STRING,keyIdentifiers.get("VMEntityVCID").getValue()));
                            vCenter.getProperties().add(new ResourcePropertyInput("name",DataType.STRING,response.getResourceKey().getName()));
                            vCenter.getProperties().add(new ResourcePropertyInput("description",DataType.STRING,response.getDescription()));
                            vCenter.getProperties().add(new ResourcePropertyInput("hostname",DataType.STRING,keyIdentifiers.get("VCURL").getValue()));
                            vCenter.getProperties().add(new ResourcePropertyInput("serverProductVendor",DataType.STRING,"VMware, Inc."));
                            vCenter.getProperties().add(new ResourcePropertyInput("serverProduct",DataType.STRING,"VMware vCenter Server"));
                            // The status used is the one whose adapter instance id equals the
                            // vCenter's own id; toSingleton throws unless exactly one such state
                            // exists.
                            ResourceStatusState resourceState =
                                    response.getResourceStatusStates()
                                            .stream()
                                            .filter(each -> each.getAdapterInstanceId().toString().equals(response.getIdentifier().toString()))
                                            .collect(toSingleton());
                            vCenter.getProperties().add(new ResourcePropertyInput("vROPS_status",DataType.STRING, calculateResourceStatus(resourceState)));
                            CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().put(response.getIdentifier().toString(),vCenter);
                        } else {
                            logger.error("VCENTER NOT A PRIVATE CLOUD VCENTER HENCE SKIPPING UUID : "+response.getIdentifier());
                        }

                    });
            return vcenterIds;
        } catch (Exception e) {
            logger.error("INVENTORY COLLECTION :: Exception in resources + VCENTER"+e.getMessage());
            // An exception with no message, such as the IllegalStateException from toSingleton,
            // gets the fixed "Null Pointer exception" text and code ERROR_INV_COLL_ATTRIBUTES.
            throw new InventoryCollectionException(e.getMessage() == null ? "Null Pointer exception":e.getMessage() ,e,ErrorCode.ERROR_INV_COLL_ATTRIBUTES);
        }
    }

    /**
     * Only page 0 of adapter instances is requested, with no vCenter filter, so at most one page
     * of vCenters is collected.
     */
    public List<UUID> collectVcenter() throws InventoryCollectionException {
        List<UUID> vCenterIds;
        try {
            // Fetch vCenter attributes
            vCenterIds = fetchVcenterAttributes(queryHandler.getResources(null, "VMwareAdapter Instance", 0));
            logger.info("INVENTORY COLLECTION :: vCenter collection :: Fetched vCenter attributes!");
            // Collect vCenter properties
            fetchVcenterProperties(queryHandler.getAllResourceProperties(vCenterIds.stream().collect(Collectors.toSet())));

            // The vCenters go up as page 1 of 1 with the incremental flag false and no vCenter id.
            boolean status = new ResourceUploadService(adapterSettings)
                    .uploadResourcesToCHBackend(
                            ResourceType.VROPS_VCENTER_INSTANCE,
                            1,
                            false,
                            null,
                            1);

            if(!status){
                throw new InventoryCollectionException("Inventory Upload failed for the 3 retry attempts",ErrorCode.ERROR_INV_COLL_UPLOAD);
            }
            logger.info("INVENTORY COLLECTION :: vCenter Collection Size of the cache "
                    + "before cleanup : " + CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().size());

            // The cache count is lowered by the number of accepted vCenters, matching the entries
            // put in the cache.
            CHHybridCollectorsInventoryCache.getInstance().decrementNoOfResources(vCenterIds.size());
            logger.info("INVENTORY COLLECTION :: vCenter Collection Completed");
            return vCenterIds;
        } catch (InventoryCollectionException e){
            logger.error("INVENTORY COLLECTION :: Error in vCenter collection, hence skipping the collection for other resource types : "+ e.getMessage() +" with code: "+e.getCode().getValue());
            // Only InventoryCollectionException is caught here; for example, an
            // IllegalStateException from fetchVcenterProperties leaves this method unwrapped.
            throw new InventoryCollectionException(e.getMessage() == null ? "Null Pointer exception":e.getMessage() ,e,e.getCode());
        }
    }

    /**
     * This is a ceiling division, e.g. 1000 resources give 2 calls, 1001 give 3 and 0 give 0.
     */
    protected int calculateNoOfAPICalls(String vCenterID, String resourceKind) {
        int noOfResources = queryHandler.getNoOfResources(vCenterID, resourceKind);
        int iterations = noOfResources / MAX_NO_OF_RESOURCES;
        return noOfResources % MAX_NO_OF_RESOURCES == 0 ? iterations : iterations + 1;
    }

    /**
     * Only vCenters already in the cache are handled, and each must have exactly one
     * summary|version property, which becomes the serverProductVersion tag.
     */
    private void fetchVcenterProperties(ResourceProperties.ResourcePropertiesList allResourceProperties) {
        allResourceProperties.getResourcePropertiesList().stream()
                .forEach(resource -> {
                    ResourceInput vc = CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().get(resource.getResourceId().toString());
                    if(vc!=null){
                        NameValuePair dcProperties  = resource.getResourceProperties().stream()
                                .filter(eachProp -> eachProp.getKey().equals("summary|version"))
                                .collect(
                                        toSingleton());
                        CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().get(resource.getResourceId().toString()).getTags().add(new ResourceTagInput("serverProductVersion", dcProperties.getValue()));
                    }
                });
    }

    /**
     * Collects into a list and returns its only element; an empty or larger list throws an
     * IllegalStateException with no message.
     */
    public static <T> Collector<T, ?, T> toSingleton() {
        return Collectors.collectingAndThen(
                Collectors.toList(),
                list -> {
                    if (list.size() != 1) {
                        throw new IllegalStateException();
                    }
                    return list.get(0);
                }
        );
    }

    /**
     * Builds the fields common to every resource type, keeping only the VMEntityObjectID and
     * VMEntityVCID identifiers, as key and vcMoid. The status must come from exactly one state
     * whose adapter instance id string equals vCenterID, otherwise toSingleton throws.
     */
    protected ResourceInput fetchCommonAttributes(ResourceDto response, ResourceType resourceType, String vCenterID) {
        ResourceInput resource = new ResourceInput();
        resource.setId(
                response.getIdentifier().toString()
        );
        resource.setCreated(
                Long.toString(
                        response.getCreationTime().longValue()
                )
        );
        resource.setUpdated(
                Long.toString(
                        response.getCreationTime().longValue()
                )
        );
        resource.setType(resourceType);
        for (ResourceIdentifier eachIdentifier : response.getResourceKey().getResourceIdentifiers()) {
            if(eachIdentifier.getIdentifierType().getName().equals("VMEntityObjectID")){
                resource.getProperties().add(new ResourcePropertyInput("key",DataType.STRING,eachIdentifier.getValue()));
            }else if(eachIdentifier.getIdentifierType().getName().equals("VMEntityVCID")){
                resource.getProperties().add(new ResourcePropertyInput("vcMoid",DataType.STRING,eachIdentifier.getValue()));
            }
        }
        resource.getProperties().add(new ResourcePropertyInput("name",DataType.STRING,response.getResourceKey().getName()));
        // Determine if the resource status is active or inactive
        ResourceStatusState resourceState =
                response.getResourceStatusStates()
                        .stream()
                        .filter(each -> (each.getAdapterInstanceId().toString().equals(vCenterID)))
                        .collect(toSingleton());
        resource.getProperties().add(new ResourcePropertyInput("vROPS_status",DataType.STRING, calculateResourceStatus(resourceState)));
        // First discovered
        resource.getProperties().add(new ResourcePropertyInput("first_discovered",DataType.STRING,Long.toString(response.getCreationTime().longValue())));
        return resource;
    }

    /**
     * NOT_EXISTING and REMOVING map to "Inactive"; every other state maps to "Active".
     */
    private String calculateResourceStatus(ResourceStatusState resourceState){
        if((resourceState != null && resourceState.getResourceState().equals(ResourceState.NOT_EXISTING)) || resourceState.getResourceState().equals(ResourceState.REMOVING))
            return "Inactive";
        else
            return "Active";
    }

    /**
     * Returns the mantissa part of an exponent-form number, e.g. "2.4E9" gives "2.4"; values
     * without an "E" come back unchanged.
     */
    String trimNoOfDigits(String value){
        if (value!= null && value != ""){
            if( value.contains("E")){
                return value.substring(0,value.indexOf('E'));
            }
        }
        return value;
    }

    /**
     * The value is parsed with BigDecimal so both plain and exponent forms work, and then
     * truncated to a whole long before scaling. A null or empty value comes back unchanged, a
     * non-numeric one throws NumberFormatException, and an unknown type gives "0.0".
     */
    String processExponentialFormat(String value,String type){
        if(value != null && !value.isEmpty()){
            BigDecimal bd = new BigDecimal(value);
            long val = bd.longValue();
            float processedOutput=0;
            if(type.equals("MemoryKB")){
                // The value is treated as kilobytes, so dividing by 1048576 gives gigabytes, e.g.
                // 16777216 becomes 16.0.
                processedOutput = (float) val/(1024l * 1024l);
            } else if (type.equals("cpuHz")){
                // Hertz divided by one billion gives GHz, e.g. 2600000000 becomes 2.6.
                processedOutput = (float) val / (1000l * 1000l * 1000l);
            }
            return Float.toString(processedOutput);
        } else {
            return value;
        }
    }

}
