package com.vmware.adapter.model.assets;

import com.vmware.adapter.model.ResourceType;

import lombok.Data;

@Data
public class ResourceMetadataInput {

  private ResourceInput collectionRoot;

  // Payload index
  private int payloadIndex;

  // Flag to specify whether this current request is the last request or not.
  private boolean hasMorePayloads;

  // Total number of payloads
  private int noOfPayloads;

  private String collectedAt;

  /**
   * Tags the payload with one ResourceType; its getValue gives the colon-separated key.
   */
  private ResourceType resourceType;
}
