// Stand-in for the suite API's cost driver calls: each answer is the datacenter's total from the fixture.
package com.vmware.ops.api.client.controllers;

import com.vmware.ops.api.client.Fixture;
import com.vmware.ops.api.model.costdriver.AdditionalCostDriver;
import com.vmware.ops.api.model.costdriver.FacilitiesCostDriver;
import com.vmware.ops.api.model.costdriver.LaborCostDriver;
import com.vmware.ops.api.model.costdriver.LicenseCostDriver;
import com.vmware.ops.api.model.costdriver.MaintenanceCostDriver;
import com.vmware.ops.api.model.costdriver.NetworkCostDriver;
import com.vmware.ops.api.model.costdriver.ServerHardwareCostDriver;
import com.vmware.ops.api.model.costdriver.StorageCostDriver;

import java.util.UUID;

public class CostDriverClient {

    private final Fixture fixture;

    public CostDriverClient(Fixture fixture) {
        this.fixture = fixture;
    }

    /**
     * In this stub, totals are read from the fixture entry whose id is the datacenter UUID; the
     * suite API client instead asks the server for that datacenter's cost drivers.
     */
    private Double total(UUID datacenter, String driver) {
        Fixture.Entry entry = fixture.find(datacenter.toString());
        if (entry == null || entry.costDrivers == null || !entry.costDrivers.containsKey(driver)) {
            throw new IllegalArgumentException("no " + driver + " cost driver for " + datacenter);
        }
        return entry.costDrivers.get(driver);
    }

    public StorageCostDriver getStorageCategoryCosts(UUID datacenter) {
        return new StorageCostDriver(total(datacenter, "storage"));
    }

    public LaborCostDriver getLaborCosts(UUID datacenter) {
        return new LaborCostDriver(total(datacenter, "labor"));
    }

    public ServerHardwareCostDriver getServerGroups(Boolean hci, UUID datacenter) {
        return new ServerHardwareCostDriver(total(datacenter, hci ? "serverHardwareHci" : "serverHardware"));
    }

    public LicenseCostDriver getLicenseCosts(UUID datacenter) {
        return new LicenseCostDriver(total(datacenter, "license"));
    }

    public FacilitiesCostDriver getFacilitiesCosts(UUID datacenter) {
        return new FacilitiesCostDriver(total(datacenter, "facilities"));
    }

    public NetworkCostDriver getNetworkCosts(UUID datacenter) {
        return new NetworkCostDriver(total(datacenter, "network"));
    }

    public MaintenanceCostDriver getMaintenanceCosts(UUID datacenter) {
        return new MaintenanceCostDriver(total(datacenter, "maintenance"));
    }

    /** Additional costs are not per datacenter. */
    public AdditionalCostDriver getAdditionalCosts() {
        return new AdditionalCostDriver(fixture.additionalCost);
    }
}
