package com.vmware.adapter.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

@Data
public class CollectorResponse {

    // Holds the data collection status for each collection type.
    private Map<CollectionType, DataCollectorState> collectorStatus;

    // Holds the error response
    private ErrorResponse errorResponse;

    /**
     * Private, so instances come only from newInstance with an empty map and no error.
     */
    private CollectorResponse(final Map<CollectionType, DataCollectorState> collectorStatus,
                              final ErrorResponse errorResponse) {
        this.collectorStatus = collectorStatus;
        this.errorResponse = errorResponse;
    }

    public static CollectorResponse newInstance() {
        // ConcurrentHashMap allows updates from several threads at once, and throws on null keys
        // or values.
        return new CollectorResponse(new ConcurrentHashMap<>(), null);
    }

    /**
     * Gets the data collection status for each data collection type.
     *
     * @return {@link CollectionType} to {@link DataCollectorState} mapping.
     */
    public Map<CollectionType, DataCollectorState> getCollectorStatus() {
        // Returns the live map itself, so writes through it change this response.
        return collectorStatus;
    }

    /**
     * Gets a common error response.
     *
     * @return An error response.
     */
    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

}
