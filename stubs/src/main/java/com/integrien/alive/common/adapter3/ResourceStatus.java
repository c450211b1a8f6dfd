// Stand-in for the host SDK's resource status handed to onConfigure; the adapter does not read it.
package com.integrien.alive.common.adapter3;

public class ResourceStatus {
}
