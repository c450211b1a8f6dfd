package com.vmware.adapter.util;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.model.DataType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.RelationshipInput;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourcePropertyInput;
import com.vmware.adapter.service.ResourceUploadService;
import com.vmware.ops.api.model.common.types.RelationshipType;

/**
 * Class to collect and upload network interface inventory for servers.
 */
public class ServerInventoryHelper {
    /**
     * Network interface resources are kept in the shared inventory cache, one per VM uuid, and
     * gather properties until clearCache runs.
     */
    protected final LoggerUtils logger;
    protected final CHAdapterSettings adapterSettings;

    public ServerInventoryHelper(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), ServerInventoryHelper.class);
    }

    /**
     * Method to add a property to the network interface resource of a server.
     * @param uuid VM uuid
     * @param key property key
     * @param value property value
     * @param vmName Virtual Machine name
     * @param vcUUID vCenter UUID
     * @throws Exception Generic exception if any issue occurs
     */
    public void populateServerNetworkInterfaces(String uuid, String key, String value, String vmName, String vcUUID) throws Exception {
        // Only the first call for a uuid builds the resource and its parent relationships. Later
        // calls just add a property, so relationships are added once per uuid per cache cycle.
        if (null != CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().get(uuid)) {
            CHHybridCollectorsInventoryCache.getInstance()
                    .getServerNetworkInterfaceCache().get(uuid).getProperties()
                    .add(new ResourcePropertyInput(key, DataType.STRING, value));
        } else {
            ResourceInput serverData = CHHybridCollectorsInventoryCache.getInstance()
                    .getServerResourceCache().get(uuid);
            // If serverData is null, fetchServerAttributes throws NullPointerException. The server
            // resource must be cached before any interface property for that uuid.
            ResourceInput resource = fetchServerAttributes(serverData, vmName);
            resource.getProperties().add(new ResourcePropertyInput(key, DataType.STRING, value));
            // The entry must be stored before populateRelationships, which reads it back from the
            // cache by uuid.
            CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().put(uuid, resource);
            populateRelationships(uuid, vcUUID);
        }
    }

    /**
     * Method to add relationship between network interface and parent resources
     * @param vmUUID VM identifier
     * @param vcUUID vCenter identifier
     */
    private void populateRelationships(String vmUUID, String vcUUID) {
        // Each interface gets two parents: the vCenter, and the VM, whose id is vmUUID.
        CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache()
                .get(vmUUID).getRelationships()
                .add(new RelationshipInput(RelationshipType.PARENT, vcUUID, ResourceType.VROPS_VCENTER_INSTANCE));
        CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache()
                .get(vmUUID).getRelationships()
                .add(new RelationshipInput(RelationshipType.PARENT, vmUUID, ResourceType.VROPS_VM_INSTANCE));
    }

    /**
     * Method to fetch attributes of Server resource
     * @param serverData {@link ResourceInput} with server attributes
     * @param vmName Virtual Machine name
     * @return {@link ResourceInput} of network interface type
     */
    private ResourceInput fetchServerAttributes(ResourceInput serverData, String vmName) {
        ResourceInput resourceInput = new ResourceInput();
        // The interface resource reuses the server's id and timestamps and differs only in type.
        resourceInput.setId(serverData.getId());
        resourceInput.setCreated(serverData.getCreated());
        resourceInput.setUpdated(serverData.getUpdated());
        resourceInput.setType(ResourceType.VROPS_NETWORK_INTERFACE_INSTANCE);
        // vmName is always the first property, ahead of the caller's key.
        resourceInput.getProperties().add(new ResourcePropertyInput("vmName", DataType.STRING, vmName));
        return resourceInput;
    }

    /**
     * Method to clean up network interface cache
     */
    public void clearCache() {
        // Logging the size before and after shows how many interfaces were dropped.
        logger.info("INVENTORY COLLECTION :: Network Interface collection :: Size of the cache before cleanup : "
                + CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().size());
        CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().clear();
        logger.info("INVENTORY COLLECTION :: Network Interface collection :: Size of the cache after cleanup : "
                + CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().size());
    }

    /**
     * Method to upload Server submodules data
     * @param payloadIndex index counter
     * @param hasNextRequest pagination present or not for current request
     * @param vcUUID vCenter UUID
     * @param totalPayloads total number of payloads (pagination calls)
     * @return result of the upload
     * @throws Exception Generic exception
     */
    public boolean uploadServerSubmodules(int payloadIndex, boolean hasNextRequest, String vcUUID, int totalPayloads) throws Exception {
        // A new upload service is built for every call. vcUUID is passed through as the collection
        // root id.
        ResourceUploadService uploadService = new ResourceUploadService(adapterSettings);
        return uploadService.uploadResourcesToCHBackend(ResourceType.VROPS_NETWORK_INTERFACE_INSTANCE, payloadIndex,
                                                        hasNextRequest, vcUUID, totalPayloads);
    }
}
