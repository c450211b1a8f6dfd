/*
 * Keeps one process-wide instance, built when the class loads, that holds ConfigInput entries by
 * string key, CollectionMarkerEntity entries by CollectionType, a running resource count and the
 * time of the last successful collection. Getters hand out the live concurrent maps, so callers
 * add and remove entries directly. The count and timestamp change only through synchronized
 * methods, and their volatile fields let the unsynchronized getters see the latest write.
 */
package com.vmware.adapter.config;

import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.config.ConfigInput;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the CHHybridCollectorsConfigCache - Cache
 * Config Collector Cache Maintained through the application life cycle
 */
public class CHHybridCollectorsConfigCache {

	private static CHHybridCollectorsConfigCache CH_ADAPTER_COLLECTOR_MARKER = new CHHybridCollectorsConfigCache();
	private Map<String, ConfigInput> dcCostDriverCache;

	private Map<CollectionType, CollectionMarkerEntity> collectionMarkerCache;

	private volatile int noOfResources;

	private volatile long lastSuccessfulCollectionCycle;

	private CHHybridCollectorsConfigCache() {
		dcCostDriverCache = new ConcurrentHashMap<>();
		collectionMarkerCache = new ConcurrentHashMap<>();
		noOfResources = 0;
		lastSuccessfulCollectionCycle = 0L;
	}
	
	/* Singleton accessor */
	public static CHHybridCollectorsConfigCache getInstance() {
		return CH_ADAPTER_COLLECTOR_MARKER;
	}

	/* To make thread Safe */
	public synchronized void incrementCollectedResourceCount() {
		++noOfResources;
	}

	/**
	 * Subtracts count but clamps at zero: with 3 resources and count 5 the result is 0, while a
	 * negative count raises the total.
	 */
	public synchronized void decrementNoOfResources(int count) {
		if ((noOfResources - count) >= 0)
			noOfResources -= count;
		else
			noOfResources = 0;
	}

	/* To make thread Safe */
	public synchronized void setLastSuccessfulCollectionCycle(Long lastSuccessfulCollectionCycle) {
		this.lastSuccessfulCollectionCycle = lastSuccessfulCollectionCycle;
	}

	/**
	 * Zeroes the count and empties only the cost-driver map; collection markers and the last-cycle
	 * time stay as they are.
	 */
	public synchronized void clearAllCache() {
		noOfResources = 0;
		dcCostDriverCache.clear();	
	}	

	/* Getters */

	public Map<String, ConfigInput> getDcCostDriverCache() {
		return dcCostDriverCache;
	}

	public Map<CollectionType, CollectionMarkerEntity> getCollectionMarkerCache() {
		return collectionMarkerCache;
	}

	public int getNoOfResources() {
		return noOfResources;
	}

	public long getLastSuccessfulCollectionCycle() {
		return lastSuccessfulCollectionCycle;
	}

}
