/*
 * Declares an empty public class with no fields or methods.
 */
package com.vmware.adapter.util;

public class testProxy {
}
