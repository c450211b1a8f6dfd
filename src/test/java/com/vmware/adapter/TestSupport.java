package com.vmware.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.config.CHHybridThreadExecutorCache;
import com.vmware.adapter.handlers.CHAccessTokenHandler;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

import stubs.chbackend.CHBackendServer;

/**
 * Plays the host for the tests: an adapter home of the test's own, the CH backend stand-in on a free
 * localhost port, the adapter instance's configuration, and readers of what the backend ingested.
 */
public class TestSupport {

	/** An API key with base64 padding, which must reach the backend as a JSON string. */
	public static final String API_KEY = "dGVzdC1hcGkta2V5==";
	public static final String INSTANCE_ID = "6d1f9a3e-5b2c-4c1d-9e8f-0a1b2c3d4e5f";

	public final Path dir;
	public final int port;
	public final Path ingestFile;
	public CHBackendServer backend;

	/** Writes conf/ (the shipped files, the endpoint at the backend, and the given settings) and points the adapter home at it. */
	public TestSupport(Map<String, String> settings) throws IOException {
		resetSingletons();
		dir = Files.createTempDirectory("ch-adapter-test");
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ingestFile = dir.resolve("ingested.jsonl");
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.copy(Paths.get("conf/describe.xml"), conf.resolve("describe.xml"));
		Properties properties = new Properties();
		properties.load(Files.newBufferedReader(Paths.get("conf/config.properties")));
		properties.setProperty("ch.endpoint.uri", "http://localhost:" + port + "/graphql");
		properties.putAll(settings);
		properties.store(Files.newBufferedWriter(conf.resolve("config.properties")), null);
		System.setProperty("ch.adapter.home", dir.toString());
	}

	public TestSupport startBackend() throws IOException {
		backend = new CHBackendServer(port, Set.of(API_KEY), ingestFile);
		backend.start();
		return this;
	}

	/** The adapter instance resource as the host configures it. */
	public static ResourceConfig instanceResource(String apiKey) {
		ResourceConfig resource = new ResourceConfig(1, "CH Hybrid Adapter (test)");
		resource.getCredentials().put("ch_api_key", apiKey);
		return resource;
	}

	/** A new adapter given its configuration, as the host does before onConfigure. */
	public static CloudHealthHybridAdapter adapterFor(ResourceConfig resource, String instanceId) {
		CloudHealthHybridAdapter adapter = new CloudHealthHybridAdapter();
		adapter.setAdapterConfig(new AdapterConfig(resource, instanceId, "password"));
		return adapter;
	}

	public static void collect(CloudHealthHybridAdapter adapter, ResourceConfig resource) {
		adapter.onCollect(resource, Collections.emptyList());
	}

	/** The value last published under the attribute, or null. */
	public static String published(CloudHealthHybridAdapter adapter, String attribute) {
		String value = null;
		for (MetricData each : adapter.getPublishedData()) {
			if (each.getKey().getAttribute().equals(attribute)) {
				value = each.getStringValue();
			}
		}
		return value;
	}

	/** Every ingested payload of the operation, in order. */
	public List<JsonObject> payloads(String operation) throws IOException {
		if (!Files.exists(ingestFile)) {
			return new ArrayList<>();
		}
		return Files.readAllLines(ingestFile).stream().map(line -> JsonParser.parseString(line).getAsJsonObject())
				.filter(line -> line.get("operation").getAsString().equals(operation))
				.map(line -> line.getAsJsonObject("variables").getAsJsonObject("input"))
				.collect(Collectors.toList());
	}

	/** The data items of every payload of the operation for the resource type. */
	public List<JsonObject> items(String operation, String resourceType) throws IOException {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject payload : payloads(operation)) {
			if (payload.getAsJsonObject("metadata").get("resourceType").getAsString().equals(resourceType)) {
				payload.getAsJsonArray("data").forEach(each -> items.add(each.getAsJsonObject()));
			}
		}
		return items;
	}

	/** The inventory item whose "name" property matches. */
	public static JsonObject named(List<JsonObject> items, String name) {
		return items.stream().filter(each -> name.equals(property(each, "name"))).findFirst().orElse(null);
	}

	/** The value of an inventory item's property, or null. */
	public static String property(JsonObject item, String key) {
		for (JsonElement each : item.getAsJsonArray("properties")) {
			if (each.getAsJsonObject().get("key").getAsString().equals(key)) {
				return each.getAsJsonObject().get("value").getAsString();
			}
		}
		return null;
	}

	/** The values of a metric item's stat. */
	public static List<Double> stat(JsonObject item, String key) {
		for (JsonElement each : item.getAsJsonArray("stats")) {
			if (each.getAsJsonObject().get("statKey").getAsString().equals(key)) {
				List<Double> values = new ArrayList<>();
				each.getAsJsonObject().getAsJsonArray("statValues").forEach(v -> values.add(v.getAsDouble()));
				return values;
			}
		}
		return null;
	}

	/** The hour the next few seconds fall in; near the end of an hour it waits for the next one. */
	public static int currentHour() throws InterruptedException {
		long untilNextHour = 3_600_000 - System.currentTimeMillis() % 3_600_000;
		if (untilNextHour < 90_000) {
			Thread.sleep(untilNextHour + 1000);
		}
		return new DateTime().getHourOfDay();
	}

	/** The JVM-wide state of the adapter, back to a new start. */
	public static void resetSingletons() {
		CHAdapterSettings.adapterSettingInstance = null;
		CHAccessTokenHandler.tokenManager = null;
		CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache().clear();
		CHHybridCollectorsConfigCache.getInstance().getCollectionMarkerCache().clear();
		CHHybridCollectorsMetricsCache.getInstance().getCollectionCostMarkerCache().clear();
		CHHybridCollectorsMetricsCache.getInstance().getCollectionStatsMarkerCache().clear();
		CHHybridCollectorsMetricsCache.getInstance().setLastSuccessfulCostCollectionCycle(0L);
		CHHybridCollectorsMetricsCache.getInstance().setLastSuccessfulStatCollectionCycle(0L);
		CHHybridThreadExecutorCache.getInstance().reset();
		CHAdapterSettings.getCHAdapterSettingInstance().setAdapterLoggerFactory(new AdapterLoggerFactory());
		RestClientExecutor.setlogger(CHAdapterSettings.getCHAdapterSettingInstance());
		CHAccessTokenHandler.setLogger(CHAdapterSettings.getCHAdapterSettingInstance());
	}
}
