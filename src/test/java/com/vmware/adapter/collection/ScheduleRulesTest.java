/*
 * Tests when each collection type may run. configure builds a fresh TestSupport from a property
 * map, reloads the configuration and keeps the settings singleton with cost-driver collection
 * switched on. runs sets the collection start time to half past a given hour and asks a new
 * DataCollectionController about a triggerable state of one type. Tests change flags on that
 * shared singleton between calls, so each later call sees them. The last test instead fills the
 * marker caches with markers of each status and reads what DataCollectorStateHandler builds from
 * them.
 */
package com.vmware.adapter.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.vmware.adapter.TestSupport;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.util.CHAdapterSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * When each collection type runs: DataCollectionController.shouldDataCollectionRun and the states
 * DataCollectorStateHandler builds from the markers.
 */
class ScheduleRulesTest {

	/**
	 * The singleton fetched by the last configure call; the tests and runs change it in place.
	 */
	private CHAdapterSettings settings;

	/**
	 * TestSupport is built before the loader reads properties, and cost drivers are enabled after
	 * loading, so every test starts with them on unless it turns them off.
	 */
	private void configure(Map<String, String> conf) throws Exception {
		new TestSupport(conf);
		CHAdapterConfigLoader.getInstance().loadConfigProperties();
		settings = CHAdapterSettings.getCHAdapterSettingInstance();
		settings.setEnableCostDriverCollection(true);
	}

	private boolean runs(CollectionType type, int hour) {
		settings.setCollectionStartTime(new DateTime(2026, 12, 17, hour, 30).getMillis());
		return new DataCollectionController(settings).shouldDataCollectionRun(new DataCollectorState(0L, type, true, null, 0L));
	}

	@Test
	void onlyInventoryRunsUntilTheFirstCollectionCompletes() throws Exception {
		// Nothing sets the first-collection flag here, so only inventory is expected to run; the
		// other types are refused even at their own hours 16, 18 and 21.
		configure(Map.of());
		assertTrue(runs(CollectionType.INVENTORY_COLLECTION, 3));
		assertFalse(runs(CollectionType.METRICS_COST_COLLECTION, 16));
		assertFalse(runs(CollectionType.METRICS_STATS_COLLECTION, 18));
		assertFalse(runs(CollectionType.COST_DRIVER_COLLECTION, 21));
	}

	@Test
	void afterTheFirstCollectionEachTypeRunsInItsHourOnly() throws Exception {
		// With this property at 12, inventory is expected to run at hour 12 and not at hour 3.
		configure(Map.of("inventory.data.collection.schedule.interval", "12"));
		// Once the first collection is done, each type runs only in its own hour: cost at 16,
		// stats at 18, cost drivers at 21; a neighbouring hour gives false.
		settings.setFirstTimeCollectionCompleted(true);
		assertFalse(runs(CollectionType.INVENTORY_COLLECTION, 3));
		assertTrue(runs(CollectionType.INVENTORY_COLLECTION, 12));
		assertTrue(runs(CollectionType.METRICS_COST_COLLECTION, 16));
		assertFalse(runs(CollectionType.METRICS_COST_COLLECTION, 17));
		assertTrue(runs(CollectionType.METRICS_STATS_COLLECTION, 18));
		assertFalse(runs(CollectionType.METRICS_STATS_COLLECTION, 16));
		assertTrue(runs(CollectionType.COST_DRIVER_COLLECTION, 21));
		assertFalse(runs(CollectionType.COST_DRIVER_COLLECTION, 18));
		// Hour 16 is the cost hour, so the false below comes only from the state not being
		// triggerable.
		settings.setCollectionStartTime(new DateTime(2026, 12, 17, 16, 0).getMillis());
		assertFalse(new DataCollectionController(settings).shouldDataCollectionRun(
				new DataCollectorState(0L, CollectionType.METRICS_COST_COLLECTION, false, null, 0L)), "a skipped state never runs");
	}

	@Test
	void usageAndCostDriversRunOnlyWhenEnabled() throws Exception {
		// Both switches off: usage stats and cost drivers stay off even in their own hours.
		configure(Map.of("metrics.data.collection.enable.usage", "false", "config.data.collection.enable.costdriver", "false"));
		settings.setFirstTimeCollectionCompleted(true);
		assertFalse(runs(CollectionType.METRICS_STATS_COLLECTION, 18));
		assertFalse(runs(CollectionType.COST_DRIVER_COLLECTION, 21));

		configure(Map.of());
		settings.setFirstTimeCollectionCompleted(true);
		// A fresh default configuration turns collection back on; clearing only the settings flag
		// must still keep cost drivers off.
		settings.setEnableCostDriverCollection(false);
		assertFalse(runs(CollectionType.COST_DRIVER_COLLECTION, 21), "the release is below 8.4.0");
	}

	@Test
	void costDriversAreEnabledFromRelease840On() throws Exception {
		// Read relative to the working directory, once, and rewritten for each release below.
		String inventory = Files.readString(Paths.get("stubs/data/inventory.json"));
		for (Map.Entry<String, Boolean> release : Map.of("8.3.9", false, "8.4", true, "8.10.0", true).entrySet()) {
			Path fixture = Files.createTempFile("fixture", ".json");
			// Precondition: the fixture holds the release as exactly this text, so the replace
			// swaps in the release under test.
			Files.writeString(fixture, inventory.replace("\"releaseName\": \"8.6.0\"", "\"releaseName\": \"" + release.getKey() + "\""));
			// Set before configure and onConfigure so both see this fixture.
			System.setProperty("suiteapi.fixture", fixture.toString());
			configure(Map.of());
			// Cleared so only onConfigure can set it back. 8.3.9 must give false while 8.4 and
			// 8.10.0 give true, so the release is compared part by part as numbers; as text,
			// "8.10.0" would sort below "8.4".
			settings.setEnableCostDriverCollection(false);
			ResourceConfig resource = TestSupport.instanceResource(TestSupport.API_KEY);
			TestSupport.adapterFor(resource, TestSupport.INSTANCE_ID).onConfigure(new ResourceStatus(), resource);
			assertEquals(release.getValue(), settings.isEnableCostDriverCollection(), release.getKey());
		}
		// Cleared so later tests read the default fixture.
		System.clearProperty("suiteapi.fixture");
	}

	@Test
	void aRunningCollectionOrOneThatEndedWithinTheHourIsSkipped() throws Exception {
		configure(Map.of());
		DataCollectorStateHandler handler = new DataCollectorStateHandler(settings);
		// Pairs each type with the marker cache the handler is expected to read for it; the
		// inventory and cost-driver caches are keyed by type like the others.
		Map<CollectionType, Map<CollectionType, CollectionMarkerEntity>> markers = Map.of(
				CollectionType.INVENTORY_COLLECTION, CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache(),
				CollectionType.METRICS_COST_COLLECTION, CHHybridCollectorsMetricsCache.getInstance().getCollectionCostMarkerCache(),
				CollectionType.METRICS_STATS_COLLECTION, CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache(),
				CollectionType.COST_DRIVER_COLLECTION, CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache());
		for (CollectionType type : CollectionType.values()) {
			// With no marker, every type is triggerable and reports end time 0.
			DataCollectorState never = handler.getDataCollectionConfig(type);
			assertTrue(never.isTriggerNextCollection());
			assertEquals(0L, never.getEndTime());

			// Each put replaces the previous marker for the same key, so the three cases run in
			// turn on one entry.
			markers.get(type).put(type, marker("RUNNING", null));
			assertFalse(handler.getDataCollectionConfig(type).isTriggerNextCollection(), type + " still running");
			// A run that ended just now blocks the next one.
			markers.get(type).put(type, marker("COMPLETED", System.currentTimeMillis()));
			assertFalse(handler.getDataCollectionConfig(type).isTriggerNextCollection(), type + " just ended");
			// Ended 90 minutes ago, past the hour, so it is triggered again even though it failed.
			markers.get(type).put(type, marker("FAILED", System.currentTimeMillis() - 90 * 60_000L));
			assertTrue(handler.getDataCollectionConfig(type).isTriggerNextCollection(), type + " ended 90 minutes ago");
		}
	}

	/**
	 * Only status and end time are set; running markers pass a null end time.
	 */
	private static CollectionMarkerEntity marker(String status, Long endTime) {
		CollectionMarkerEntity marker = new CollectionMarkerEntity();
		marker.setCollectionStatus(status);
		marker.setEndTime(endTime);
		return marker;
	}
}
