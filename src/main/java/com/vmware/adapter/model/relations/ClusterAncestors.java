package com.vmware.adapter.model.relations;

/**
 * Ancestor resource kinds of a cluster, each holding its kind name string.
 */
public enum ClusterAncestors {
	VROPS_VCENTER_INSTANCE("VMwareAdapter Instance"), VROPS_DATA_CENTER_INSTANCE("Datacenter");
	
	String value;

	/**
	 * Constructor for enum 
	 * @param value
	 */
	ClusterAncestors(String value) {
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
