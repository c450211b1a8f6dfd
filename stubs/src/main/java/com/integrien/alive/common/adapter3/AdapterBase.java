// Stand-in for the monitoring host's adapter SDK base class: plain, records and prints what the adapter publishes.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.util.CommonConstants.ResourceStatusEnum;
import com.vmware.vcops.common.l10n.LocalizedMsg;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AdapterBase {

    protected AdapterLoggerFactory adapterLoggerFactory;
    private AdapterConfig adapterConfig;
    private ResourceStatusEnum resourceStatus;
    private String resourceMessage;
    private final List<MetricData> publishedData = new ArrayList<>();

    public AdapterBase(String instanceName, Integer instanceId) {
        adapterLoggerFactory = new AdapterLoggerFactory();
    }

    public abstract AdapterDescribe onDescribe();

    public abstract boolean onTest(TestParam testParam);

    public abstract void onConfigure(ResourceStatus resStatus, ResourceConfig adapterInstResource);

    public abstract DiscoveryResult onDiscover(DiscoveryParam discParam);

    public abstract void onCollect(ResourceConfig adapterInstResource, Collection<ResourceConfig> monitoringResources);

    public AdapterConfig getAdapterConfig() {
        return adapterConfig;
    }

    /** Called by the host before onConfigure and onCollect. */
    public void setAdapterConfig(AdapterConfig adapterConfig) {
        this.adapterConfig = adapterConfig;
    }

    public void setResourceStatus(ResourceConfig resource, ResourceStatusEnum status) {
        setResourceStatus(resource, null, status);
    }

    public void setResourceStatus(ResourceConfig resource, LocalizedMsg msg, ResourceStatusEnum status) {
        resourceStatus = status;
        resourceMessage = msg == null ? null : msg.toString();
        System.out.println("HOST :: status of " + resource.getResourceName() + " : " + status
                + (msg == null ? "" : " (" + msg + ")"));
    }

    public void setResourceError(ResourceConfig resource, LocalizedMsg msg, long time) {
        resourceStatus = ResourceStatusEnum.RESOURCE_STATUS_ERROR;
        resourceMessage = String.valueOf(msg);
        System.out.println("HOST :: error on " + resource.getResourceName() + " : " + msg);
    }

    /** Publishes metrics; a property is also kept in the resource's property data for the next call. */
    public void addMetricData(ResourceConfig resource, List<MetricData> data) {
        for (MetricData each : data) {
            publishedData.add(each);
            if (each.getKey().isProperty()) {
                resource.getPropertyData().put(each.getKey(), each);
            }
            System.out.println("HOST :: published " + (each.getKey().isProperty() ? "property " : "metric ")
                    + each.getKey().getAttribute() + " = " + each.getStringValue());
        }
    }

    public ResourceStatusEnum getResourceStatus() {
        return resourceStatus;
    }

    public String getResourceMessage() {
        return resourceMessage;
    }

    public List<MetricData> getPublishedData() {
        return publishedData;
    }
}
