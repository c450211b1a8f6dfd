/*
 * Builds the metadata objects that go with each paged upload of resources, metrics and
 * configuration. Each public static builder creates a new metadata object and fills in the paging
 * fields (payload index, more-payloads flag, payload count), the resource type, and a collection
 * time written as a decimal string. They differ only in how the collection root or vCenter id is
 * supplied, and in which extra fields are fixed. The metric builder also picks its key list
 * through the private key helper, based on the collection type. No state is kept between calls.
 */
package com.vmware.adapter.util;

import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.model.DataType;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.StatKeyNames;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourceMetadataInput;
import com.vmware.adapter.model.config.ConfigMetadataInput;
import com.vmware.adapter.model.config.ConfigType;
import com.vmware.adapter.model.metrics.CollectionGranularity;
import com.vmware.adapter.model.metrics.MetricCollectionType;
import com.vmware.adapter.model.metrics.MetricKeyInput;
import com.vmware.adapter.model.metrics.MetricMetadataInput;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to build the resources/metrics/config metadata for uploads to cloudhealth.
 */
public class ResourceUploadUtils {

    /**
     * This method is used to build the resource metadata.
     */
    public static ResourceMetadataInput getResourceMetadata(ResourceType resource, int payloadIndex,
                                                            boolean hasMorePayloads, String collectionRootId,
                                                            int noOfPayloads, long collectedAt) {
        ResourceMetadataInput resourceMetadata = new ResourceMetadataInput();
        // The epoch value is stored as its decimal text, so 42L becomes "42"; every builder here
        // formats time the same way.
        resourceMetadata.setCollectedAt(Long.toString(collectedAt));
        // The root is resolved from the shared inventory cache's vCenter entries by id, so that
        // cache must already hold this id before the call; the metadata gets whatever the cache
        // returns for it.
        resourceMetadata.setCollectionRoot(CHHybridCollectorsInventoryCache.getInstance().getVcenterCache()
                                                                           .get(collectionRootId));
        resourceMetadata.setHasMorePayloads(hasMorePayloads);
        resourceMetadata.setPayloadIndex(payloadIndex);
        resourceMetadata.setResourceType(resource);
        resourceMetadata.setNoOfPayloads(noOfPayloads);
        return resourceMetadata;
    }

    /**
     * This method is used to build the metric metadata.
     */
    public static MetricMetadataInput getMetricMetadata(ResourceType resource, int payloadIndex,
                                                        boolean hasMorePayloads, String collectionRootId,
                                                        int noOfPayloads, long collectedAt,
                                                        MetricCollectionType collectionType) {
        MetricMetadataInput metricMetadata = new MetricMetadataInput();
        metricMetadata.setCollectedAt(Long.toString(collectedAt));
        // Unlike the resource builder, the id is stored as given and is not resolved through the
        // cache.
        metricMetadata.setVCenterId(collectionRootId);
        // Granularity is DAY for every collection type.
        metricMetadata.setCollectionGranularity(CollectionGranularity.DAY);
        metricMetadata.setCollectionType(collectionType);
        // The key list depends on the collection type: COSTS yields three keys, SERVER_USAGE_STATS
        // ten, and any other type an empty list.
        metricMetadata.setKeys(setMetricKeys(collectionType));
        metricMetadata.setHasMorePayloads(hasMorePayloads);
        metricMetadata.setPayloadIndex(payloadIndex);
        metricMetadata.setResourceType(resource);
        metricMetadata.setNoOfPayloads(noOfPayloads);
        return  metricMetadata;
    }

    /**
     * This method is used to build the metric keys for the given collection type.
     */
    private static List<MetricKeyInput> setMetricKeys(MetricCollectionType collectionType) {
        List<MetricKeyInput> keys = new ArrayList<>();
        // Switching on a null enum throws NullPointerException, so collectionType must not be
        // null.
        switch(collectionType)
        {
            // Ten DOUBLE keys: average, minimum and maximum for memory percent used, memory used
            // and CPU percent, plus total memory capacity.
            case SERVER_USAGE_STATS:
                keys.add(new MetricKeyInput(StatKeyNames.AVG_MEM_PCT_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.AVG_MEM_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.AVG_CPU_PCT.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MEM_TOTAL_CAP.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MIN_MEM_PCT_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MIN_MEM_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MIN_CPU_PCT.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MAX_MEM_PCT_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MAX_MEM_USED.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MAX_CPU_PCT.getValue(), DataType.DOUBLE));
                break;

            // Three DOUBLE cost keys: total, month-to-date and daily.
            case COSTS:
                keys.add(new MetricKeyInput(StatKeyNames.TOTAL_COST.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.MTD_TOTAL_COST.getValue(), DataType.DOUBLE));
                keys.add(new MetricKeyInput(StatKeyNames.DAILY_TOTAL_COST.getValue(), DataType.DOUBLE));
                break;

            // Unlisted types fall through to an empty list, never null, so callers can iterate the
            // keys without a check.
            default:
                break;
        }

        return keys;
    }

    /**
     * This method is used to build the vcenter resource metadata.
     */
    public static ResourceMetadataInput getVcenterResourceMetadata(ResourceType resource, int payloadIndex,
                                                                   boolean hasMorePayloads,
                                                                   CHAdapterSettings adapterSettings,
                                                                   int totalPayloads, long startTime) {
        // Unlike getResourceMetadata, the collection root is built from adapter settings here
        // rather than taken from the inventory cache.
        ResourceMetadataInput metadata = new ResourceMetadataInput();
        metadata.setCollectedAt(Long.toString(startTime));
        ResourceInput resourceInput = new ResourceInput();
        // The root resource uses the instance id from the settings and is always typed
        // VROPS_VCENTER_INSTANCE, whatever the resource argument is.
        resourceInput.setId(adapterSettings.getVropsInstanceID());
        resourceInput.setType(ResourceType.VROPS_VCENTER_INSTANCE);
        // Created and updated each read the clock in a separate call, so they can differ by a
        // millisecond, and neither is tied to startTime.
        resourceInput.setCreated(Long.toString(System.currentTimeMillis()));
        resourceInput.setUpdated(Long.toString(System.currentTimeMillis()));
        metadata.setCollectionRoot(resourceInput);
        metadata.setHasMorePayloads(hasMorePayloads);
        metadata.setPayloadIndex(payloadIndex);
        metadata.setResourceType(resource);
        metadata.setNoOfPayloads(totalPayloads);
        return metadata;
    }

    /**
     * This method is used to build the config metadata.
     */
    public static ConfigMetadataInput getConfigMetadata(ResourceType resource, int payloadIndex,
                                                        boolean hasMorePayloads, String collectionRootId,
                                                        int noOfPayloads, long collectedAt) {
        ConfigMetadataInput configMetadata = new ConfigMetadataInput();
        configMetadata.setCollectedAt(Long.toString(collectedAt));
        // The config type is always VROPS_CONFIG_COST_DRIVER, and the vCenter id is stored as
        // given with no cache lookup.
        configMetadata.setConfigType(ConfigType.VROPS_CONFIG_COST_DRIVER);
        configMetadata.setVCenterId(collectionRootId);
        configMetadata.setHasMorePayloads(hasMorePayloads);
        configMetadata.setPayloadIndex(payloadIndex);
        configMetadata.setResourceType(resource);
        configMetadata.setNoOfPayloads(noOfPayloads);
        return configMetadata;
    }
}
