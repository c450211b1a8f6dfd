/*
 * Builds and caches one JAX-RS client for the process and uses it for JSON GET, POST and PUT calls
 * and for two GraphQL token mutations against the configured endpoint. setlogger must run first,
 * because it stores the adapter settings and the logger that every other method reads; calling
 * anything earlier fails on a null logger. getClient, resetClient and both token methods are
 * static synchronized, so they share the class lock. The token methods reach getClient through
 * executeUpdateRequest, which the reentrant lock allows. resetClient closes the cached client so
 * that the next getClient builds a fresh one from the current settings.
 */
package com.vmware.adapter.client;

import static javax.ws.rs.core.HttpHeaders.AUTHORIZATION;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.handlers.response.CHResponseHandler;
import com.vmware.adapter.model.CHRefreshMutationRequestBody;
import com.vmware.adapter.model.GraphQLRequest;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.Constants;
import com.vmware.adapter.util.JSONParser;
import com.vmware.adapter.util.LoggerUtils;

import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.glassfish.jersey.apache.connector.ApacheClientProperties;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

/**
 * RestClientExecutor class to initialize a single shared instance of Client
 */
public class RestClientExecutor {
	/**
	 * logger
	 */
	private static LoggerUtils logger;

	private static final int PAGE_SIZE = 500;
	
	/**
	 * Shared client, rebuilt lazily after a reset
	 */
	private static Client client;

	/**
	 * Set by setlogger. getClient reads the proxy fields from it, and both token methods write the
	 * new refresh token back into it.
	 */
	private static CHAdapterSettings adapterSettingsStatic;
	
	
	public static void setlogger(CHAdapterSettings adapterSettings) {
		RestClientExecutor.adapterSettingsStatic = adapterSettings;
		RestClientExecutor.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(),
				RestClientExecutor.class);
	}

	/**
	 * Create a client using default config details
	 *
	 * @return Client
	 */
	public synchronized static Client getClient() {

		
		// The client is built lazily under the class lock, so only the first caller after start-up
		// or after resetClient constructs it. If construction throws, the error is logged, the
		// field stays null and null is returned, so the next call tries again.
		if (client == null) {
			logger.info("Client is null regenerating");
			// Create client using the Proxy server config details
			try {
				SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
				// Null key and trust managers make the context use the JVM's default ones, so
				// server certificates are checked against the default trust store.
				sslcontext.init(null, null, new SecureRandom());

				ClientConfig configuration = new ClientConfig();
				// Both values are in milliseconds: 60 s to connect and 120 s to read a response.
				configuration.property(ClientProperties.CONNECT_TIMEOUT, 60000);
				configuration.property(ClientProperties.READ_TIMEOUT, 120000);

 				// A proxy is used only when the host is set and the port is non-zero. A port of 0
 				// means no proxy even when a host is given.
 				if (adapterSettingsStatic != null && adapterSettingsStatic.getProxyHostName() != null
 						&& adapterSettingsStatic.getProxyPort() != 0) {
 					configuration.property(ClientProperties.PROXY_URI, generateProxyURI());
 					// Jersey's default connector does not apply an Apache credentials provider, so
 					// the Apache connector is switched on for proxied clients.
 					configuration.connectorProvider(new ApacheConnectorProvider());
 					if (adapterSettingsStatic.getProxyUserName() != null
 							&& adapterSettingsStatic.getProxyPassword() != null) {
 						CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
 						// With a non-empty domain, an NTLM entry scoped to the proxy host and port
 						// is added. The basic entry below is registered in both cases under
 						// AuthScope.ANY, so it matches any host, port and scheme.
 						if (adapterSettingsStatic.getProxyDomain() != null
 								&& !adapterSettingsStatic.getProxyDomain().isEmpty()) {
							AuthScope ntlmAuthScope = new AuthScope(adapterSettingsStatic.getProxyHostName(),
									adapterSettingsStatic.getProxyPort(), AuthScope.ANY_REALM, "NTLM");
							credentialsProvider.setCredentials(ntlmAuthScope,
									new NTCredentials(adapterSettingsStatic.getProxyUserName(),
											adapterSettingsStatic.getProxyPassword(), null,
											adapterSettingsStatic.getProxyDomain()));
 						}
						credentialsProvider.setCredentials(AuthScope.ANY,
								new UsernamePasswordCredentials(adapterSettingsStatic.getProxyUserName(),
										adapterSettingsStatic.getProxyPassword()));
						configuration.property(ApacheClientProperties.CREDENTIALS_PROVIDER, credentialsProvider);
 					}
 					logger.info("CLIENT :: Proxy Configuration is set");
 				} else {
 					logger.info("CLIENT ::  No Proxy Configuration");
 				}

				client = ClientBuilder.newBuilder().sslContext(sslcontext).withConfig(configuration).build();
				// The thread sleeps two seconds while holding the class lock, so other callers of
				// getClient, resetClient and the token methods wait as well.
				Thread.sleep(2000);
			} catch (Exception e) {
				logger.error("RestHandler, error in getting the client: " + e.getMessage());
			}
		}
		return client;
	}

	/**
	 * Call to execute Rest GET requests
	 *
	 * @param uri
	 * @param queryParam
	 * @param authToken
	 * @return Response
	 */
	public static Response executeGETRequest(String uri, Map<String, Object> queryParam, String authToken) {
		Response response = null;
		try {
			logger.info("Under REST Handler to execute GET calls for URI: " + uri);
			Client getClient = getClient();
			WebTarget webTarget = getClient.target(uri);
			// WebTarget is immutable, so each queryParam call returns a new target that must be
			// reassigned. A null or empty map leaves the URI unchanged.
			if (queryParam != null && !queryParam.isEmpty()) {
				for (Map.Entry<String, Object> entry : queryParam.entrySet()) {
					logger.info("Query Params, Key = " + entry.getKey() + ", Value = " + entry.getValue());
					webTarget = webTarget.queryParam(entry.getKey(), entry.getValue());
				}
			}

			Builder invocationBuilder;

			// The Authorization header is added only when a token is given. The token methods pass
			// null because they are the calls that obtain one.
			if(authToken != null) {
				invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON)
							.accept(MediaType.APPLICATION_JSON)
							.header(AUTHORIZATION, "Bearer "+authToken);

			} else {
				invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON);
			}

			response = invocationBuilder.get();
			logger.info("Under REST Handler, execute GET call Successful! ");
		} catch (Exception e) {
			// Any failure, including a null client from getClient, is logged and turns into a null
			// return, so callers must check for null rather than catch.
			logger.error("RestHandler, error in executing the get call: " + e.getMessage());
		}
		return response;
	}

	/**
	 * Call to execute Rest POST or PUT requests
	 *
	 * @param uri
	 * @param queryParam
	 * @param request
	 * @param requestType
	 * @param authToken
	 * @return Response
	 */
	public static Response executeUpdateRequest(String uri, Map<String, Object> queryParam, String request,
			String requestType, String authToken) {
		Response response = null;
		try { 
			logger.info("Under REST Handler to execute UPDATE calls for URI: " + uri + " of type : " + requestType);
			Client postClient = getClient();
			WebTarget webTarget = postClient.target(uri);
			if (queryParam != null && !queryParam.isEmpty()) {
				for (Map.Entry<String, Object> entry : queryParam.entrySet()) {
					logger.debug("Query Params, Key = " + entry.getKey() + ", Value = " + entry.getValue());
					webTarget = webTarget.queryParam(entry.getKey(), entry.getValue());
				}
			}

			Builder invocationBuilder;

			if(authToken != null) {
				invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON)
							.accept(MediaType.APPLICATION_JSON)
							.header(AUTHORIZATION, "Bearer "+authToken);

			} else {
				invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON);
			}
			// Type matching is exact and case-sensitive, so "post" or any other value logs an
			// error and returns null. A null requestType throws, is caught below and also gives
			// null.
			if (requestType.equals("POST")) {
				response = invocationBuilder.post(Entity.json(request));
			} else if (requestType.equals("PUT")) {
				response = invocationBuilder.put(Entity.json(request));
			} else {
				logger.error("RestHandler, Invalid Update Type!");
			}
		} catch (Exception e) {
			logger.error("RestHandler, error in executing the update call: " + e.getMessage());
		}
		return response;
	}

	/***
	 * Method to get the AT from CH Backend
	 * @param apiKey
	 * @return
	 * @throws RuntimeException
	 */
	public static synchronized String getAccessTokenFromCH(String apiKey) {
		try {
			Response response = null;

			/* Construct Login API request using GraphQL*/
			GraphQLRequest request = new GraphQLRequest();
			request.setQuery("mutation LoginAPI($apiKey: String!) {  loginAPI(apiKey: $apiKey) { accessToken refreshToken } }");
			request.setOperationName("LoginAPI");
			// The key goes through toJson so it becomes a quoted, escaped JSON string before the
			// variables text is parsed into an object.
			request.setVariables(JSONParser.convertStringToJsonObject("{ \"apiKey\": "+JSONParser.toJson(apiKey)+"}"));

			String requestJSONString = JSONParser.toJson(request);

			/* Constructing Get AT URI from config*/
			String targetUri = CHAdapterConfigLoader.getInstance()
					.getProperty("ch.endpoint.uri", "https://apps.backend.example/graphql");
			/*
			 * Initiating GraphQL Request, POST request is used to get AT from CH
			 */
			response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", null);
			// Only the exact OK status is accepted. Any other status, or a null response from
			// executeUpdateRequest, becomes a RuntimeException.
			if (response != null && response.getStatus() == Constants.HTTPS_STATUS_OK) {
				String respStr = response.readEntity(String.class);
				String parsedResponse = CHResponseHandler.getCHLoginAPIResponse(respStr, "loginAPI");
				// The response handler marks failures with an "ERROR ::" marker inside the
				// returned string instead of throwing, so that marker is checked here.
				if (parsedResponse != null && parsedResponse.contains("ERROR ::")) {
					
					logger.error("Error in login API Invocation : " + parsedResponse);
					throw new RuntimeException("Invalid api key, Please check the api key and try again!");
				}
				// As a side effect, the refresh token from the same body replaces the one in the
				// settings, ready for getAccessTokenFromCHRefreshToken.
				adapterSettingsStatic.setRefreshToken(CHResponseHandler.getCHRefreshToken(respStr, "loginAPI"));
				return parsedResponse;
			} else {
				throw new RuntimeException("Error while connecting to CH backend, Please retry with proper configuration!");
			}	
		} catch (Exception e) {
			// Every failure, including the two thrown above, is rethrown as a new RuntimeException
			// carrying only the message. Callers see the original text but not its type or stack
			// trace.
			throw new RuntimeException(e.getMessage());
		}
	}
	

	/***
	 * Method to get the AT from CH Backend using a refresh token
	 * @param refreshToken
	 * @return
	 * @throws RuntimeException
	 */
	public static synchronized String getAccessTokenFromCHRefreshToken(String refreshToken) {
		try {
			Response response = null;

			/* Construct Refresh API request using GraphQL*/
			GraphQLRequest request = new GraphQLRequest();
			request.setQuery("mutation getCHAccessTokenFromRefreshToken($refreshToken: String!){ refresh(token: $refreshToken){ accessToken refreshToken }}");			
			// The token is wrapped in a request-body object and serialised, then parsed back so
			// the variables field holds a JSON object rather than a string. Unlike the login call,
			// no operation name is set.
			request.setVariables(JSONParser.convertStringToJsonObject(JSONParser.toJson(new CHRefreshMutationRequestBody(refreshToken))));

			String requestJSONString = JSONParser.toJson(request);

			/* Constructing Get AT URI from config*/
			String targetUri = CHAdapterConfigLoader.getInstance()
					.getProperty("ch.endpoint.uri", "https://apps.backend.example/graphql");
			/*
			 * Initiating GraphQL Request, POST request is used to get AT from CH
			 */
			response = RestClientExecutor.executeUpdateRequest(targetUri, null, requestJSONString, "POST", null);
			if (response != null && response.getStatus() == Constants.HTTPS_STATUS_OK) {
				String respStr = response.readEntity(String.class);
				String parsedResponse = CHResponseHandler.getCHLoginAPIResponse(respStr, "refresh");
				if (parsedResponse != null && parsedResponse.contains("ERROR ::")) {
					
					logger.error("Error in refresh API Invocation : " + parsedResponse);
					throw new RuntimeException("Invalid Refresh token, Please check the refresh token and try again!");
				}
				// The refresh token returned alongside the access token replaces the stored one,
				// so the next refresh uses the token returned here.
				adapterSettingsStatic.setRefreshToken(CHResponseHandler.getCHRefreshToken(respStr, "refresh"));
				return parsedResponse;
			} else {
				throw new RuntimeException("Error while connecting to CH backend, Please retry with proper configuration!");
			}	
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * Call to reset the client
	 */
	public synchronized static void resetClient() {
		// Closing releases the old client. Clearing the field makes the next getClient rebuild it,
		// picking up any changed proxy settings.
		if(client != null){
			client.close();
		}
		client = null;
		logger.info(" Client Reset Successful! ");
	}

	private static Object generateProxyURI() {
		return "http://" + adapterSettingsStatic.getProxyHostName() + ":" + adapterSettingsStatic.getProxyPort();
	}
}
