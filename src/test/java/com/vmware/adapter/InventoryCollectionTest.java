package com.vmware.adapter;

import static com.vmware.adapter.TestSupport.API_KEY;
import static com.vmware.adapter.TestSupport.INSTANCE_ID;
import static com.vmware.adapter.TestSupport.named;
import static com.vmware.adapter.TestSupport.property;
import static com.vmware.adapter.TestSupport.published;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The first collection cycle: the whole inventory of the private-cloud vCenter goes up.
 */
class InventoryCollectionTest {

	private static final String UPLOAD = "ingestVropsResources";

	private TestSupport support;

	@AfterEach
	void stopBackend() {
		support.backend.stop();
	}

	@Test
	void firstCycleUploadsTheInventoryAndTheNextPublishesTheAgentId() throws Exception {
		// Every other collection type is scheduled for a different hour.
		String otherHour = String.valueOf((TestSupport.currentHour() + 12) % 24);
		// (current + 12) % 24 can never equal the current hour: at 15 it gives 3, at 9 it gives
		// 21. currentHour waits out the last 90 seconds of an hour, so both collects fall in the
		// same hour.
		support = new TestSupport(Map.of("metrics.cost.data.collection.schedule.interval", otherHour,
				"metrics.stats.data.collection.schedule.interval", otherHour,
				"config.data.collection.schedule.interval", otherHour)).startBackend();
		ResourceConfig resource = TestSupport.instanceResource(API_KEY);
		CloudHealthHybridAdapter adapter = TestSupport.adapterFor(resource, INSTANCE_ID);
		adapter.onConfigure(new ResourceStatus(), resource);
		TestSupport.collect(adapter, resource);

		assertEquals("COMPLETED", published(adapter, "ch_hybrid_collection|inventorySuccess"));
		// After the first cycle the agent id is not yet published; the second collect below
		// publishes it.
		assertNull(published(adapter, "ch_hybrid|agent_id"));

		// Items come from every ingestVropsResources payload of that type, so a vCenter repeated
		// across payloads would also raise the count.
		List<JsonObject> vcenters = support.items(UPLOAD, "VROPS_VCENTER_INSTANCE");
		assertEquals(1, vcenters.size(), "the other cloud's vCenter is left out");
		JsonObject vcenter = vcenters.get(0);
		assertEquals("vc01.lab.example", property(vcenter, "hostname"));
		assertEquals("serverProductVersion", vcenter.getAsJsonArray("tags").get(0).getAsJsonObject().get("key").getAsString());
		assertEquals("7.0.3", vcenter.getAsJsonArray("tags").get(0).getAsJsonObject().get("value").getAsString());
		// The vCenter id is the parent id that every lower item must point at.
		String vcId = vcenter.get("id").getAsString();

		JsonObject datacenter = named(support.items(UPLOAD, "VROPS_DATA_CENTER_INSTANCE"), "DC-East");
		assertEquals("datacenter-1", property(datacenter, "key"));
		assertEquals(Set.of("VROPS_VCENTER_INSTANCE:" + vcId), parents(datacenter));

		JsonObject cluster = named(support.items(UPLOAD, "VROPS_CLUSTER_INSTANCE"), "Cluster-1");
		assertEquals("DC-East", property(cluster, "dataCenterName"));
		assertEquals(Set.of("VROPS_VCENTER_INSTANCE:" + vcId, "VROPS_DATA_CENTER_INSTANCE:" + datacenter.get("id").getAsString()),
				parents(cluster));

		JsonObject host = named(support.items(UPLOAD, "VROPS_HOST_INSTANCE"), "esx01.lab.example");
		assertEquals("256.0", property(host, "memoryGb"));
		assertEquals("2.4", property(host, "cpuGHz"));
		assertEquals("{ 10000:1, 1000:1 }", property(host, "nics"));
		assertEquals(3, parents(host).size());

		JsonObject datastore = named(support.items(UPLOAD, "VROPS_DATASTORE_INSTANCE"), "datastore-1");
		assertEquals("1024.5", property(datastore, "freeSpace"));
		assertEquals(Set.of("VROPS_VCENTER_INSTANCE:" + vcId, "VROPS_DATA_CENTER_INSTANCE:" + datacenter.get("id").getAsString()),
				parents(datastore));

		JsonObject vm = named(support.items(UPLOAD, "VROPS_VM_INSTANCE"), "app-01");
		assertEquals("8.0", property(vm, "memoryGb"));
		assertEquals("Powered On", property(vm, "powerState"));
		assertEquals(Set.of("VROPS_VCENTER_INSTANCE:" + vcId, "VROPS_DATA_CENTER_INSTANCE:" + datacenter.get("id").getAsString(),
				"VROPS_CLUSTER_INSTANCE:" + cluster.get("id").getAsString(), "VROPS_HOST_INSTANCE:" + host.get("id").getAsString()),
				parents(vm));

		// The NIC item carries the same id as its VM, so it is found by id rather than by a name
		// property.
		JsonObject nic = support.items(UPLOAD, "VROPS_NETWORK_INTERFACE_INSTANCE").stream()
				.filter(each -> each.get("id").equals(vm.get("id"))).findFirst().get();
		assertEquals("app-01", property(nic, "vmName"));
		assertEquals("192.0.2.11", property(nic, "ipaddress"));
		assertEquals(Set.of("VROPS_VCENTER_INSTANCE:" + vcId, "VROPS_VM_INSTANCE:" + vm.get("id").getAsString()), parents(nic));

		TestSupport.collect(adapter, resource);
		assertEquals(CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId(), published(adapter, "ch_hybrid|agent_id"));
		// Seven resource types each had items, so seven payloads means exactly one per type, and
		// the second cycle uploaded no inventory.
		assertEquals(7, support.payloads(UPLOAD).size(), "the inventory runs once in its hour");
	}

	/**
	 * Fails on any relationship that is not PARENT and returns sorted type:id strings, so the
	 * comparison with Set.of ignores order and duplicates.
	 */
	private static Set<String> parents(JsonObject item) {
		Set<String> parents = new TreeSet<>();
		for (JsonElement each : item.getAsJsonArray("relationships")) {
			assertEquals("PARENT", each.getAsJsonObject().get("type").getAsString());
			parents.add(each.getAsJsonObject().get("resourceType").getAsString() + ":" + each.getAsJsonObject().get("id").getAsString());
		}
		return parents;
	}
}
