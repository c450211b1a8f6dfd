/*
 * Holds process-wide inventory state in static fields: a map from a type name to that type's
 * sorted attribute map, plus the current vCenter ID, name and resource count. The map's methods
 * are synchronized on the class, and the scalar fields are volatile so a value one thread sets is
 * visible to readers in other threads.
 */
package com.vmware.adapter.data;

import java.util.TreeMap;

public class InventoryCache {

    private static volatile TreeMap<String,TreeMap<String,String>> inventoryCache = new TreeMap<String,TreeMap<String,String>>();

    private static volatile String vcenterID;

    private static volatile int noOfResources;

    private static volatile String vcenterName;

    public static int getNoOfResources() {
        return noOfResources;
    }

    public static void setNoOfResources(int noOfResources) {
        InventoryCache.noOfResources = noOfResources;
    }

    public static String getVcenterName() {
        return vcenterName;
    }

    public static void setVcenterName(String vcenterName) {
        InventoryCache.vcenterName = vcenterName;
    }

    public static String getVcenterID() {
        return vcenterID;
    }

    public static void setVcenterID(String vcenterID) {
        InventoryCache.vcenterID = vcenterID;
    }

    /**
     * Method to store the attributes for a type in the Inventory cache
     * @param type
     * @param attributes
     */
    public static synchronized void setCache(String type, TreeMap<String,String> attributes) {
        // An existing entry for the same type is replaced, not merged, so the newest attribute map
        // wins.
        inventoryCache.put(type,attributes);
    }

    /**
     * Method to get the Inventory cache
     * @return
     */
    public static synchronized TreeMap<String,TreeMap<String,String>> getCache() {
        // Returns the shared map itself, so callers see later setCache and reset changes through
        // it.
        return inventoryCache;
    }

    /**
     * Method to reset the Inventory
     */
    public static synchronized void reset() {
        inventoryCache.clear();
    }
}
