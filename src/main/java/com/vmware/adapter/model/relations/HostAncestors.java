package com.vmware.adapter.model.relations;

/**
 * Ancestor resource kinds of a host (adapter instance, datacenter and cluster), each with its name
 * string.
 */
public enum HostAncestors {
	VROPS_VCENTER_INSTANCE("VMwareAdapter Instance"), VROPS_DATA_CENTER_INSTANCE("Datacenter"),VROPS_CLUSTER_INSTANCE("ClusterComputeResource");
	
	String value;

	/**
	 * Constructor for enum 
	 * @param value
	 */
	HostAncestors(String value) {
		this.value = value;
	}
	
	/**
	 * method for getting the enum value
	 * @return Enum Value
	 */
	public String getValue(){
		return this.value;
	}
}
