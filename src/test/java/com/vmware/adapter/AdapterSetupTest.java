package com.vmware.adapter;

import static com.vmware.adapter.TestSupport.API_KEY;
import static com.vmware.adapter.TestSupport.INSTANCE_ID;
import static com.vmware.adapter.TestSupport.adapterFor;
import static com.vmware.adapter.TestSupport.instanceResource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.util.CommonConstants.ResourceStatusEnum;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The host's calls before collection: describe, connection test, configure, discover.
 */
class AdapterSetupTest {

	private TestSupport support;

	/**
	 * Describe and discover never start the backend, so backend stays null there and must not be
	 * stopped.
	 */
	@AfterEach
	void stopBackend() {
		if (support.backend != null) {
			support.backend.stop();
		}
	}

	@Test
	void describeIsReadFromTheConfFolder() throws Exception {
		// Only the describe.xml copied into the conf folder is needed, so no backend is started.
		support = new TestSupport(Map.of());
		AdapterDescribe describe = adapterFor(instanceResource(API_KEY), INSTANCE_ID).onDescribe();
		assertEquals("CloudHealthHybridAdapter", describe.getAdapterKindKey());
		assertTrue(describe.getKeys("ResourceIdentifier").contains("ch.endpoint.uri"));
		assertTrue(describe.getKeys("ResourceAttribute").contains("ch_hybrid|agent_id"));
	}

	@Test
	void connectionTestAcceptsTheKnownApiKeyOnly() throws Exception {
		support = new TestSupport(Map.of()).startBackend();
		ResourceConfig resource = instanceResource(API_KEY);
		// API_KEY is the one key the backend accepts, so the test passes; the TestParam here
		// carries the config of a second adapter built from the same resource.
		assertTrue(adapterFor(resource, INSTANCE_ID).onTest(new TestParam(adapterFor(resource, INSTANCE_ID).getAdapterConfig())));

		ResourceConfig wrongKey = instanceResource("another-key");
		CloudHealthHybridAdapter adapter = adapterFor(wrongKey, INSTANCE_ID);
		TestParam param = new TestParam(adapter.getAdapterConfig());
		// A key the backend does not know fails the test, leaves the localized message on the
		// param and marks the adapter's collector as down.
		assertFalse(adapter.onTest(param));
		assertEquals("Invalid api key, Please check the api key and try again!", param.getLocalizedMsg().toString());
		assertEquals(ResourceStatusEnum.RESOURCE_STATUS_COLLECTOR_DOWN, adapter.getResourceStatus());
	}

	@Test
	void configureRegistersUpdatesAHeldAgentAndReusesAKnownInstancesId() throws Exception {
		support = new TestSupport(Map.of()).startBackend();
		ResourceConfig resource = instanceResource(API_KEY);
		CloudHealthHybridAdapter adapter = adapterFor(resource, INSTANCE_ID);
		adapter.onConfigure(new ResourceStatus(), resource);
		// The first configure of a new instance registers it, and the new agent id lands in the
		// settings singleton.
		String agentId = CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId();
		assertNotNull(agentId);
		assertEquals(ResourceStatusEnum.RESOURCE_STATUS_NONE, adapter.getResourceStatus());

		// Another instance that holds the agent_id property updates that agent instead of registering.
		String otherInstance = "0b9c2f4e-1111-4d3c-8e2a-6f5e4d3c2b1a";
		// Resetting the singletons drops the held agent id, as a fresh start of the host would;
		// the running backend keeps its registrations across the reset.
		TestSupport.resetSingletons();
		ResourceConfig holder = instanceResource(API_KEY);
		MetricKey agentKey = new MetricKey(true, new String[] {"ch_hybrid", "agent_id"});
		// Putting the agent id into the instance resource's property data is how an instance that
		// already holds an agent is set up here.
		holder.getPropertyData().put(agentKey, new MetricData(agentKey, 1L, agentId));
		adapterFor(holder, otherInstance).onConfigure(new ResourceStatus(), holder);
		assertEquals(agentId, CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId());

		// The backend now knows the other instance under that agent, so registering it gives the same id.
		TestSupport.resetSingletons();
		ResourceConfig fresh = instanceResource(API_KEY);
		adapterFor(fresh, otherInstance).onConfigure(new ResourceStatus(), fresh);
		assertEquals(agentId, CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId());

		// A new instance gets a new agent.
		TestSupport.resetSingletons();
		ResourceConfig newcomer = instanceResource(API_KEY);
		adapterFor(newcomer, "7e6d5c4b-2222-4a1b-9c8d-0e1f2a3b4c5d").onConfigure(new ResourceStatus(), newcomer);
		assertNotEquals(agentId, CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId());
	}

	@Test
	void discoverReturnsTheAdapterInstanceAlone() throws Exception {
		// Discovery needs no backend, and it must hand back the very same resource object, hence
		// assertSame.
		support = new TestSupport(Map.of());
		ResourceConfig resource = instanceResource(API_KEY);
		assertSame(resource, adapterFor(resource, INSTANCE_ID).onDiscover(new DiscoveryParam(resource))
				.getAdapterInstResource());
	}
}
