/*
 * Looks up the vCenter adapter instances through ConfigQueryHandler and keeps only those whose
 * single CLOUD_TYPE identifier matches the configured cloud type, returning a map from resource
 * UUID to resource-key name. It also offers a collector that demands exactly one element, and a
 * status check that uses it to decide whether a resource is still active for one adapter instance.
 * Failures during filtering are rethrown as ConfigCollectionException with the VC-details code.
 */
package com.vmware.adapter.handlers.config;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;
import com.vmware.ops.api.model.resource.ResourceState;
import com.vmware.ops.api.model.resource.ResourceStatusState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class ConfigExecutor {
    protected final LoggerUtils logger;
    protected final CHAdapterSettings adapterSettings;
    protected ConfigQueryHandler queryHandler;
    protected final int MAX_NO_OF_RESOURCES = 500;

    public ConfigExecutor(CHAdapterSettings adapterSettings){
        this.adapterSettings = adapterSettings;

        this.logger =  LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), ConfigExecutor.class);
        queryHandler = new ConfigQueryHandler(adapterSettings);
    }

    /**
     * Method to map the IDs of private cloud vCenter adapter instances to their names
     * @param resources
     * @return
     * @throws ConfigCollectionException
     */
    private Map<UUID,String> fetchVcenters(List<ResourceDto> resources) throws ConfigCollectionException {
        Map<UUID,String> vcenterIds = new HashMap<>();
        try{
            // Each resource is judged on its own; one without a match is logged and left out, so
            // an empty list or no matching resource yields an empty map.
            resources.stream().forEach(response -> {
                // A resource with zero or several CLOUD_TYPE identifiers gets null and is skipped.
                ResourceIdentifier keyIdentifier = response.getResourceKey().getResourceIdentifiers()
                        .stream().filter(each -> each.getIdentifierType().getName().equals("CLOUD_TYPE"))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), list -> list.size() == 1 ? list.get(0) : null));
                // The expected value comes from the vCenter.cloud.type property, defaulting to
                // PRIVATE_CLOUD; any other identifier value sends the resource to the skip branch.
                if(keyIdentifier!=null && keyIdentifier.getValue().equals(CHAdapterConfigLoader.getInstance().getProperty("vCenter.cloud.type","PRIVATE_CLOUD"))) {
                    vcenterIds.put(response.getIdentifier(), response.getResourceKey().getName());
                }
                else{
                    logger.error("VCENTER NOT A PRIVATE CLOUD VCENTER HENCE SKIPPING UUID : " + response.getIdentifier());
                }
            });
            return vcenterIds;
        }catch(Exception e){
            // Any runtime failure inside the loop, such as a null identifier name or value, ends
            // the whole lookup here, and no partial map is returned.
            logger.error("COST DRIVER COLLECTION :: Exception in resources + VCENTER" + e.getMessage());
            // getMessage can be null, so fixed text is used instead.
            throw new ConfigCollectionException((e.getMessage() == null)?"Null Pointer exception":e.getMessage(), e, ErrorCode.ERROR_CD_COLL_VC_DETAILS);
        }
    }

    /**
     * Method to collect the vCenter adapter instances
     * @return
     * @throws ConfigCollectionException
     */
    public Map<UUID,String> collectVcenter() throws ConfigCollectionException{
        // The completion message is logged before the query runs, so it appears even when the
        // lookup then throws.
        logger.info("COST DRIVER COLLECTION :: vCenter IDs Collection Completed");
        return fetchVcenters(queryHandler.getResources(null,"VMwareAdapter Instance",0));
    }

    /**
     * Method to convert single result from resourceDTO list
     * @param <T>
     * @return
     */
    public static <T> Collector<T, ?, T> toSingleton() {
        return Collectors.collectingAndThen(
                Collectors.toList(),
                list -> {
                    // Zero or several elements both throw IllegalStateException with no message;
                    // exactly one element is returned as is.
                    if (list.size() != 1) {
                        throw new IllegalStateException();
                    }
                    return list.get(0);
                }
        );
    }

    /**
     * Method to check whether the resource is still active for the given vCenter
     * @param response
     * @param vCenterID
     * @return
     */
    public boolean calculateResourceStatus(ResourceDto response,String vCenterID){
        // The resource must have exactly one status entry whose adapter instance ID, compared as a
        // string, equals vCenterID; none or duplicates throw IllegalStateException to the caller.
        ResourceStatusState resourceState = response.getResourceStatusStates()
                .stream().filter(each -> each.getAdapterInstanceId().toString().equals(vCenterID)).collect(toSingleton());
        // Only NOT_EXISTING and REMOVING count as inactive; every other state returns true.
        if(resourceState.getResourceState().equals(ResourceState.NOT_EXISTING) || resourceState.getResourceState().equals(ResourceState.REMOVING)){
            logger.info("COST DRIVER COLLECTION :: resource ID is inactive no skipping the COST DRIVER collection, ID -> " + response.getIdentifier().toString());
            return false;
        }
        return true;
    }
}
