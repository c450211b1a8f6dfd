package com.vmware.adapter.config;

import com.vmware.adapter.model.CollectionType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the CHHybridThreadExecutorCache - Cache
 * Holds the thread status per collection type for the application life cycle
 */
public class CHHybridThreadExecutorCache {

	private static CHHybridThreadExecutorCache CH_ADAPTER_COLLECTOR_MARKER = new CHHybridThreadExecutorCache();

	private Map<CollectionType, String> threadStatus;

	private CHHybridThreadExecutorCache() {
		threadStatus = new ConcurrentHashMap<>();
	}

	/* Singleton accessor */
	public static CHHybridThreadExecutorCache getInstance() {
		return CH_ADAPTER_COLLECTOR_MARKER;
	}

	/**
	 * Not synchronized. ConcurrentHashMap.clear is not atomic, so a status put while this runs may
	 * remain.
	 */
	public void reset() {
		threadStatus.clear();
	}

	/* Getters */

	public Map<CollectionType, String> getThreadStatus() {
		return threadStatus;
	}

}
