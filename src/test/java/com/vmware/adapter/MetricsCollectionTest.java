package com.vmware.adapter;

import static com.vmware.adapter.TestSupport.API_KEY;
import static com.vmware.adapter.TestSupport.INSTANCE_ID;
import static com.vmware.adapter.TestSupport.published;
import static com.vmware.adapter.TestSupport.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cycle after the first inventory, in the hour of the cost, usage-stats and cost-driver collections,
 * over the example inventory with a vCenter that has no cloud type first and a datastore without a
 * free-space point.
 */
class MetricsCollectionTest {

	/**
	 * Resource ids from the stub fixture: the datacenter that the cost-driver test confirms is
	 * DC-East, and the VM whose cost and stats are checked.
	 */
	private static final String DC_EAST = "b3cb5021-11d6-5082-89f7-3ad64a9c3701";
	private static final String APP_01 = "1fc8c297-9ab8-5fb6-bba0-33275464f85e";

	private static TestSupport support;
	private static CloudHealthHybridAdapter adapter;

	@BeforeAll
	static void collectTwoCycles() throws Exception {
		// currentHour waits out the last 90 seconds of an hour, so both collects below stay inside
		// the hour the schedules name.
		String hour = String.valueOf(TestSupport.currentHour());
		support = new TestSupport(Map.of("metrics.cost.data.collection.schedule.interval", hour,
				"metrics.stats.data.collection.schedule.interval", hour,
				"config.data.collection.schedule.interval", hour)).startBackend();
		JsonObject fixture = JsonParser.parseString(Files.readString(Paths.get("stubs/data/inventory.json"))).getAsJsonObject();
		String noCloudType = "5a0c1e2d-3f4b-4c5d-8e9f-0a1b2c3d4e5f";
		JsonArray resources = new JsonArray();
		// The added vCenter goes first in the new resource list, ahead of the fixture's own
		// resources, and its identifiers hold only VCURL.
		resources.add(JsonParser.parseString("{\"id\":\"" + noCloudType + "\",\"name\":\"vc03\",\"adapterKind\":\"VMWARE\","
				+ "\"kind\":\"VMwareAdapter Instance\",\"identifiers\":{\"VCURL\":\"vc03.lab.example\"},\"states\":{\"" + noCloudType + "\":\"STARTED\"}}"));
		for (JsonElement each : fixture.getAsJsonArray("resources")) {
			if (each.getAsJsonObject().get("name").getAsString().equals("datastore-2")) {
				// An empty timestamps array and empty AVG values make the free-space stat present
				// but pointless; the cost cycle must still complete.
				each.getAsJsonObject().getAsJsonObject("stats").add("diskspace|freespace",
						JsonParser.parseString("{\"timestamps\":[],\"values\":{\"AVG\":[]}}"));
			}
			resources.add(each);
		}
		fixture.add("resources", resources);
		// The altered fixture is written into this test's own temp dir and handed on through the
		// suiteapi.fixture system property, which the teardown clears so that other classes see
		// the plain fixture.
		Path file = Files.writeString(support.dir.resolve("inventory.json"), fixture.toString());
		System.setProperty("suiteapi.fixture", file.toString());
		ResourceConfig resource = TestSupport.instanceResource(API_KEY);
		adapter = TestSupport.adapterFor(resource, INSTANCE_ID);
		adapter.onConfigure(new ResourceStatus(), resource);
		TestSupport.collect(adapter, resource);
		TestSupport.collect(adapter, resource);
	}

	@AfterAll
	static void stopBackend() {
		support.backend.stop();
		System.clearProperty("suiteapi.fixture");
	}

	/** Items of the metric payloads of one collection type, by resource type then resource id. */
	private static Map<String, Map<String, JsonObject>> metrics(String collectionType) throws Exception {
		Map<String, Map<String, JsonObject>> byType = new HashMap<>();
		for (JsonObject payload : support.payloads("ingestVropsMetrics")) {
			JsonObject metadata = payload.getAsJsonObject("metadata");
			if (metadata.get("collectionType").getAsString().equals(collectionType)) {
				Map<String, JsonObject> items = byType.computeIfAbsent(metadata.get("resourceType").getAsString(), k -> new HashMap<>());
				// Items are keyed by resourceId, so when several payloads of a type carry the same
				// resource, the last one wins.
				payload.getAsJsonArray("data").forEach(each -> items.put(each.getAsJsonObject().get("resourceId").getAsString(), each.getAsJsonObject()));
			}
		}
		return byType;
	}

	@Test
	void costCycleUploadsFiveCostPayloadsWithTheDailyCostOfTheMonth() throws Exception {
		Map<String, Map<String, JsonObject>> costs = metrics("COSTS");
		// Exactly five resource types got cost payloads; sorting makes the check independent of
		// HashMap order.
		assertEquals(List.of("VROPS_CLUSTER_INSTANCE", "VROPS_DATASTORE_INSTANCE", "VROPS_DATA_CENTER_INSTANCE",
				"VROPS_HOST_INSTANCE", "VROPS_VM_INSTANCE"), costs.keySet().stream().sorted().collect(Collectors.toList()));
		JsonObject datacenter = costs.get("VROPS_DATA_CENTER_INSTANCE").get(DC_EAST);
		// The last point, of 1 December: 3100 over the 31 days of December.
		assertEquals(List.of("1764590400000"), List.of(datacenter.getAsJsonArray("timestamps").get(0).getAsString()));
		assertEquals(List.of(3100.0), stat(datacenter, "totalCost"));
		assertEquals(List.of(100.0), stat(datacenter, "dailyTotalCost"));
		JsonObject vm = costs.get("VROPS_VM_INSTANCE").get(APP_01);
		assertEquals(List.of(310.0), stat(vm, "totalCost"));
		// For app-01, 310 / 31 = 10, and on the first day of the month the month-to-date cost is
		// that one day's 10.
		assertEquals(List.of(10.0), stat(vm, "mtdTotalCost"));
		// Two hosts got costs, one map entry each, keyed by resource id.
		assertEquals(2, costs.get("VROPS_HOST_INSTANCE").size());
		assertEquals("COMPLETED", published(adapter, "ch_hybrid_collection|costSuccess"));
		assertEquals(0, CHHybridCollectorsMetricsCache.getInstance().getNoOfResources(), "every counted resource is uncounted after its upload");
		assertNotNull(published(adapter, "ch_hybrid|last_successful_metric_cost_cycle"));
	}

	@Test
	void statsCycleUploadsTheVmStatsPerRollUp() throws Exception {
		Map<String, Map<String, JsonObject>> stats = metrics("SERVER_USAGE_STATS");
		// Usage stats go up for VMs alone; List.copyOf of a one-key set has a fixed order.
		assertEquals(List.of("VROPS_VM_INSTANCE"), List.copyOf(stats.keySet()));
		JsonObject vm = stats.get("VROPS_VM_INSTANCE").get(APP_01);
		// Each stat holds a single value, so one point was uploaded for app-01 in this cycle.
		assertEquals(List.of(25.0), stat(vm, "avgCpuPct"));
		assertEquals(List.of(70.0), stat(vm, "maxCpuPct"));
		assertEquals(List.of(3.0), stat(vm, "minCpuPct"));
		assertEquals(List.of(4200.0), stat(vm, "avgMemUsed"));
		assertEquals(List.of(6100.0), stat(vm, "maxMemUsed"));
		assertEquals(List.of(1100.0), stat(vm, "minMemUsed"));
		assertEquals(List.of(8388608.0), stat(vm, "memTotalCapacity"));
		assertNotNull(published(adapter, "ch_hybrid|last_successful_metric_stats_cycle"));
	}

	@Test
	void costDriverCycleUploadsTheNineCostDriversOfEachDatacenter() throws Exception {
		List<JsonObject> datacenters = support.items("ingestVropsConfigs", "VROPS_DATA_CENTER_INSTANCE");
		// Config payloads hold one item per datacenter, two in this fixture, each found by its
		// resourceID.
		assertEquals(2, datacenters.size());
		JsonObject east = datacenters.stream().filter(each -> each.get("resourceID").getAsString().equals(DC_EAST)).findFirst().get();
		assertEquals("DC-East", east.get("datacenterName").getAsString());
		assertEquals("vc01-private", east.get("vCenterName").getAsString());
		Map<String, String> drivers = new HashMap<>();
		// Driver values are compared as strings, so they must keep the decimal form the adapter
		// writes, such as 400.0.
		for (JsonElement each : east.getAsJsonArray("costDriverTypes")) {
			drivers.put(each.getAsJsonObject().get("type").getAsString(), each.getAsJsonObject().get("value").getAsString());
		}
		// All nine driver types must be present; a missing or an extra type makes the maps
		// unequal.
		assertEquals(Map.of("STORAGE", "400.0", "FACILITY", "250.0", "LABOR", "300.0", "SERVERHARDWARE", "900.0",
				"SERVERHARDWARE_HCI", "120.0", "LICENSE", "500.0", "MAINTENANCE", "80.0", "NETWORK", "60.0",
				"ADDITIONALCOST", "75.0"), drivers);
		assertNotNull(published(adapter, "ch_hybrid|last_successful_config_cycle"));
	}
}
