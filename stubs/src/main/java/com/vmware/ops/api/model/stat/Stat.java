// Stand-in for the host's suite API client model: one stat series, the series of one resource, and the answer for several resources.
package com.vmware.ops.api.model.stat;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Stat {
    private StatKey statKey;
    private long[] timestamps;
    private double[] data;

    @Data
    @AllArgsConstructor
    public static class StatKey {
        private String key;
    }

    @Data
    @AllArgsConstructor
    public static class StatList {
        private List<Stat> statList;
    }

    @Data
    @AllArgsConstructor
    public static class ResourceStats {
        private UUID id;
        private StatList stats;
    }

    @Data
    @AllArgsConstructor
    public static class ResourcesStats {
        private List<ResourceStats> values;
    }
}
