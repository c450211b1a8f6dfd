package com.vmware.adapter;

import static com.vmware.adapter.TestSupport.API_KEY;
import static com.vmware.adapter.TestSupport.INSTANCE_ID;
import static com.vmware.adapter.TestSupport.published;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.util.CommonConstants.ResourceStatusEnum;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Collection cycles that cannot upload, and registration that is retried in onCollect.
 */
class CollectionFailureTest {

	private TestSupport support;

	@AfterEach
	void stopBackend() {
		support.backend.stop();
	}

	@Test
	void aRefusedUploadMarksTheCollectionFailedAndTheResourceInError() throws Exception {
		support = new TestSupport(Map.of()).startBackend();
		ResourceConfig resource = TestSupport.instanceResource(API_KEY);
		MetricKey agentKey = new MetricKey(true, new String[] {"ch_hybrid", "agent_id"});
		// An agent id the backend has no record of makes configure update rather than register, so
		// the later inventory upload is refused.
		resource.getPropertyData().put(agentKey, new MetricData(agentKey, 1L, "agent-the-backend-never-registered"));
		CloudHealthHybridAdapter adapter = TestSupport.adapterFor(resource, INSTANCE_ID);
		adapter.onConfigure(new ResourceStatus(), resource);
		TestSupport.collect(adapter, resource);

		// A refused upload must leave no trace of success: the marker, the published attributes,
		// the resource status and the first-time flag all say failure.
		assertEquals("FAILED", CHHybridCollectorsInventoryCache.getInstance().getCollectionMarkerCache()
				.get(CollectionType.INVENTORY_COLLECTION).getCollectionStatus());
		assertEquals("FAILED", published(adapter, "ch_hybrid_collection|inventoryFailed"));
		assertNull(published(adapter, "ch_hybrid|last_successful_inventory_cycle"));
		assertEquals(ResourceStatusEnum.RESOURCE_STATUS_ERROR, adapter.getResourceStatus());
		assertFalse(CHAdapterSettings.getCHAdapterSettingInstance().isFirstTimeCollectionCompleted());
	}

	@Test
	void registrationThatFailedInConfigureIsRetriedInCollect() throws Exception {
		// No backend yet: TestSupport picked a free port and pointed the endpoint at it, but
		// nothing listens there, so registration in configure fails.
		support = new TestSupport(Map.of());
		ResourceConfig resource = TestSupport.instanceResource(API_KEY);
		CloudHealthHybridAdapter adapter = TestSupport.adapterFor(resource, INSTANCE_ID);
		adapter.onConfigure(new ResourceStatus(), resource);
		assertNull(CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId());
		assertEquals(ResourceStatusEnum.RESOURCE_STATUS_ERROR, adapter.getResourceStatus());

		// Starting the backend on the same port that the conf names lets the next onCollect retry
		// registration and then upload the inventory.
		support.startBackend();
		TestSupport.collect(adapter, resource);
		assertNotNull(CHAdapterSettings.getCHAdapterSettingInstance().getChAgentId());
		assertEquals("COMPLETED", published(adapter, "ch_hybrid_collection|inventorySuccess"));
		assertEquals(ResourceStatusEnum.RESOURCE_STATUS_DATA_RECEIVING, adapter.getResourceStatus());
	}
}
