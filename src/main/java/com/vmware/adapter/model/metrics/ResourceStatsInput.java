/*
 * Jackson-mapped pair of a stat key and its list of values.
 */
package com.vmware.adapter.model.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@Data
public class ResourceStatsInput {

    public ResourceStatsInput() {}

    private String statKey;
    private List<Double> statValues;
}
