/*
 * Builds inventory and cost-driver config payloads from the in-memory collector caches and posts
 * them as GraphQL mutations to the CH endpoint, retrying on failure. The two public entry points,
 * uploadResourcesToCHBackend and uploadCostDriverToCHBackend, each build a request with the agent
 * ID and version "1.0". They wrap the data of the cache that matches the resource type, together
 * with metadata from ResourceUploadUtils, and then pick a token: the one cached in
 * CHAccessTokenHandler, or a freshly generated one when none is cached. uploadResources and
 * uploadConfig send the request and call themselves again on 500 or 403 responses until the retry
 * count reaches zero. The target URI is read from the "ch.endpoint.uri" property, with the
 * settings' endpoint URL passed as the default.
 */
package com.vmware.adapter.service;

import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.InventoryCollectionException;
import com.vmware.adapter.handlers.CHAccessTokenHandler;
import com.vmware.adapter.handlers.response.CHResponseHandler;
import com.vmware.adapter.model.GraphQLRequest;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.IngestionResourceRequest;
import com.vmware.adapter.model.assets.IngestionResponse;
import com.vmware.adapter.model.assets.ResourceInput;
import com.vmware.adapter.model.assets.ResourcePayloadInput;
import com.vmware.adapter.model.config.ConfigInput;
import com.vmware.adapter.model.config.ConfigPayloadInput;
import com.vmware.adapter.model.config.ConfigResourceRequest;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.Constants;
import com.vmware.adapter.util.JSONParser;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.adapter.util.ResourceUploadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

public class ResourceUploadService {

	private final LoggerUtils logger;
	/**
	 * Starting retry budget for both upload paths. With 3, a payload that keeps failing with 500
	 * or 403 is posted four times: the first call with 3, then recursive calls with 2, 1 and 0,
	 * and the call with 0 returns false.
	 */
	private final int MAX_UPLOAD_RETRIES = 3;
	private final CHAdapterSettings adapterSettings;

	/**
	 * adapterSettings must not be null, since its logger factory is read here and every upload
	 * reads the agent ID, API key and endpoint from it.
	 */
	public ResourceUploadService(CHAdapterSettings adapterSettings) {
		this.adapterSettings = adapterSettings;
		this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), ResourceUploadService.class);
	}

	/**
	 * Sends one inventory payload and retries by recursion. Each retry lowers retries by one, and
	 * at 0 the method returns false. A 403 retry fetches a new token, while a 500 retry uses the
	 * token this attempt used.
	 */
	public boolean uploadResources(IngestionResourceRequest payload, int retries, Boolean shouldGenerateAccessToken,
			String chAccessToken) throws InterruptedException {
		Response response = null;
		String accessToken = null;

		// Generate a new CH access token when asked to (e.g. after a 403 (forbidden) failure).
		if (shouldGenerateAccessToken) {
			// getCHAccessToken returns null when token generation throws, so in that case the
			// request below goes out with a null token.
			accessToken = getCHAccessToken();
		} else {
			accessToken = chAccessToken;
		}
		GraphQLRequest request = new GraphQLRequest();
		request.setQuery(
				"mutation ingestVropsResources($id: ID!, $input: [VropsResourcePayloadInput]!, $version: String!) {"
						+ "ingestVropsResources(id: $id,input: $input, version: $version)}");
		// The payload is serialized to JSON and parsed back into a JSON object, so its serialized
		// fields become the variables object sent with the mutation.
		request.setVariables(JSONParser.convertStringToJsonObject(JSONParser.toJson(payload)));
		String requestJSONString = JSONParser.toJson(request);
		String targetUri = CHAdapterConfigLoader.getInstance().getProperty("ch.endpoint.uri",
				adapterSettings.getEndPointURL());
		response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", accessToken);
		IngestionResponse responseObj = null;
		// The body is read once, before the status check, so the same string serves the log line
		// here and the parsing in both the 200 and the 500 branches.
		String respStr = response.readEntity(String.class);
		logger.info("INVENTORY UPLOAD :: UPLOAD OUTPUT" + respStr);
		if (response.getStatus() == Constants.HTTPS_STATUS_OK) {
			logger.info("INVENTORY UPLOAD ::  response status from CH -> 200!" + respStr);
			responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsResources");
			// Fixed pause after a successful upload.
			Thread.sleep(1000);
			// The result is the status flag parsed from the "ingestVropsResources" field of the
			// body, not the HTTP code, so a 200 whose body reports failure still returns false.
			return responseObj.isStatus();

		} else {
			// The body of a 500 response is parsed for its error message before retrying with the
			// token this attempt used.
			if (response.getStatus() == Constants.HTTPS_STATUS_INTERNAL_ERROR) {
				responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsResources");
				logger.error("INVENTORY UPLOAD :: Got Internal Error while Upload " + (responseObj == null ? respStr : responseObj.getErrorMsg()));
				if (retries > 0) {
					logger.error("INVENTORY UPLOAD :: Retrying with attempt " + retries);
					retries--;
					// Passes accessToken, the token this attempt actually used. A token freshly
					// generated after a 403 is therefore carried into the retry without being
					// generated again.
					return uploadResources(payload, retries, false, accessToken);
				}
			} else if (response.getStatus() == Constants.HTTPS_STATUS_INTERNAL_FORBIDDEN) {
				logger.error("INVENTORY UPLOAD :: Got forbidden Error!");
				if (retries > 0) {
					logger.error("INVENTORY UPLOAD :: Retrying with attempt " + retries);
					retries--;
					// The chAccessToken passed here has no effect, because
					// shouldGenerateAccessToken is true and the next call fetches its own token.
					return uploadResources(payload, retries, true, chAccessToken);
				}
			} else {
				// Any status other than 200, 500 or 403 is logged and not retried, so control
				// falls through to return false.
				logger.error("INVENTORY UPLOAD :: Issue in Uploading Resource Payload "
						+ respStr);
			}
		}

		// Reached when retries is already 0 on a 500 or 403, or for an unhandled status.
		return false;
	}

	/**
	 * Catches any exception from token generation, logs it and returns null instead of throwing,
	 * so callers never see a failure here, only a null token.
	 */
	public String getCHAccessToken() {
		String accessToken = null;
		try {
			accessToken = RestClientExecutor.getAccessTokenFromCH(adapterSettings.getApiKey());
		} catch (Exception e) {
			logger.error("Error in generating api key " + e.getMessage());
		}
		return accessToken;
	}

	/*
	 * Uploads the inventory payload of the given resource type to the CH backend.
	 */
	public boolean uploadResourcesToCHBackend(ResourceType resourceType, int payloadIndex, boolean hasMorePayloads,
			String root, int totalPayloads) throws InventoryCollectionException {
		try {
			logger.info("INVENTORY UPLOAD :: Upload received for the type : " + resourceType);
			adapterSettings.getApiKey();
			IngestionResourceRequest payloadRequest = new IngestionResourceRequest();

			payloadRequest.setId(adapterSettings.getChAgentId());
			logger.info("INVENTORY UPLOAD :: Uploading with the agentID: " + adapterSettings.getChAgentId());
			payloadRequest.setVersion("1.0");
			payloadRequest
					.setInput(getResourcePayloadInput(resourceType, payloadIndex, hasMorePayloads, root, totalPayloads));
			logger.info(
					"############################## Uploading Data ###############################");
			// Logs a second, separately built payload input rather than the one stored in
			// payloadRequest, so each debug log call copies the cache and recomputes metadata
			// again.
			logger.debug(JSONParser.toJson(
					getResourcePayloadInput(resourceType, payloadIndex, hasMorePayloads, root, totalPayloads)));
			// First check for a cached token
			String chAccessToken = CHAccessTokenHandler.getInstance().getCHAccessToken();
			// A cached token is reused without generating a new one; a stale cached token only
			// gets replaced after the server answers 403.
			if (chAccessToken != null) {
				return uploadResources(payloadRequest, MAX_UPLOAD_RETRIES, false, chAccessToken);
			} else {
				return uploadResources(payloadRequest, MAX_UPLOAD_RETRIES, true, null);
			}
		} catch (Exception e) {
			logger.info("INVENTORY UPLOAD :: Resource type : " + resourceType + " for payload Index : " + payloadIndex
					+ " ,FAILED -> " + e.getMessage());
			throw new InventoryCollectionException(
					"Error in Uploading the Inventory payload for the resource Type, "+ resourceType, e,ErrorCode.ERROR_INV_COLL_UPLOAD);
		}
	}

	/**
	 * Snapshots the values of the cache for the given type into a new list. A type with no
	 * matching case leaves the data null and logs an error, but a payload with metadata is still
	 * returned and uploaded.
	 */
	private ResourcePayloadInput getResourcePayloadInput(ResourceType instance, int payloadIndex,
			boolean hasMorePayloads, String root, int totalPayloads) {

		ResourcePayloadInput payload = new ResourcePayloadInput();
		List<ResourceInput> resourceCache = null;
		switch (instance) {
			case VROPS_VCENTER_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getVcenterCache().values());
				break;
			case VROPS_DATA_CENTER_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getDataCenterCache().values());
				break;
			case VROPS_CLUSTER_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getClusterResourceCache().values());
				break;
			case VROPS_HOST_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getHostResourceCache().values());
				break;
			case VROPS_DATASTORE_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getDatastoreResourceCache().values());
				break;
			case VROPS_VM_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getServerResourceCache().values());
				break;
			case VROPS_NETWORK_INTERFACE_INSTANCE:
				resourceCache = new ArrayList<ResourceInput>(
						CHHybridCollectorsInventoryCache.getInstance().getServerNetworkInterfaceCache().values());
				break;
			default:
				resourceCache = null;
				break;
		}
		if (resourceCache == null) {
			logger.error("ERROR Cache not found for the type: " + instance.getValue());
		}
		payload.setData(resourceCache);
		// A null root selects the vCenter metadata builder, which receives the whole
		// adapterSettings. Otherwise root is passed to the generic metadata builder.
		if(root == null) {
			payload.setMetadata(ResourceUploadUtils.getVcenterResourceMetadata(instance, payloadIndex, hasMorePayloads,
					adapterSettings, totalPayloads,this.adapterSettings.getCollectionStartTime()));
		} else {
			payload.setMetadata(ResourceUploadUtils.getResourceMetadata(instance, payloadIndex, hasMorePayloads, root,
					totalPayloads,this.adapterSettings.getCollectionStartTime()));
		}
		
		return payload;
	}

	/**
	 * Mirrors uploadResourcesToCHBackend for cost-driver config data. It builds a
	 * ConfigResourceRequest, sends it through uploadConfig and wraps any exception in a
	 * ConfigCollectionException with ERROR_CD_COLL_UPLOAD.
	 */
	public boolean uploadCostDriverToCHBackend(ResourceType type, int payloadIndex, boolean hasMorePayloads,
			String root, int totalPayloads) throws ConfigCollectionException {
		try {
			logger.info("CONFIG UPLOAD :: Upload received for the type : " + type);
			ConfigResourceRequest payloadRequest = new ConfigResourceRequest();

			payloadRequest.setId(adapterSettings.getChAgentId());
			logger.info("CONFIG UPLOAD :: Uploading with the agentID: " + adapterSettings.getChAgentId());
			payloadRequest.setVersion("1.0");
			payloadRequest
					.setInput(getConfigPayloadInput(type, payloadIndex, hasMorePayloads, root, totalPayloads));
			logger.info(
					"############################## Uploading Config Data ###############################");
			// Unlike the inventory path, this logs the request that is actually sent.
			logger.debug(JSONParser.toJson(payloadRequest));
			// First check for a cached token
			String chAccessToken = CHAccessTokenHandler.getInstance().getCHAccessToken();
			if (chAccessToken != null) {
				return uploadConfig(payloadRequest, MAX_UPLOAD_RETRIES, false, chAccessToken);
			} else {
				// chAccessToken is null on this branch and is ignored anyway, since a new token is
				// generated.
				return uploadConfig(payloadRequest, MAX_UPLOAD_RETRIES, true, chAccessToken);
			}
		} catch (Exception e) {
			logger.info("CONFIG UPLOAD :: Resource type : " + type + " for payload Index : " + payloadIndex
					+ " ,FAILED -> " + e.getMessage());
			throw new ConfigCollectionException(
					"Error in Uploading the Config payload for the resource Type, "+ type, e,ErrorCode.ERROR_CD_COLL_UPLOAD);
		}
	}

	/**
	 * Only VROPS_DATA_CENTER_INSTANCE has a config cache (the data-center cost drivers). Every
	 * other type yields null data and an error log. Metadata always comes from getConfigMetadata,
	 * with root passed as given, whether or not it is null.
	 */
	private ConfigPayloadInput getConfigPayloadInput(ResourceType instance, int payloadIndex, boolean hasMorePayloads,
			String root, int totalPayloads) {

		ConfigPayloadInput payload = new ConfigPayloadInput();
		List<ConfigInput> resourceCache = null;
		switch (instance) {
			case VROPS_DATA_CENTER_INSTANCE:
				resourceCache = new ArrayList<ConfigInput>(
						CHHybridCollectorsConfigCache.getInstance().getDcCostDriverCache().values());
				break;
			default:
				resourceCache = null;
				break;
		}
		if (resourceCache == null) {
			logger.error("CONFIG UPLOAD :: ERROR Cache not found for the type: " + instance.getValue());
		}
		payload.setData(resourceCache);
		payload.setMetadata(ResourceUploadUtils.getConfigMetadata(instance, payloadIndex, hasMorePayloads, root,
				totalPayloads,this.adapterSettings.getCollectionStartTime()));
		return payload;
	}

	/**
	 * Uses the same retry scheme as uploadResources: a 500 reuses the token of the failed attempt,
	 * and a 403 generates a new one. It posts the ingestVropsConfigs mutation instead and, with no
	 * pause after success, declares no InterruptedException.
	 */
	public boolean uploadConfig(ConfigResourceRequest payload, int retries, Boolean shouldGenerateAccessToken,
			String chAccessToken) {
		Response response = null;
		String accessToken = null;

		// Generate a new CH access token when asked to (e.g. after a 403 (forbidden) failure).
		if (shouldGenerateAccessToken) {
			accessToken = getCHAccessToken();
		} else {
			accessToken = chAccessToken;
		}

		GraphQLRequest request = new GraphQLRequest();
		request.setQuery("mutation ingestVropsConfigs($id: ID!, $input: [VropsConfigPayloadInput]!, $version: String!){"
				+ "ingestVropsConfigs(id: $id, input: $input, version: $version)}");
		request.setVariables(JSONParser.convertStringToJsonObject(JSONParser.toJson(payload)));

		String requestJSONString = JSONParser.toJson(request);
		String targetUri = CHAdapterConfigLoader.getInstance().getProperty("ch.endpoint.uri",
				adapterSettings.getEndPointURL());
		response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", accessToken);
		IngestionResponse responseObj = null;
		String respStr = response.readEntity(String.class);
		logger.info("CONFIG UPLOAD :: UPLOAD OUTPUT" + respStr);
		if (response.getStatus() == Constants.HTTPS_STATUS_OK) {
			logger.info("CONFIG UPLOAD ::  response status from CH -> 200!" + respStr);
			responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsConfigs");
			// Success is the status flag parsed from the "ingestVropsConfigs" field of the body,
			// not the HTTP 200 itself.
			return responseObj.isStatus();

		} else {
			if (response.getStatus() == Constants.HTTPS_STATUS_INTERNAL_ERROR) {
				responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsConfigs");
				logger.error("CONFIG UPLOAD :: Got Internal Error while Upload " + (responseObj == null ? respStr : responseObj.getErrorMsg()));
				if (retries > 0) {
					logger.error("CONFIG UPLOAD :: Retrying with attempt " + retries);
					retries--;
					// Passes accessToken, so a token generated for this attempt is reused by the
					// retry after a 500.
					return uploadConfig(payload, retries, false, accessToken);
				}
			} else if (response.getStatus() == Constants.HTTPS_STATUS_INTERNAL_FORBIDDEN) {
				logger.error("CONFIG UPLOAD :: Got forbidden Error!");
				if (retries > 0) {
					logger.error("CONFIG UPLOAD :: Retrying with attempt " + retries);
					retries--;
					return uploadConfig(payload, retries, true, chAccessToken);
				}
			} else {
				logger.error("CONFIG UPLOAD :: Issue in Uploading Resource Payload "
						+ respStr);
			}
		}
		// Reached when retries are exhausted or the status is neither 200, 500 nor 403.
		return false;
	}
}
