/*
 * Builds a metrics ingestion request for one resource type and posts it to the CH backend as a
 * GraphQL mutation. uploadMetricsToCHBackend takes the request's id and version from the adapter
 * settings and its data from the matching map in the CHHybridCollectorsMetricsCache singleton, via
 * getMetricPayloadInput. It then hands the request to uploadMetrics with a cached access token or,
 * when none is cached, a flag to fetch one. uploadMetrics sends the request to the ch.endpoint.uri
 * property or the settings' endpoint URL, and recurses on 500 and 403 statuses until its retry
 * count reaches zero.
 */
package com.vmware.adapter.service;

import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.handlers.CHAccessTokenHandler;
import com.vmware.adapter.handlers.response.CHResponseHandler;
import com.vmware.adapter.model.GraphQLRequest;
import com.vmware.adapter.model.ResourceType;
import com.vmware.adapter.model.assets.IngestionResponse;
import com.vmware.adapter.model.metrics.IngestionMetricsRequest;
import com.vmware.adapter.model.metrics.MetricCollectionType;
import com.vmware.adapter.model.metrics.MetricInput;
import com.vmware.adapter.model.metrics.MetricPayloadInput;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.JSONParser;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.adapter.util.ResourceUploadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

public class MetricUploadService {

	/**
	 * Retry budget passed to uploadMetrics. With 3, a payload can be sent up to four times, by
	 * calls with 3, 2, 1 and 0 retries left.
	 */
	private final int MAX_UPLOAD_RETRIES = 3;
	private final LoggerUtils logger;
	private final CHAdapterSettings adapterSettings;

	public MetricUploadService(CHAdapterSettings adapterSettings) {
		this.adapterSettings = adapterSettings;
		logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), MetricUploadService.class);
	}

	/**
	 * Posts one payload and returns the status from the parsed 200 response. Every other outcome,
	 * including exhausted retries, returns false. A 500 retries with the token this attempt used and
	 * a 403 retries with a newly fetched one; each retry uses up one of retries.
	 */
	public boolean uploadMetrics(IngestionMetricsRequest payload, int retries,
			Boolean shouldGenerateAccessToken, String chAccessToken) throws InterruptedException {
		Response response = null;
		String accessToken = null; 
		// When a new token is requested, the chAccessToken argument is ignored. getCHAccessToken
		// may yield null, and the request is then sent with a null token.
		if(shouldGenerateAccessToken) {
			accessToken = getCHAccessToken();
		}else {
			accessToken = chAccessToken;
		}
			GraphQLRequest request = new GraphQLRequest();
			request.setQuery("mutation ingestVropsMetrics($id: ID!, $input: [VropsMetricPayloadInput]!, $version: String!) "
					+ "{ingestVropsMetrics(id: $id,input: $input,version: $version)}");
			// The payload is serialized to JSON and parsed back into a JSON object so it can serve
			// as the mutation's variables, matching the $id, $input and $version names in the
			// query.
			request.setVariables(JSONParser
					.convertStringToJsonObject(JSONParser.toJson(payload)));
			String requestJSONString = JSONParser.toJson(request);

			String targetUri = CHAdapterConfigLoader.getInstance().getProperty("ch.endpoint.uri",
					adapterSettings.getEndPointURL());
			response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", accessToken);
			String respStr = response.readEntity(String.class);
			logger.info("METRIC UPLOAD :: UPLOAD OUTPUT" + respStr);
			IngestionResponse responseObj = null;

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				logger.info("METRIC UPLOAD ::  response status from CH -> 200!" + respStr);
				responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsMetrics");
				// Each successful upload holds the calling thread for one second before returning.
				// An interrupt here surfaces as InterruptedException, which
				// uploadMetricsToCHBackend wraps.
				Thread.sleep(1000);
				return responseObj.isStatus();

			} else if (response.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {

				responseObj = CHResponseHandler.getIngestionResponse(respStr, "ingestVropsMetrics");
				logger.error("METRIC UPLOAD :: Got Internal Error while  Upload " + (responseObj == null ? respStr : responseObj.getErrorMsg()));

				// Reuses accessToken, the token this attempt actually sent, so a freshly fetched
				// token is carried forward. Example: with 3 retries and a 500 every time, calls
				// run with 3, 2, 1 and 0, and the call with 0 falls through to return false.
				if (retries > 0) {
					logger.error("METRIC UPLOAD :: Retrying with attempt " + retries);
					retries--;
					return uploadMetrics(payload, retries, false, accessToken );
				}
			} else if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode()) {

				logger.error("METRIC UPLOAD :: Got forbidden Error!");
				if (retries > 0) {
					logger.error("METRIC UPLOAD :: Retrying with attempt " + retries);
					retries--;
					// Passing true makes the next call fetch a new token, so the chAccessToken
					// handed on here is not used by it.
					return uploadMetrics(payload, retries, true, chAccessToken);
				}
			} else {

				// Any other status is not retried and leads to false.
				logger.error("METRIC UPLOAD ::  Issue in Uploading Metric Payload " + respStr);
			}
		
		return false;
	}

	/**
	 * API to get the  access token and Handling Exception
	 * @return accessToken
	 */
	public String getCHAccessToken() {
		// Exceptions from the token request are logged and turned into null instead of
		// propagating.
		try {
			return RestClientExecutor.getAccessTokenFromCH(adapterSettings.getApiKey());
		} catch (Exception e) {
			logger.error("Error in generating api key " + e.getMessage());
		}
		return null;
	}
	
	
    /**
	 * API to upload the metric data  to CH Backend
	 * 
	 * Input Metric ResourceType Instance Metric Collector Type Batch Index
	 * 
	 */
    public boolean uploadMetricsToCHBackend(ResourceType resourceType, int payloadIndex,  boolean hasMorePayloads,
    		String root,  int totalPayloads, MetricCollectionType type) throws MetricsCollectionException {
        try {
            logger.info("METRICS UPLOAD :: Upload received for the type : " + resourceType);
            
            adapterSettings.getApiKey();
            // Initializing the Ingestion Metric Request Object
            IngestionMetricsRequest payloadRequest = new IngestionMetricsRequest();
            payloadRequest.setId(adapterSettings.getChAgentId());
            logger.info("METRICS UPLOAD :: Uploading with the agentID: " + adapterSettings.getChAgentId());
            payloadRequest.setVersion("1.0");
            payloadRequest.setInput(getMetricPayloadInput(resourceType, payloadIndex,  hasMorePayloads, root, totalPayloads, type));
            logger.info("############################## Uploading "+ type +" Data ###############################");
            // Builds the input from the cache a second time just to log it as JSON. The uploaded
            // input is the one set on the line above.
            logger.debug(JSONParser.toJson(getMetricPayloadInput(resourceType, payloadIndex,  hasMorePayloads, root, totalPayloads, type)));
				
				// Reuses a token cached by CHAccessTokenHandler. When that returns null,
				// uploadMetrics is told to fetch one itself.
				String chAccessToken = CHAccessTokenHandler.getInstance().getCHAccessToken();
				if(chAccessToken !=null) {
					return uploadMetrics(payloadRequest, MAX_UPLOAD_RETRIES, false, chAccessToken);
				}else {
					return uploadMetrics(payloadRequest, MAX_UPLOAD_RETRIES, true, null);

				}
		
				
        } catch (Exception e) {
            // Any exception from building or sending is logged and rethrown as
            // MetricsCollectionException with ERROR_METRIC_COLL_UPLOAD. This includes
            // InterruptedException from the pause after success. A false result from uploadMetrics
            // is returned, not thrown.
            logger.info("METRICS UPLOAD :: Resource type : " + resourceType + " for payload Index : "
                    + payloadIndex + " ,FAILED -> " + e.getMessage());
            throw new MetricsCollectionException("Error in Uploading the Metrics payload for the resource Type, " + resourceType, e,
                    ErrorCode.ERROR_METRIC_COLL_UPLOAD);
        }
    }

    /**
	 * API to Create the input for Metrics Upload
	 * 
	 * @param instance ResourceType 
	 * @param payloadIndex Batch index of the metric payload
	 * @param type metric collection type
	 * @return MetricPayloadInput
	 */
    private MetricPayloadInput getMetricPayloadInput(ResourceType instance, int payloadIndex,
    		boolean hasMorePayloads, String root, int totalPayloads, MetricCollectionType type) {
        MetricPayloadInput payload = new MetricPayloadInput();
        List<MetricInput> metricCache = null;
        // Each case copies the values of one cache map into a new list, so the payload holds the
        // map's contents at this moment.
        switch (instance) {
        case VROPS_DATA_CENTER_INSTANCE:
            metricCache = new ArrayList<>(
                    CHHybridCollectorsMetricsCache.getInstance().getDataCenterCache().values());
            
            break;
        case VROPS_CLUSTER_INSTANCE:
            metricCache = new ArrayList<>(
                    CHHybridCollectorsMetricsCache.getInstance().getClusterResourceCache().values());
            
            break;
        case VROPS_DATASTORE_INSTANCE:
            metricCache = new ArrayList<>(
                    CHHybridCollectorsMetricsCache.getInstance().getDatastoreResourceCache().values());
           
            break;
        case VROPS_HOST_INSTANCE:
            metricCache = new ArrayList<>(
                    CHHybridCollectorsMetricsCache.getInstance().getHostResourceCache().values());
            
            break;
        case VROPS_VM_INSTANCE:
        	// VM instances keep separate caches for cost and stat collection. Any type other than
        	// COSTS reads the stat cache.
        	if(type.equals(MetricCollectionType.COSTS)) {
        		metricCache = new ArrayList<>(
        				CHHybridCollectorsMetricsCache.getInstance()
                        .getServerResourceCacheForCost().values());
        	}else {
        		metricCache = new ArrayList<>(
        				CHHybridCollectorsMetricsCache.getInstance()
                        .getServerResourceCacheForStat().values());
        	}
            break;
        // Resource types without a case get null data. The error is logged below, but the payload
        // is still built and returned.
        default:
            metricCache = null;
            break;
        }

        if (metricCache == null) {
            logger.error("ERROR Cache not found for the type: " + instance.getValue());
        }

        payload.setData(metricCache);
        // ResourceUploadUtils builds the metadata from the batch position (payloadIndex,
        // hasMorePayloads, totalPayloads), the root and the collection start time from the
        // settings.
        payload.setMetadata(ResourceUploadUtils.getMetricMetadata(instance, payloadIndex, hasMorePayloads, root, totalPayloads,
        		adapterSettings.getCollectionStartTime(), type));

        return payload;
    }

}
