package com.vmware.adapter.model.metrics;

/**
 * name() and valueOf() use these exact constant names, so renaming changes their text.
 */
public enum MetricCollectionType {
  /**
   * Use this when pushing cost information
   */
  COSTS,

  /**
   * Use this when pushing server absolutes data, for example:
   *   CPU socket usage,
   *   Memory usage,
   *   Amount of storage used,
   *   etc.,
   *   etc...
   */
  SERVER_USAGE_STATS
}
