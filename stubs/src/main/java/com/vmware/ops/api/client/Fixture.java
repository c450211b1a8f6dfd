// Part of the suite API stand-in: the fixture inventory as read from its JSON file.
package com.vmware.ops.api.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class Fixture {

    public String releaseName;
    public Double additionalCost;
    public List<Entry> resources;

    public static class Entry {
        public String id;
        public String name;
        public String adapterKind;
        public String kind;
        public String description;
        public String parent;
        public long created;
        public Map<String, String> identifiers;
        /** Resource state per adapter instance id. */
        public Map<String, String> states;
        public Map<String, String> properties;
        public Map<String, Series> stats;
        /** Cost driver totals of a datacenter, by cost driver name. */
        public Map<String, Double> costDrivers;
    }

    /** One stat key's points: the timestamps, and the values per roll-up type. */
    public static class Series {
        public long[] timestamps;
        public Map<String, double[]> values;
    }

    public Entry find(String id) {
        return resources.stream().filter(each -> each.id.equals(id)).findFirst().orElse(null);
    }

    static Fixture load(String path) {
        try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
            return new Gson().fromJson(reader, Fixture.class);
        } catch (IOException e) {
            throw new IllegalStateException("suite API fixture not readable: " + path, e);
        }
    }
}
