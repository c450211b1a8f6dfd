/*
 * Keeps one process-wide inventory store, built when the class loads, with ResourceInput entries
 * in seven separate concurrent maps keyed by string, plus a string-to-string map,
 * CollectionMarkerEntity entries per CollectionType, a resource count and the last successful
 * collection time. Callers fetch the live maps through the getters and fill or read them directly.
 * reset empties selected maps by kind, and clearAllCache empties all the ResourceInput maps. The
 * count and the timestamp are written only under the instance lock and read through volatile
 * fields.
 */
package com.vmware.adapter.config;

import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.assets.ResourceInput;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the CHHybridCollectorsInventoryCache - Cache
 * Hybrid Collector Cache Maintained through the application life cycle
 */
public class CHHybridCollectorsInventoryCache {

	private static CHHybridCollectorsInventoryCache CH_ADAPTER_COLLECTOR_MARKER = new CHHybridCollectorsInventoryCache();

	private Map<String, ResourceInput> vcenterCache;

	private Map<String, ResourceInput> dataCenterCache;

	private Map<String, ResourceInput> clusterResourceCache;

	private Map<String, ResourceInput> hostResourceCache;

	private Map<String, ResourceInput> datastoreResourceCache;

	private Map<String, ResourceInput> serverResourceCache;

	/**
	 * Maps one string to another rather than to a ResourceInput, and neither reset nor
	 * clearAllCache empties it, so its entries stay until removed through the getter's map.
	 */
	private  Map<String,String> datacenterUUIDForVcenter;

	private  Map<String,ResourceInput> serverNetworkInterfaceCache;

	private Map<CollectionType, CollectionMarkerEntity> collectionMarkerCache;

	private volatile int noOfResources;

	private volatile long lastSuccessfulCollectionCycle;

	private CHHybridCollectorsInventoryCache() {
		vcenterCache = new ConcurrentHashMap<>();
		dataCenterCache = new ConcurrentHashMap<>();
		clusterResourceCache = new ConcurrentHashMap<>();
		hostResourceCache = new ConcurrentHashMap<>();
		datastoreResourceCache = new ConcurrentHashMap<>();
		serverResourceCache = new ConcurrentHashMap<>();
		serverNetworkInterfaceCache=  new ConcurrentHashMap<>();
		datacenterUUIDForVcenter=  new ConcurrentHashMap<>();
		collectionMarkerCache =  new ConcurrentHashMap<>();
		noOfResources = 0;
		lastSuccessfulCollectionCycle = 0L;
	}
	
	/* Singleton accessor */
	public static CHHybridCollectorsInventoryCache getInstance() {
		return CH_ADAPTER_COLLECTOR_MARKER;
	}

	/* To make thread Safe */
	public synchronized void reset(String resourceKind) {

		// Matches only the exact, case-sensitive strings below; any other kind leaves every map
		// untouched, and a null kind throws NullPointerException from the string switch.
		switch (resourceKind) {

		case "Datacenter":
			dataCenterCache.clear();
			// falls through: resetting datacenters also resets vcenters
		case "vcenter":
			vcenterCache.clear();
			break;
		default:
			break;
		}
	}

	/* To make thread Safe */
	public synchronized void incrementCollectedResourceCount() {
		// Synchronized because ++ on a volatile field is a separate read and write, so two
		// unsynchronized callers could lose a count.
		++noOfResources;
	}

	/* To make thread Safe */
	public synchronized void setLastSuccessfulCollectionCycle(Long lastSuccessfulCollectionCycle) {
		// The Long argument is unboxed, so passing null throws NullPointerException and the
		// previous time is kept.
		this.lastSuccessfulCollectionCycle = lastSuccessfulCollectionCycle;
	}

	public synchronized void decrementNoOfResources(int count) {
		// Clamps at zero: with 2 resources and count 7 the count becomes 0; with count 1 it
		// becomes 1.
		if ((noOfResources - count) >= 0)
			noOfResources -= count;
		else
			noOfResources = 0;
	}

	/**
	 * Zeroes the count and empties all seven ResourceInput maps; the string-to-string map, the
	 * collection markers and the last-cycle time are kept.
	 */
	public synchronized void clearAllCache() {
		noOfResources = 0;
		vcenterCache.clear();
		clusterResourceCache.clear();
		dataCenterCache.clear();
		datastoreResourceCache.clear();
		hostResourceCache.clear();
		serverResourceCache.clear();
		serverNetworkInterfaceCache.clear();
	}

	/* Getters */
	public Map<String, ResourceInput> getVcenterCache() {
		// Returns the shared map itself, not a copy, so entries a caller puts or removes are seen
		// by every other user of the singleton.
		return vcenterCache;
	}

	public Map<String, ResourceInput> getDataCenterCache() {
		return dataCenterCache;
	}

	public Map<String, ResourceInput> getClusterResourceCache() {
		return clusterResourceCache;
	}

	public Map<String, ResourceInput> getHostResourceCache() {
		return hostResourceCache;
	}

	public Map<String, ResourceInput> getDatastoreResourceCache() {
		return datastoreResourceCache;
	}

	public Map<String, ResourceInput> getServerResourceCache() {
		return serverResourceCache;
	}

	public Map<String, String> getDatacenterUUIDForVcenter() {
		return datacenterUUIDForVcenter;
	}

	public Map<String, ResourceInput> getServerNetworkInterfaceCache() {
		return serverNetworkInterfaceCache;
	}

	public Map<CollectionType, CollectionMarkerEntity> getCollectionMarkerCache() {
		return collectionMarkerCache;
	}

	public int getNoOfResources() {
		// Read without the lock; the volatile field still yields the value last written by a
		// synchronized update.
		return noOfResources;
	}

	public long getLastSuccessfulCollectionCycle() {
		return lastSuccessfulCollectionCycle;
	}

}
