package com.vmware.adapter.model;

import com.google.gson.JsonObject;

import lombok.Data;

/**
 * Body of a GraphQL call to the CH backend
 */
@Data
public class GraphQLRequest {
    private String query;
    private String operationName;
    private JsonObject variables;
}
