// Stand-in for the host SDK's resource key; the adapter only names the type.
package com.integrien.alive.common.adapter3;

public class ResourceKey {
}
