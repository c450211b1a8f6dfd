/*
 * Holds the adapter's shared constants, and nothing else. These are configuration property names
 * and defaults, collection status and statistic labels, HTTP header names, methods and status
 * codes, and GraphQL mutation text with the response field names used to read results. The rest
 * are pipe-delimited monitoring property paths, each set beside a payload field name ending in
 * _KEY. The class has no state or behaviour, and every member is public static final. The String
 * and int members are compile-time constants, so a compiled caller keeps the old value until it is
 * recompiled.
 */
package com.vmware.adapter.util;

public class Constants {

	/**
	 * These are the names of the API key and endpoint settings, not the key or URL values
	 * themselves.
	 */
	public static final String API_KEY = "ch_api_key";
	public static final String ENDPOINT_URL = "ch_endpoint_url";

	// Data Collection Status Constants
	public static final String COLLECTION_STATUS_COMPLETED = "COMPLETED";
	/**
	 * The three status labels are distinct upper-case strings, so an exact equals check matches at
	 * most one of them.
	 */
	public static final String COLLECTION_STATUS_RUNNING = "RUNNING";
	public static final String COLLECTION_STATUS_FAILED = "FAILED";

	/**
	 * Both are single-segment names, unlike the pipe-delimited property paths further down.
	 */
	public static final String METRIC_ON_COLLECT_COMPLETION_TIME = "collectionDuration";
	public static final String MARKER_COLLECTION_GROUP = "ch_hybrid_collection";

	// Property file name
	public static final String PROPERTYFILE = "config.properties";

	// Default LOG Level
	public static final String DEFAULT_LOG_LEVEL = "INFO";

	// Key for log level
	public static final String LOG_LEVEL = "log.level";

	// Resource Kind Constant
	public static final String VMC_ADAPTER_KIND = "CloudHealthHybridAdapter";
	/**
	 * This has the same text as VMC_ADAPTER_KIND, but the two are separate constants; editing one
	 * does not change the other.
	 */
	public static final String ADAPTER_FOLDER_NAME = "CloudHealthHybridAdapter";
	/**
	 * This loopback HTTPS base has no trailing slash, so appended request paths must start with
	 * '/'.
	 */
	public static final String SUITE_API_URL = "https://localhost/suite-api";
	/**
	 * This is a dotted property name, not a version number.
	 */
	public static final String PAK_VERSION = "ch.mgmt.pak.version";

	/**
	 * The header name and its literal value "true" are meant to be sent together as one pair.
	 */
	public static final String INTERNALAPI_HEADER_KEY = "X-vRealizeOps-API-use-unsupported";
	public static final String INTERNALAPI_HEADER_VALUE = "true";

	public static final String AUTH_HEADER = "Authorization";
	/**
	 * The trailing space lets a token be appended directly, e.g. AUTH_BEARER + "abc" gives "Bearer
	 * abc".
	 */
	public static final String AUTH_BEARER = "Bearer ";

	/**
	 * Method names are upper case because HTTP method tokens are case-sensitive.
	 */
	public static final String REST_TYPE_POST = "POST";
	public static final String REST_TYPE_PUT = "PUT";
	public static final String REST_TYPE_GET = "GET";

	/**
	 * The version is held as text, so it must be compared segment by segment as numbers; plain
	 * string order would put "10.0.0" before "8.4.0".
	 */
	public static final String MIN_SUPPORTED_VERSION_COSTDRIVER = "8.4.0";

	// Proxy related constants
	public static final String PROXY_HOST = "proxy_host";
	/**
	 * These are setting names only; PROXY_PORT names the port setting and is not itself a port
	 * number.
	 */
	public static final String PROXY_PORT = "proxy_port";
	public static final String PROXY_USERNAME = "proxy_username";
	public static final String PROXY_PASSWORD = "proxy_password";
	
	public static final String HTTP_URI_PREFIX = "http://";
	
	/**
	 * Despite the HTTPS_ prefix, these are plain HTTP status codes: 200 OK, 500 Internal Server
	 * Error and 403 Forbidden.
	 */
	public static final int HTTPS_STATUS_OK = 200;
	public static final int HTTPS_STATUS_INTERNAL_ERROR = 500;
	public static final int HTTPS_STATUS_INTERNAL_FORBIDDEN = 403;

	// Thread Related constants
	public static final String THREAD_POOL_SIZE = "thread.pool.size";
	/**
	 * The two pool-size keys are separate property names, and both sit beside the single int
	 * default of 10.
	 */
	public static final String INTERNAL_THREAD_POOL_SIZE = "internal.thread.pool.size";
	public static final int THREAD_POOL_SIZE_DEFAULT_VALUE = 10;

	// MP Instance Constant
	public static final String INVENTORY_DATA_COLLECTOR = "InventoryCollector";
	/**
	 * There are three instance names in this group, counting INVENTORY_DATA_COLLECTOR.
	 */
	public static final String METRIC_DATA_COLLECTOR = "MetricCollector";
	public static final String CONFIG_DATA_COLLECTOR = "ConfigCollector";

	// Scheduler Related Constants
	public static final String METRIC_COST_COLLECTION_SCHEDULE_INTERVAL = "metrics.cost.data.collection.schedule.interval";
	/**
	 * Each collection type (cost, stats, config, inventory) has its own interval key; the unit is
	 * not fixed here.
	 */
	public static final String METRIC_STATS_COLLECTION_SCHEDULE_INTERVAL = "metrics.stats.data.collection.schedule.interval";
	public static final String CONFIG_COLLECTION_SCHEDULE_INTERVAL = "config.data.collection.schedule.interval";
	public static final String INVENTORY_COLLECTION_SCHEDULE_INTERVAL = "inventory.data.collection.schedule.interval";
	/**
	 * This hour-interval key is followed by two enable-flag keys, one for usage and one for cost
	 * driver data.
	 */
	public static final String METRIC_COLLECTION_HOUR_INTERVAL = "metrics.data.collection.hour.interval";
	public static final String METRIC_COLLECTION_ENABLE_USAGE = "metrics.data.collection.enable.usage";
	public static final String CONFIG_COLLECTION_ENABLE_CD = "config.data.collection.enable.costdriver";	

	// Parent - Child Resource Kind
	public static final String VROPS_VCENTER_ADAPTER_KIND = "VMWARE";
	/**
	 * Resource kind names must match the platform's text character for character, including the
	 * space in this one.
	 */
	public static final String VROPS_VCENTER_RESOURCE_KIND = "VMwareAdapter Instance";
	public static final String VROPS_VCENTER_DATACENTER_RESOURCE_KIND = "Datacenter";
	public static final String VROPS_VCENTER_CLUSTER_RESOURCE_KIND = "ClusterComputeResource";
	public static final String VROPS_VCENTER_HOST_RESOURCE_KIND = "HostSystem";
	public static final String VROPS_VCENTER_DATASTORE_RESOURCE_KIND = "Datastore";
	/**
	 * The constant is named SERVER, but its value is the virtual-machine kind.
	 */
	public static final String VROPS_VCENTER_SERVER_RESOURCE_KIND = "VirtualMachine";

	// CloudHealth GraphQuery
	public static final String CH_ACCESS_TOKEN_QUERY = "mutation LoginAPI($apiKey: String!) { "
			+ " loginAPI(apiKey: $apiKey) { accessToken refreshToken } }";
	/**
	 * The operation name must equal the name given after "mutation" in CH_ACCESS_TOKEN_QUERY; here
	 * both are "LoginAPI".
	 */
	public static final String CH_ACCESS_TOKEN_OPNAME = "LoginAPI";
	/**
	 * This only opens the variables object; the caller must append a JSON-quoted key and a closing
	 * brace, e.g. + "\"abc\"" + "}" gives { "apiKey": "abc"}.
	 */
	public static final String CH_ACCESS_TOKEN_Variables = "{ \"apiKey\": ";

	/**
	 * The concatenation inserts no newlines, only the spaces inside the literals, which GraphQL
	 * ignores. The selected id, type and instanceID fields come back under
	 * GRAPHQL_REG_RESPONSE_ROOT.
	 */
	public static final String CH_ADAPTER_REGISTRATION_QUERY = "mutation register($input: RegisterVropsAgentInput!) {"
			+ "   registerVropsAgent(input: $input){" + "       id" + "       type"
			+ "      instanceID" + "    }}";

	/**
	 * This has the same shape as the registration mutation but takes the update input type, and
	 * its result arrives under GRAPHQL_AGENT_UPDATE_RESPONSE_ROOT.
	 */
	public static final String CH_ADAPTER_REGISTRATION_UPDATE_QUERY = "mutation updateVropsAgent($input: UpdateVropsAgentInput!) {"
			+ "   updateVropsAgent(input: $input){" + "       id" + "       type"
			+ "      instanceID" + "    }}";

	/**
	 * All three ingestion mutations require $id, $input and $version. Because the element type
	 * lacks '!', the input list itself must be non-null but may hold null entries.
	 */
	public static final String CH_ADAPTER_INGESTION_RESOURCE_QUERY = "mutation ingestVropsResources($id: ID!, $input: [VropsResourcePayloadInput]!, $version: String!) {ingestVropsResources(id: $id,input: $input, version: $version)}";
	public static final String CH_ADAPTER_INGESTION_METRICS_QUERY = "mutation ingestVropsMetrics($id: ID!, $input: [VropsMetricPayloadInput]!, $version: String!) {ingestVropsMetrics(id: $id,input: $input,version: $version)}";
	public static final String CH_ADAPTER_INGESTION_CONFIG_QUERY = "mutation ingestVropsConfigs($id: ID!, $input: [VropsConfigPayloadInput]!, $version: String!){"
			+ "ingestVropsConfigs(id: $id, input: $input, version: $version)}";

	/**
	 * The refresh mutation takes a refresh token and returns a new accessToken and refreshToken
	 * pair under the "refresh" field.
	 */
	public static final String CH_ACCESS_TOKEN_USING_REFRESH_TOKEN_QUERY = "mutation getCHAccessTokenFromRefreshToken($refreshToken: String!){ "
			+ "refresh(token: $refreshToken){ "
			+ "accessToken refreshToken }}";

	/**
	 * The prefix and suffix wrap a payload into a variables object, e.g. GRAPHQL_INPUT_PREFIX +
	 * "{\"a\":1}" + GRAPHQL_INPUT_SUFFIX gives {"input":{"a":1}}.
	 */
	public static final String GRAPHQL_INPUT_PREFIX = "{\"input\":";
	public static final String GRAPHQL_INPUT_SUFFIX = "}";
	/**
	 * "data" and "errors" are the top-level members of a GraphQL response; each error entry
	 * carries a "message" and may carry "extensions".
	 */
	public static final String GRAPHQL_ROOT_RESPONSE = "data";
	public static final String GRAPHQL_ERROR_RESPONSE = "errors";
	public static final String GRAPHQL_ERROR_RESPONSE_MESSAGE = "message";
	public static final String GRAPHQL_RESPONSE_EXTENSIONS = "extensions";
	/**
	 * These root names equal the mutation field names in the queries above, so renaming a field in
	 * one place without the other leaves the result unreadable.
	 */
	public static final String GRAPHQL_REG_RESPONSE_ROOT = "registerVropsAgent";
	public static final String GRAPHQL_AGENT_UPDATE_RESPONSE_ROOT = "updateVropsAgent";
	public static final String GRAPHQL_LOGIN_API_RESP_KEY = "loginAPI";
	public static final String GRAPHQL_REFRESH_API_RESP_KEY = "refresh";
	/**
	 * The token field names are the same inside both the loginAPI result and the refresh result.
	 */
	public static final String GRAPHQL_RESP_ACCESS_TOKEN_KEY = "accessToken";
	public static final String GRAPHQL_RESP_REFRESH_TOKEN_KEY = "refreshToken";

	/**
	 * These name five bookkeeping fields for a collection run: start time, type, end time, status
	 * and agent id.
	 */
	public static final String COLL_START_TIME_RI = "collection_start_time";
	public static final String COLL_TYPE_RI = "collection_type";
	public static final String COLL_END_TIME_RI = "collection_end_time";
	public static final String COLL_STATUS_RI = "collection_status";
	public static final String COLL_AGENT_RI = "ch_hybrid_agent_id";

	/**
	 * This is a full address including the /graphql path, whereas END_POINT_URI below is only a
	 * property name.
	 */
	public static final String END_POINT_URI_DEFAULT = "https://apps.clouldhealthtech.com/graphql";
	public static final String END_POINT_URI = "ch.endpoint.uri";
	/**
	 * If this value is passed to CustomThreadFactory, thread names start as "CH_HYBRIDthread 1",
	 * with no separator.
	 */
	public static final String CH_THREAD_GROUP = "CH_HYBRID";

	/**
	 * The pipe-delimited values here are property paths, and each is followed by the payload field
	 * name (_KEY) that sits beside it.
	 */
	public static final String ASSET_KEY = "VMEntityObjectID";
	public static final String ASSET_VC_MOID = "VMEntityVCID";
	public static final String ASSET_NAME = "name";
	public static final String ASSET_STATUS = "vROPS_status";
	/**
	 * Three distinct identifier attribute names are kept apart: key, vcMoid and moid.
	 */
	public static final String ASSET_KEY_ATTRIBUTE = "key";
	public static final String ASSET_VC_MOID_KEY_ATTRIBUTE = "vcMoid";
	public static final String ASSET_MOID_KEY_ATTRIBUTE = "moid";
	public static final String ASSET_FIRST_DISCOVERED = "first_discovered";
	public static final String ASSET_DESCRIPTION = "description";
	public static final String ASSET_PARENT_DC = "summary|parentDatacenter";
	public static final String ASSET_PARENT_DC_KEY = "dataCenterName";
	public static final String ASSET_PARENT_VC = "summary|parentVcenter";
	public static final String ASSET_PARENT_VC_KEY = "vCenterName";
	public static final String ASSET_PARENT_CLUSTER = "summary|parentCluster";
	public static final String ASSET_PARENT_CLUSTER_KEY = "clusterName";
	public static final String ASSET_PARENT_HOST = "summary|parentHost";
	public static final String ASSET_PARENT_HOST_KEY = "hostName";
	public static final String ASSET_TAGS = "summary|tagJson";

	/**
	 * Each ingestion type equals the field name of its matching ingestion mutation, e.g.
	 * "ingestVropsMetrics".
	 */
	public static final String INGESTION_TYPE_INVENTORY = "ingestVropsResources";
	public static final String INGESTION_TYPE_METRIC = "ingestVropsMetrics";
	public static final String INGESTION_TYPE_CONFIG = "ingestVropsConfigs";

	// vCenter related Resource Property and Value
	public static final String VCENTER_ASSET_HOSTNAME = "hostname";
	public static final String VCENTER_ASSET_PRODUCT_VENDOR = "serverProductVendor";
	public static final String VCENTER_ASSET_PRODUCT = "serverProduct";
	/**
	 * An equality check against these expected values needs the exact text, including the comma
	 * and full stop in the vendor name.
	 */
	public static final String VCENTER_ASSET_PRODUCT_VENDOR_VAL = "VMware, Inc.";
	public static final String VCENTER_ASSET_PRODUCT_VAL = "VMware vCenter Server";
	public static final String VCENTER_ASSET_HOSTNAME_KEY = "VCURL";

	// Property Expected Type
	public static final String PROPERTY_TYPE_EXP_CPU = "cpuHz";
	public static final String PROPERTY_TYPE_EXP_MEM = "MemoryKB";

	// ESXI Host related Resource Property and Value
	public static final String HOST_ASSET_MANUFACTURER = "hardware|vendor";
	/**
	 * Host paths run up to three segments, e.g. "hardware|cpuInfo|hz", and each is followed by its
	 * payload key.
	 */
	public static final String HOST_ASSET_MANUFACTURER_KEY = "manufacturer";

	public static final String HOST_ASSET_MANUFACTURER_MODEL = "hardware|vendorModel";
	public static final String HOST_ASSET_MANUFACTURER_MODEL_KEY = "serverModel";

	public static final String HOST_ASSET_SOCKET_COUNT = "hardware|cpuInfo|numCpuPackages";
	public static final String HOST_ASSET_SOCKET_COUNT_KEY = "socketCount";

	public static final String HOST_ASSET_CPU_COUNT = "hardware|cpuInfo|numCpuCores";
	public static final String HOST_ASSET_CPU_COUNT_KEY = "totalCoreCount";

	public static final String HOST_ASSET_MEM = "hardware|memorySize";
	/**
	 * "memoryGb" is also the value of SERVER_ASSET_MEM_KEY, so host and virtual-machine payloads
	 * share this field name.
	 */
	public static final String HOST_ASSET_MEM_KEY = "memoryGb";

	public static final String HOST_ASSET_CPU_GHZ = "hardware|cpuInfo|hz";
	/**
	 * The source path ends in hz while the payload key says GHz; these constants only name the
	 * fields and perform no scaling.
	 */
	public static final String HOST_ASSET_CPU_GHZ_KEY = "cpuGHz";

	public static final String HOST_ASSET_NETWORK_DEVICES = "config|network|nnic";
	public static final String HOST_ASSET_NETWORK_DEVICES_KEY = "noOfNicDevices";

	public static final String HOST_ASSET_NIC_SPEED = "config|network|linkspeed";
	public static final String HOST_ASSET_NIC_SPEED_KEY = "nics";

	/**
	 * No payload key is declared beside this host path.
	 */
	public static final String HOST_ASSET_MOID = "summary|hostuuid";

	// DataStore related Resource Property and Value
	public static final String DS_ASSET_DISK_CAPACITY = "summary|diskCapacity";
	/**
	 * Datastore settings come in five path and key pairs: capacity, url, type, accessibility and
	 * free space.
	 */
	public static final String DS_ASSET_DISK_CAPACITY_KEY = "capacity";

	public static final String DS_ASSET_URL = "summary|path";
	public static final String DS_ASSET_URL_KEY = "url";

	public static final String DS_ASSET_TYPE = "summary|type";
	public static final String DS_ASSET_TYPE_KEY = "dataStoreType";

	public static final String DS_ASSET_DISK_IS_ACCESSIBLE = "summary|accessible";
	public static final String DS_ASSET_DISK_IS_ACCESSIBLE_KEY = "accessible";

	public static final String DS_ASSET_FREE_SPACE = "diskspace|freespace";
	public static final String DS_ASSET_FREE_SPACE_KEY = "freeSpace";

	// Server Property Mapping
	public static final String SERVER_ASSET_MOID = "summary|UUID";
	public static final String SERVER_ASSET_SERIAL_NO_KEY = "serialNumber";

	public static final String SERVER_ASSET_OS = "config|guestFullName";
	public static final String SERVER_ASSET_OS_KEY = "os";

	public static final String SERVER_ASSET_CPU_COUNT = "config|hardware|numCpu";
	public static final String SERVER_ASSET_CPU_COUNT_KEY = "processorCount";

	public static final String SERVER_ASSET_CPU_CORE = "config|hardware|numSockets";
	public static final String SERVER_ASSET_CPU_CORE_KEY = "processorCoreCount";

	/**
	 * The source path says memoryKB while the payload key says memoryGb; as with hosts, no
	 * conversion happens here.
	 */
	public static final String SERVER_ASSET_MEM = "config|hardware|memoryKB";
	public static final String SERVER_ASSET_MEM_KEY = "memoryGb";

	public static final String SERVER_ASSET_DISKSPACE = "config|hardware|diskSpace";
	public static final String SERVER_ASSET_DISKSPACE_KEY = "diskSizeGb";

	public static final String SERVER_ASSET_TOOLS_STATUS = "summary|guest|toolsRunningStatus";
	public static final String SERVER_ASSET_TOOLS_STATUS_KEY = "toolsStatus";

	public static final String SERVER_ASSET_POWER_STATE = "summary|runtime|powerState";
	public static final String SERVER_ASSET_POWER_STATE_KEY = "powerState";

	/**
	 * The underscored ip_address/mac_address and the run-together ipaddress/macaddress are
	 * different strings, so they are not interchangeable.
	 */
	public static final String NI_ASSET_NAME = "vmName";
	public static final String NI_ASSET_MAC_ADDR_KEY = "macaddress";
	public static final String NI_ASSET_IP_ADDR_KEY = "ipaddress";

	public static final String NI_ASSET_IP_ADDR = "ip_address";
	public static final String NI_ASSET_MAC_ADDR = "mac_address";

	// Cost Attribute
	public static final String DAILY_TOTAL_COST_KEY = "dailyTotalCost";
	/**
	 * These three payload cost field names are shared across resource kinds.
	 */
	public static final String TOTAL_COST_KEY = "totalCost";
	public static final String MTD_TOTAL_COST_KEY = "mtdTotalCost";

	// DataCenter Cost Attribute
	public static final String DC_DAILY_TOTAL_COST = "cost|aggregatedDailyTotalCost";
	/**
	 * "cost|aggregatedDailyTotalCost" is the daily path for datacenters, clusters and hosts alike.
	 * "cost|totalCost" is the total for datacenters but the monthly value for clusters and
	 * datastores.
	 */
	public static final String DC_MONTHLY_TOTAL_COST = "cost|aggrTotalCost";
	public static final String DC_TOTAL_COST = "cost|totalCost";

	// Cluster Cost Attribute
	public static final String CLUSTER_DAILY_TOTAL_COST = "cost|aggregatedDailyTotalCost";
	public static final String CLUSTER_MONTHLY_TOTAL_COST = "cost|totalCost";

	// Host Cost Attribute
	public static final String HOST_DAILY_TOTAL_COST = "cost|aggregatedDailyTotalCost";
	public static final String HOST_MONTHLY_TOTAL_COST = "cost|totalLoadedCost";
	public static final String HOST_TOTAL_MTD_COST = "cost|totalMTDCost";

	// Datastore Cost Attribute
	public static final String DATASTORE_MONTHLY_TOTAL_COST = "cost|totalCost";
	/**
	 * The datastore total reads the "cost|storageRate" path, which matches the STORAGE_RATE_KEY
	 * name.
	 */
	public static final String DATASTORE_TOTAL_COST = "cost|storageRate";

	public static final String STORAGE_RATE_KEY = "storageRate";

	// Server Cost Attribute
	public static final String SERVER_DAILY_TOTAL_COST = "cost|effectiveDailyCost";
	/**
	 * Virtual-machine cost paths all use the "effective" variants.
	 */
	public static final String SERVER_MONTHLY_TOTAL_COST = "cost|effectiveProjectedTotalCost";
	public static final String SERVER_TOTAL_MTD_COST = "cost|effectiveTotalCost";

	// Server Usage Attribute

	public static final String SERVER_CPU_USAGE_PER = "cpu|usage_average";

	/**
	 * The memory values are KB amounts plus a percentage, and the underscore is part of the
	 * segment name, e.g. "consumed_average".
	 */
	public static final String SERVER_MEM_UTILIZATION_KB = "mem|consumed_average";
	public static final String SERVER_MEM_TOTAL_KB = "mem|effective_limit";
	public static final String SERVER_MEM_UTILIZATION_PER = "mem|consumedPct";

	/**
	 * Declared as CharSequence, this can be passed straight to String.contains, but it is not a
	 * compile-time constant, so it is not inlined into callers.
	 */
	public static final CharSequence REG_ERROR_ALREADY_REGISTERED = "Agent Instance ID is already Registered";
	/**
	 * Of these two agent-id text fragments, "crn:" ends with a colon, while the other starts with
	 * a colon and ends with '/'.
	 */
	public static final String RESTORE_AGENTID_TYPE_PREFIX = ":ch-hybrid-vrops-agent/";
	public static final String RESTORE_AGENTID_CRN_PREFIX = "crn:";

	//Stats Key
	public static final String STAT_KEY_INVENTORY_COLLECTION_CYCLE_SUCCESS = "inventorySuccess";
	/**
	 * There is one success and one failure statistic key for each of the four collection types.
	 */
	public static final String STAT_KEY_INVENTORY_COLLECTION_CYCLE_FAILURE = "inventoryFailed";
	public static final String STAT_KEY_STAT_COLLECTION_CYCLE_SUCCESS = "statsSuccess";
	public static final String STAT_KEY_STAT_COLLECTION_CYCLE_FAILURE = "statsFailed";
	public static final String STAT_KEY_COST_COLLECTION_CYCLE_SUCCESS = "costSuccess";
	public static final String STAT_KEY_COST_COLLECTION_CYCLE_FAILURE = "costFailed";
	public static final String STAT_KEY_CONFIG_COLLECTION_CYCLE_SUCCESS = "configSuccess";
	public static final String STAT_KEY_CONFIG_COLLECTION_CYCLE_FAILURE = "configFailed";

	//Metric Collection Setting
	public static final String METRIC_DATA_COLLECTION_MISSED_INTERVAL_USAGE = "metrics.data.collection.missed.interval.usage";
	/**
	 * Missed-interval settings are kept separately for usage and for cost collection.
	 */
	public static final String METRIC_DATA_COLLECTION_MISSED_INTERVAL_COST = "metrics.data.collection.missed.interval.cost";

	/**
	 * The first is a property name for the filter value; CLOUD_TYPE is the key that value is
	 * matched under.
	 */
	public static final String VCENTER_CLOUD_TYPE_FILTER_VALUE = "vCenter.cloud.type";
	public static final String VCENTER_CLOUD_TYPE_KEY = "CLOUD_TYPE";
   
	//Property Key
	public static final String PROPERTY_KEY_INVENTORY_COLLECTION_CYCLE_SUCCESS = "last_successful_inventory_cycle";
	/**
	 * One last-success property exists per collection type, plus the agent id property.
	 */
	public static final String PROPERTY_KEY_METRIC_COST_COLLECTION_CYCLE_SUCCESS = "last_successful_metric_cost_cycle";
	public static final String PROPERTY_KEY_METRIC_STATS_COLLECTION_CYCLE_SUCCESS = "last_successful_metric_stats_cycle";
	public static final String PROPERTY_KEY_CONFIG_COLLECTION_CYCLE_SUCCESS = "last_successful_config_cycle";
	public static final String PROPERTY_KEY_AGENT_ID = "agent_id";

	/**
	 * "ch_hybrid" is a prefix of MARKER_COLLECTION_GROUP, so a prefix match on this value also
	 * matches that marker.
	 */
	public static final String PROPERTY_KEY_RESOURCE_GROUP = "ch_hybrid";


}
