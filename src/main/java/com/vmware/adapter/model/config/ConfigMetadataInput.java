/*
 * Metadata bean for one pushed config payload, giving its config type, collection time, vCenter,
 * resource type and position among several payloads.
 */
package com.vmware.adapter.model.config;

import com.vmware.adapter.model.ResourceType;
import lombok.Data;

@Data
public class ConfigMetadataInput {
  /**
   * Defines the ML config purpose/intent.
   */
  private ConfigType configType;

  /**
   * Payload details
   */
  private String collectedAt; // timestamp
  private String vCenterId;
  private int payloadIndex;
  private boolean hasMorePayloads;
  private int noOfPayloads;
  private ResourceType resourceType;
}
