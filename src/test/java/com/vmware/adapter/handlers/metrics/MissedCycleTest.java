/*
 * Tests where a metrics collection starts after missed cycles. executor builds a fresh TestSupport
 * from properties, loads the configuration, sets the instance id and makes a MetricsExecutor on
 * the settings singleton. The first test writes the last successful cycle into the metrics cache
 * and expects 0 for one day, the last success itself within the cap, and about now minus the cap
 * beyond it. The second test leaves no last success and points the backend at a fixture whose
 * stats marker stat lies three days back. After each test the fixture property is cleared so other
 * tests get the default.
 */
package com.vmware.adapter.handlers.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.adapter.TestSupport;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.util.CHAdapterSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The start time of a metrics collection after missed days, and its cap.
 */
class MissedCycleTest {

	/**
	 * 24 × 3,600,000 = 86,400,000 milliseconds.
	 */
	private static final long DAY = 24 * 3_600_000L;

	@AfterEach
	void defaultFixture() {
		System.clearProperty("suiteapi.fixture");
	}

	private MetricsExecutor executor(Map<String, String> conf) throws Exception {
		new TestSupport(conf);
		CHAdapterConfigLoader.getInstance().loadConfigProperties();
		// The fixture in the second test gives its resource this same id.
		CHAdapterSettings.getCHAdapterSettingInstance().setVropsInstanceID(TestSupport.INSTANCE_ID);
		return new MetricsExecutor(CHAdapterSettings.getCHAdapterSettingInstance());
	}

	@Test
	void missedDaysStartFromTheLastSuccessUpToTheCap() throws Exception {
		// Stats are capped at 5 days by this property; the cost cap of 7 days expected below comes
		// from the configuration with no cost property given.
		MetricsExecutor executor = executor(Map.of("metrics.data.collection.missed.interval.usage", "5"));
		long now = System.currentTimeMillis();
		CHHybridCollectorsMetricsCache cache = CHHybridCollectorsMetricsCache.getInstance();

		cache.setLastSuccessfulCostCollectionCycle(now - DAY);
		// A success one day ago leaves no whole day missed, so 0 means no catch-up.
		assertEquals(0, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION), "yesterday missed nothing");
		cache.setLastSuccessfulCostCollectionCycle(now - 3 * DAY);
		assertEquals(now - 3 * DAY, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION));
		cache.setLastSuccessfulCostCollectionCycle(now - 10 * DAY);
		// Ten days back exceeds the 7-day cap, so the start is about now minus 7 days; the
		// executor reads its own clock later, hence the loose check.
		assertAbout(now - 7 * DAY, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION));
		cache.setLastSuccessfulStatCollectionCycle(now - 6 * DAY);
		// Six days back exceeds the 5-day usage cap: about now minus 5 days.
		assertAbout(now - 5 * DAY, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_STATS_COLLECTION));
	}

	@Test
	void withoutALastSuccessTheHostsLatestMarkerStatIsUsed() throws Exception {
		long threeDaysAgo = System.currentTimeMillis() - 3 * DAY;
		Path fixture = Files.createTempFile("fixture", ".json");
		// Timestamps 1 and threeDaysAgo: the later one is expected back, and the values are zeros,
		// so only the timestamp counts.
		Files.writeString(fixture, "{\"releaseName\":\"8.6.0\",\"resources\":[{\"id\":\"" + TestSupport.INSTANCE_ID
				+ "\",\"name\":\"adapter\",\"adapterKind\":\"CloudHealthHybridAdapter\",\"kind\":\"CloudHealthHybridAdapter Instance\","
				+ "\"identifiers\":{},\"states\":{},\"stats\":{\"ch_hybrid_collection|statsSuccess\":{\"timestamps\":[1,"
				+ threeDaysAgo + "],\"values\":{\"AVG\":[0,0]}}}}]}");
		System.setProperty("suiteapi.fixture", fixture.toString());
		MetricsExecutor executor = executor(Map.of());
		assertEquals(threeDaysAgo, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_STATS_COLLECTION));
		// The fixture has only the stats marker stat, so cost finds nothing and gives 0.
		assertEquals(0, executor.getStartTimeForMissedCollectionCycle(CollectionType.METRICS_COST_COLLECTION), "no cost marker stat");
	}

	private static void assertAbout(long expected, long actual) {
		// One minute of tolerance, 60,000 ms.
		assertTrue(Math.abs(expected - actual) < 60_000, "expected about " + expected + " but was " + actual);
	}
}
