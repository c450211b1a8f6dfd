/*
 * Registers this adapter instance as a CH_HYBRID agent with the CH backend, or updates an existing
 * registration, through GraphQL mutations posted to the ch.endpoint.uri property or the settings'
 * endpoint URL. registerToCHBackend and updateAgentToCHBackend each build an input from the
 * adapter settings and the ch.mgmt.pak.version property. They then call registerAgent or
 * updateAgent with three retries and a request for a fresh access token. Those methods recurse on
 * 500 and 403 statuses, and a 200 registration that reports the agent as already registered
 * resolves to the existing agent id. The two entry points turn every exception into null or false.
 */
package com.vmware.adapter.service;

import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.handlers.response.CHResponseHandler;
import com.vmware.adapter.model.AgentType;
import com.vmware.adapter.model.GraphQLRequest;
import com.vmware.adapter.model.registration.AdapterRegistrationRequest;
import com.vmware.adapter.model.registration.AdapterUpdateRequest;
import com.vmware.adapter.model.registration.AgentRegisterInput;
import com.vmware.adapter.model.registration.AgentRegistrationResponse;
import com.vmware.adapter.model.registration.AgentUpdateInput;
import com.vmware.adapter.model.registration.AgentUpdateResponse;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.Constants;
import com.vmware.adapter.util.JSONParser;
import com.vmware.adapter.util.LoggerUtils;

import javax.ws.rs.core.Response;

public class RegistrationService {

	/**
	 * Retry budget shared by registration and update. 3 retries allow up to four requests per
	 * call.
	 */
	private final int MAX_RETRIES = 3;
	private final LoggerUtils logger;
	private final CHAdapterSettings adapterSettings;

	/**
	 * Constructor for Registration service
	 * @param adapterSettings Adapter Settings
	 */
	public RegistrationService(CHAdapterSettings adapterSettings) {
		this.adapterSettings = adapterSettings;
		 logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), RegistrationService.class);
		 logger.info("onConfigure() :: Initialized RegistrationService Successfully");
	}

	/**
	 * Registration method for CH Backend
	 * @return String Agent Id 
	 */
	public String registerToCHBackend() {
		logger.info("onConfigure() :: REGISTRATION ::   Invoked Reg Svc Class.");

		try {
			// For statuses other than 200 and 500, registerAgent returns null and getId throws.
			// The catch below logs it, so the method returns null.
			AgentRegistrationResponse regDetails = registerAgent(generateRegistrationRequest(), MAX_RETRIES, true);
			return regDetails.getId();
		} catch (Exception e) {
			logger.error(" REGISTRATION ::   Exception in Registration flow" + e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Updates the agent details at CH Backend
	 * @return true if the returned agent id matches the configured one
	 */
	public boolean updateAgentToCHBackend() {
			logger.info("onConfigure() :: UPDATE AGENT ::  Invoked Reg Svc Class.");

			try {
				AgentUpdateResponse regDetails = updateAgent(generateAgentUpdateRequest(), MAX_RETRIES, true);
				// The update counts as done only when the backend echoes the configured agent id.
				// A null response or a null id throws inside the try, and the catch reports it as
				// false.
				if(!regDetails.getId().equals(adapterSettings.getChAgentId())) {
					return false;
				}
				return true ;
			} catch (Exception e) {
				logger.error(" UPDATE AGENT ::   Exception in Registration flow" + e.getMessage());
				return false ;

			}
	}

	/**
	 * API to generate the Agent Update Request
	 * @return AgentUpdateInput
	 */
	private AgentUpdateInput generateAgentUpdateRequest() {
		// Any exception while reading settings or the version property is logged and yields null
		// instead of a partly filled input.
		AgentUpdateInput reqEntity = new AgentUpdateInput();
		try {

			// Unlike the registration input, the update input carries the agent id already stored
			// in the settings.
			reqEntity.setId(adapterSettings.getChAgentId());
			reqEntity.setInstanceId(adapterSettings.getVropsInstanceID());
			reqEntity.setInstanceName(adapterSettings.getResourceName());
			reqEntity.setType(AgentType.CH_HYBRID);
			// The agent version defaults to 1.0.0 when the ch.mgmt.pak.version property is absent.
			// The registration input uses the same rule.
			reqEntity.setAgentVersion(CHAdapterConfigLoader.getInstance().getProperty("ch.mgmt.pak.version", "1.0.0"));
			reqEntity.setVropsVersion(adapterSettings.getVropsVersion());
			logger.info("onConfigure() ::   UPDATE AGENT  ::  Agent Update request generated Successfully for the adapterID -> "
					+ reqEntity.getInstanceId());

		} catch (Exception e) {
			logger.error("onConfigure() ::   UPDATE AGENT  ::  Failed to create the  Agent Update request -> " + e.getMessage());
			reqEntity = null;
		}

		return reqEntity;

	}

	/**
	 * API to generate the Agent Registration Request
	 * @return AgentRegisterInput
	 */
	private AgentRegisterInput generateRegistrationRequest() {

		// Same fields as the update input except the agent id, which this request does not send.
		// registerToCHBackend reads the id from the response instead.
		AgentRegisterInput reqEntity = new AgentRegisterInput();

		try {

			reqEntity.setInstanceId(adapterSettings.getVropsInstanceID());
			reqEntity.setInstanceName(adapterSettings.getResourceName());
			reqEntity.setVropsVersion(adapterSettings.getVropsVersion());
			reqEntity.setType(AgentType.CH_HYBRID);
			reqEntity.setAgentVersion(CHAdapterConfigLoader.getInstance().getProperty("ch.mgmt.pak.version", "1.0.0"));
			logger.info("onConfigure() ::  REGISTRATION ::  Registration request generated Successfully for the adapterID -> "
					+ reqEntity.getInstanceId());

		} catch (Exception e) {
			logger.error(
					"onConfigure() ::  REGISTRATION ::  Failed to create the Registration request -> " + e.getMessage());
			reqEntity = null;
		}

		return reqEntity;
	}

	/**
	 * API to register the  Registration to CH Backend
	 * @param entity entity Inputs
	 * @param retries max retry count
	 * @param shouldGenerateAccessToken bool value to Specify access token should be generated again
	 * @return registration response
	 */
	public AgentRegistrationResponse registerAgent(AgentRegisterInput entity, int retries,
			Boolean shouldGenerateAccessToken) {
		// Returns the parsed response on 200. Once retries run out it returns the last parsed 500
		// response, and for other statuses it returns null. A 500 and a 403 both retry with a newly
		// fetched token.
		Response response = null;
		String accessToken = null;
		// With shouldGenerateAccessToken false, the token stays null and the request is sent
		// without one. Every retry below passes true, so each retry fetches a fresh token.
		if (shouldGenerateAccessToken) {
			accessToken = getCHAccessToken();
			logger.info("onConfigure() ::  REGISTRATION ::  Fetched the accessToken");
		}
		GraphQLRequest request = new GraphQLRequest();
		request.setQuery(
				"mutation register($input: RegisterVropsAgentInput!) {   registerVropsAgent(input: $input){       id       type      instanceID    }}");
		request.setVariables(
				JSONParser.convertStringToJsonObject(JSONParser.toJson(new AdapterRegistrationRequest(entity))));

		String requestJSONString = JSONParser.toJson(request);

		logger.info("onConfigure() ::  REGISTRATION ::  GRAPHQL Request JSON generation successful.");

		String targetUri = CHAdapterConfigLoader.getInstance().getProperty("ch.endpoint.uri" , adapterSettings.getEndPointURL());
		
		logger.info("onConfigure() ::  REGISTRATION ::  target URI is -> " + targetUri);

		response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", accessToken);
		
		AgentRegistrationResponse responseObj = null;
		// The body is read once here and reused for parsing and logging in every branch.
		String respStr = response.readEntity(String.class);

		if (response.getStatus() == Response.Status.OK.getStatusCode()) {

			logger.info("onConfigure() ::  REGISTRATION ::  response status from CH -> 200!" + respStr);

			responseObj = CHResponseHandler.getRegistrationResponse(respStr);

			// A 200 can still carry an error instead of an id. checkAgentAlreadyRegistered then
			// recovers the existing id if the error says the agent is already registered;
			// otherwise the response is returned without an id.
			if (responseObj == null || responseObj.getId() == null) {
				logger.error("onConfigure() ::  REGISTRATION :: Error In Registration " + (responseObj == null ? respStr : responseObj.getError()));
				responseObj = checkAgentAlreadyRegistered(responseObj);
			} else {
				logger.info(
						"onConfigure() ::  REGISTRATION ::  response object  parsed successfully Agent ID is : "
								+ responseObj.getId());
			}
			
			return responseObj;
		} else if (response.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {

			responseObj = CHResponseHandler.getRegistrationResponse(respStr);
			logger.error("onConfigure() ::  REGISTRATION ::  Got Internal Error while registration "
					+ (responseObj == null ? respStr : responseObj.getError()));

			// Example: with 3 retries and a 500 each time, calls run with 3, 2, 1 and 0, and the
			// last one returns its own parsed 500 response.
			if (retries > 0) {
				logger.error("onConfigure() ::  REGISTRATION ::  Registration Retrying with attempt " + retries);
				retries--;
				return registerAgent(entity, retries, true);
			}
		} else if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode()) {

			logger.error("onConfigure() ::  REGISTRATION ::  Got forbidden Error!");
			if (retries > 0) {
				logger.error("onConfigure() ::  REGISTRATION ::  Registration Retrying with attempt " + retries);
				retries--;
				return registerAgent(entity, retries, true);
			}
		} else {

			// Other statuses are not retried. The body is parsed only for the log, and responseObj
			// stays null, so null is returned.
			logger.error("onConfigure() ::  REGISTRATION ::  Error in Registration: " + CHResponseHandler
					.getRegistrationResponse(respStr));
		}
		return responseObj;
	}
	
	/**
	 * API to update the Agent details to CH Backend
	 * @param entity Update Entity
	 * @param retries Max retry count
	 * @param shouldGenerateAccessToken  bool value to decide whether access tokens should be generated again
	 * @return agent update response
	 */
	public AgentUpdateResponse updateAgent(AgentUpdateInput entity, int retries,
			Boolean shouldGenerateAccessToken) {
		Response response = null;
		String accessToken = null;
		// A false flag leaves the token null. Each retry below passes true.
		if (shouldGenerateAccessToken) {
			accessToken = getCHAccessToken();
			logger.info("onConfigure() ::  UPDATE AGENT ::  Fetched the accessToken");
		}
		GraphQLRequest request = new GraphQLRequest();
		request.setQuery(
				"mutation updateVropsAgent($input: UpdateVropsAgentInput!) {   updateVropsAgent(input: $input)"
				+ "{       id       type      instanceID    }}");
		request.setVariables(
				JSONParser.convertStringToJsonObject(JSONParser.toJson(new AdapterUpdateRequest(entity))));

		String requestJSONString = JSONParser.toJson(request);

		logger.info("onConfigure() ::  UPDATE AGENT ::  GRAPHQL Request JSON generation successful.");

		String targetUri = CHAdapterConfigLoader.getInstance().getProperty("ch.endpoint.uri" , adapterSettings.getEndPointURL());
		
		logger.info("onConfigure() ::  UPDATE AGENT ::  target URI is -> " + targetUri);

		response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", accessToken);
		
		AgentUpdateResponse responseObj = null;
		String respStr = response.readEntity(String.class);
		// The raw response body is logged at error level for every status, before any branch is
		// taken.
		logger.error("Update Response from CH is : " + respStr);

		if (response.getStatus() == Response.Status.OK.getStatusCode()) {

			logger.info("onConfigure() ::  UPDATE AGENT ::  response status from CH -> 200!" + respStr);

			responseObj = CHResponseHandler.getAgentUpdateResponse(respStr);

			// A 200 returns the parsed response whatever its id. This check only decides the log
			// line, and updateAgentToCHBackend compares the id.
			if (responseObj != null && responseObj.getId() != null && responseObj.getId().equals(adapterSettings.getChAgentId())) {
				logger.info(
						"onConfigure() ::  UPDATE AGENT ::  response object  parsed successfully Agent ID is : "
								+ responseObj.getId());
			}
			
			return responseObj;
		} else if (response.getStatus() == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {

			responseObj = CHResponseHandler.getAgentUpdateResponse(respStr);
			logger.error("onConfigure() ::  UPDATE AGENT ::  Got Internal Error while registration "
					+ (responseObj == null ? respStr : responseObj.getError()));

			// Counts down as in registerAgent. After the last 500, the parsed 500 response, which
			// may be null, is returned.
			if (retries > 0) {
				logger.error("onConfigure() ::  UPDATE AGENT ::  Registration Retrying with attempt " + retries);
				retries--;
				return updateAgent(entity, retries, true);
			}
		} else if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode()) {

			logger.error("onConfigure() ::  UPDATE AGENT ::  Got forbidden Error!");
			if (retries > 0) {
				logger.error("onConfigure() ::  UPDATE AGENT ::  Registration Retrying with attempt " + retries);
				retries--;
				return updateAgent(entity, retries, true);
			}
		} else {

			// The body is parsed with getRegistrationResponse only to be logged. responseObj stays
			// null for these statuses.
			logger.error("onConfigure() ::  UPDATE AGENT ::  Error in Registration: " + CHResponseHandler
					.getRegistrationResponse(respStr));
		}
		return responseObj;
	}

	/**
	 * API to get the Registration access token and Handling Exception
	 * 
	 * @return accessToken
	 */
	public String getCHAccessToken() {
		// Any failure to obtain a token is logged and returned as null, and the request then goes
		// out with a null token.
		try {
			return RestClientExecutor.getAccessTokenFromCH(adapterSettings.getApiKey());
		} catch (Exception e) {
			logger.error("Error in generating api key " + e.getMessage());
		}
		return null;
	}

	/**
	 * API to check if the Agent is already registered
	 * @param responseObj Registration Response Object
	 * @return the response, with the previously registered agent id set if found
	 */
	private AgentRegistrationResponse checkAgentAlreadyRegistered(AgentRegistrationResponse responseObj) {
		// Recovery happens only when the error text contains
		// Constants.REG_ERROR_ALREADY_REGISTERED. A null response, a missing error or a different
		// error returns the argument unchanged.
		if (responseObj != null && responseObj.getError() != null
				&& responseObj.getError().contains(Constants.REG_ERROR_ALREADY_REGISTERED)) {
			logger.info("onConfigure() ::  REGISTRATION :: Agent ID was already Registered ");
			// The previous agent id is copied into the response's id, so registerToCHBackend
			// returns it like a fresh registration.
			String prevAgentID = responseObj.getAgentAlreadyRegisteredResponse().getAgentID();
			responseObj.setId(prevAgentID);
		}

		return responseObj;
	}

}
