/*
 * Keeps one process-wide metrics store, built when the class loads, with MetricInput maps keyed by
 * string, a string-to-Long map, server entries split into separate stat and cost maps, separate
 * cost and stat marker maps per CollectionType, a resource count and separate last-success times
 * for cost and stat collection. Cost and stat data are cleared independently: clearAllCacheForCost
 * empties the cost-side maps and clearAllCacheForStat only the server stat map. Getters return the
 * live concurrent maps for direct use, while the count and times change only through synchronized
 * methods.
 */
package com.vmware.adapter.config;

import com.vmware.adapter.model.CollectionMarkerEntity;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.metrics.MetricInput;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the CHHybridCollectorsMetricsCache - Cache
 * Metrics Collector Cache Maintained through the application life cycle
 */
public class CHHybridCollectorsMetricsCache {

	private static CHHybridCollectorsMetricsCache CH_ADAPTER_COLLECTOR_MARKER = new CHHybridCollectorsMetricsCache();

	private Map<String, MetricInput> vcenterCache;

	private Map<String, MetricInput> dataCenterCache;

	private Map<String, MetricInput> clusterResourceCache;

	private Map<String, MetricInput> hostResourceCache;

	private Map<String, MetricInput> datastoreResourceCache;

	/**
	 * Holds Long values by string key and is emptied by neither clear method.
	 */
	private Map<String, Long> collectorMarkersCache;

	/**
	 * Server metrics are kept in two maps, one per collection kind, so clearing cost data leaves
	 * stat data intact and the reverse.
	 */
	private Map<String, MetricInput> serverResourceCacheForStat;

	private Map<String, MetricInput> serverResourceCacheForCost;
	
	/**
	 * Emptied by neither clear method, so its entries remain until removed through the getter's
	 * map.
	 */
	private Map<String, MetricInput> serverNetworkInterfaceCache;

	/**
	 * Cost and stat runs keep their own markers per CollectionType, and neither marker map is
	 * emptied by the clear methods.
	 */
	private Map<CollectionType, CollectionMarkerEntity> collectionCostMarkerCache;

	private Map<CollectionType, CollectionMarkerEntity> collectionStatsMarkerCache;

	private volatile int noOfResources;

	/**
	 * Stays 0 until the first successful cycle is recorded; the cost and stat times move
	 * independently of each other.
	 */
	private volatile long lastSuccessfulCostCollectionCycle;

	private volatile long lastSuccessfulStatCollectionCycle;

	private CHHybridCollectorsMetricsCache() {
		vcenterCache = new ConcurrentHashMap<>();
		dataCenterCache = new ConcurrentHashMap<>();
		clusterResourceCache = new ConcurrentHashMap<>();
		hostResourceCache = new ConcurrentHashMap<>();
		datastoreResourceCache = new ConcurrentHashMap<>();
		collectorMarkersCache = new ConcurrentHashMap<>();
		serverResourceCacheForStat = new ConcurrentHashMap<>();
		serverResourceCacheForCost = new ConcurrentHashMap<>();
		collectionCostMarkerCache = new ConcurrentHashMap<>();
		collectionStatsMarkerCache = new ConcurrentHashMap<>();
		serverNetworkInterfaceCache=  new ConcurrentHashMap<>();
		noOfResources = 0;
		lastSuccessfulCostCollectionCycle = 0L;
		lastSuccessfulStatCollectionCycle = 0L;
	}
	
	/* Singleton accessor */
	public static CHHybridCollectorsMetricsCache getInstance() {
		return CH_ADAPTER_COLLECTOR_MARKER;
	}

	/* Method to increment the NumberOfMetricsCollected  */
	public synchronized void incrementCollectedResourceCount() {
		// Synchronized because ++ on a volatile int is not atomic, so concurrent unsynchronized
		// increments could drop counts.
		++noOfResources;
	}

	/* Method to decrement the NumberOfMetricsCollected */
	public synchronized void decrementNoOfResources(int count) {
		// Clamps at zero: 4 resources minus count 6 gives 0, while 4 minus 3 gives 1.
		if ((noOfResources - count) >= 0)
			noOfResources -= count;
		else
			noOfResources = 0;
	}

	/* To make thread Safe */
	public synchronized void clearAllCacheForCost() {
		// Clears the five MetricInput maps keyed by level and the server cost map; the count, the
		// network-interface map, the string-to-Long map and both marker maps are left unchanged.
		vcenterCache.clear();
		clusterResourceCache.clear();
		dataCenterCache.clear();
		datastoreResourceCache.clear();
		hostResourceCache.clear();
		serverResourceCacheForCost.clear();
	}
	
	/* To make thread Safe */
	public synchronized void clearAllCacheForStat() {
		// Empties only the server stat map and, like clearAllCacheForCost, leaves the resource
		// count as it is.
		serverResourceCacheForStat.clear();
	}

	/* To make thread Safe */
	public synchronized void setLastSuccessfulCostCollectionCycle(Long lastSuccessfulCostCollectionCycle) {
		// The Long parameter is unboxed into the volatile long, so a null argument throws
		// NullPointerException and the old time stays.
		this.lastSuccessfulCostCollectionCycle = lastSuccessfulCostCollectionCycle;
	}

	/* To make thread Safe */
	public synchronized void setLastSuccessfulStatCollectionCycle(Long lastSuccessfulStatCollectionCycle) {
		this.lastSuccessfulStatCollectionCycle = lastSuccessfulStatCollectionCycle;
	}

	/* Getters */
	public Map<String, MetricInput> getVcenterCache() {
		return vcenterCache;
	}

	public Map<String, MetricInput> getDataCenterCache() {
		return dataCenterCache;
	}

	public Map<String, MetricInput> getClusterResourceCache() {
		return clusterResourceCache;
	}

	public Map<String, MetricInput> getHostResourceCache() {
		return hostResourceCache;
	}

	public Map<String, MetricInput> getDatastoreResourceCache() {
		return datastoreResourceCache;
	}

	public Map<String, Long> getCollectorMarkersCache() {
		return collectorMarkersCache;
	}

	public Map<String, MetricInput> getServerResourceCacheForStat() {
		// Returns the live shared map, so entries written through it are visible to every holder
		// of the singleton.
		return serverResourceCacheForStat;
	}

	public Map<String, MetricInput> getServerResourceCacheForCost() {
		return serverResourceCacheForCost;
	}

	public Map<String, MetricInput> getServerNetworkInterfaceCache() {
		return serverNetworkInterfaceCache;
	}

	public Map<CollectionType, CollectionMarkerEntity> getCollectionCostMarkerCache() {
		return collectionCostMarkerCache;
	}

	public Map<CollectionType, CollectionMarkerEntity> getCollectionStatsMarkerCache() {
		return collectionStatsMarkerCache;
	}

	public int getNoOfResources() {
		return noOfResources;
	}

	public long getLastSuccessfulCostCollectionCycle() {
		return lastSuccessfulCostCollectionCycle;
	}

	public long getLastSuccessfulStatCollectionCycle() {
		return lastSuccessfulStatCollectionCycle;
	}


}
