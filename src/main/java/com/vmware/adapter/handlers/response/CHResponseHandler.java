/*
 * Parses backend JSON bodies that carry either a "data" object or an "errors" array into
 * registration, update, ingestion or token results. The registration, update and ingestion parsers
 * swallow parse failures and return null. The login parser instead wraps any failure in a
 * RuntimeException, and the refresh-token parser does no checks at all.
 */
package com.vmware.adapter.handlers.response;

import com.google.gson.JsonObject;
import com.vmware.adapter.model.assets.IngestionResponse;
import com.vmware.adapter.model.registration.AgentAlreadyRegisteredResponse;
import com.vmware.adapter.model.registration.AgentRegistrationResponse;
import com.vmware.adapter.model.registration.AgentUpdateResponse;
import com.vmware.adapter.util.JSONParser;

public class CHResponseHandler {

  
  /**
   * Returns data.registerVropsAgent mapped to AgentRegistrationResponse; returns null if the body
   * cannot be parsed, the path is missing, or neither branch applies.
   */
  public static AgentRegistrationResponse getRegistrationResponse(String readEntity) {
    try {
      JsonObject resObj = JSONParser.convertStringToJsonObject(readEntity);
      // Without a "data" object, the first error of "errors" becomes the error response.
      if (resObj.has("data") && resObj.get("data").isJsonObject()) {
        return JSONParser.fromJson(JSONParser.toJson(resObj.get("data").getAsJsonObject().get("registerVropsAgent").getAsJsonObject()),
                AgentRegistrationResponse.class);
      } else if (resObj.get("errors") != null ) {
    	// Only the first error's message is used; an empty errors array throws inside the try and
    	// yields null.
    	String errors = resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("message").getAsString();
    	AgentRegistrationResponse errorResp = new AgentRegistrationResponse();
    	errorResp.setError(errors);
    	// The earlier agent is read from the first error's "extensions", when it has them.
    	if(resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().has("extensions")
    			&& resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("extensions").isJsonObject()) {
    		errorResp.setAgentAlreadyRegisteredResponse(JSONParser.fromJson(JSONParser.toJson(resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("extensions").getAsJsonObject()),
    				AgentAlreadyRegisteredResponse.class));
    	}
        return errorResp;
      }
    } catch (Exception e) {}
    return null;
  }
  
  /**
   * Same pattern as registration, for data.updateVropsAgent, without the extensions lookup.
   */
  public static AgentUpdateResponse getAgentUpdateResponse(String readEntity) {
	    try {
	      JsonObject resObj = JSONParser.convertStringToJsonObject(readEntity);
	      if (resObj.has("data") && resObj.get("data").isJsonObject()) {
	        return JSONParser.fromJson(JSONParser.toJson(resObj.get("data").getAsJsonObject().get("updateVropsAgent").getAsJsonObject()),
	                AgentUpdateResponse.class);
	      } else if (resObj.get("errors") != null ) {
	    	String errors = resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("message").getAsString();
	    	AgentUpdateResponse errorResp = new AgentUpdateResponse();
	    	errorResp.setError(errors);
	        return errorResp;
	      }
	    } catch (Exception e) {}
	    return null;
	  }
  public static IngestionResponse getIngestionResponse(String readEntity, String ingestionType) {
    try {
      JsonObject resObj = JSONParser.convertStringToJsonObject(readEntity);
      IngestionResponse resp = new IngestionResponse();
      if (resObj.has("data") && resObj.get("data").isJsonObject()) {
        // ingestionType names the boolean field under data; for example, {"data":{"t":true}} read
        // with "t" gives status true.
        resp.setStatus(resObj.get("data").getAsJsonObject().get(ingestionType).getAsBoolean());
        return resp;
      } else if (resObj.get("errors") != null ) {
        String errors = resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("message").getAsString();
        resp.setErrorMsg(errors);
        return resp;
      }
    } catch (Exception e) {}
    return null;
  }

  /**
   * A token is returned as is, while an error message is returned with the prefix "ERROR :: " so
   * that callers can tell it apart from a token.
   */
  public static String getCHLoginAPIResponse(String readEntity, String apiType) {
    try {
      JsonObject resObj = JSONParser.convertStringToJsonObject(readEntity);
      // The errors branch is reached when data is missing or null, or its apiType field is not an
      // object.
      if (resObj.has("data") && resObj.get("data").isJsonObject()
          && resObj.get("data").getAsJsonObject().get(apiType).isJsonObject()) {
        return resObj.get("data").getAsJsonObject().get(apiType).getAsJsonObject().get("accessToken").getAsString();
      } else if (resObj.get("errors") != null ) {
    	  String errors = resObj.get("errors").getAsJsonArray().get(0).getAsJsonObject().get("message").getAsString();
    	  return "ERROR :: "+errors;
      }else {
        throw new RuntimeException("Error in parsing CH Response");
      }
    } catch (Exception e) {
      // The parsing RuntimeException thrown above is also caught here, so its text ends up after
      // this prefix.
      throw new RuntimeException("Error while communicating to  CH Backend, " + e.getMessage());
    }
  }

  public static String getCHRefreshToken(String readEntity, String apiType) {
    JsonObject resObj = JSONParser.convertStringToJsonObject(readEntity);
    // Any missing field or non-object value along data.apiType.refreshToken throws straight to the
    // caller.
    return resObj.get("data").getAsJsonObject().get(apiType).getAsJsonObject().get("refreshToken").getAsString();
  }
}
