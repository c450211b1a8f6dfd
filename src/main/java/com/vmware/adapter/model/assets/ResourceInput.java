/*
 * Describes one uploaded resource by id, type, created and updated strings, and three lists. The
 * lists start empty, so callers can add to them without a null check.
 */
package com.vmware.adapter.model.assets;

import com.vmware.adapter.model.ResourceType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ResourceInput {
    private String id;
    private ResourceType type;
    private String created;
    private String updated;
    private List<ResourcePropertyInput> properties = new ArrayList<>();
    private List<ResourceTagInput> tags = new ArrayList<>();
    private List<RelationshipInput> relationships = new ArrayList<>();
}
