/*
 * Time units, from second to year, for metric collection granularity.
 */
package com.vmware.adapter.model.metrics;

public enum CollectionGranularity {
  SECOND,
  MINUTE,
  HOUR,
  DAY,
  WEEK,
  MONTH,
  YEAR,
}
