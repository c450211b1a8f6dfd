/*
 * Fakes the GraphQL backend with a JDK HttpServer on the TestSupport port. Each request whose body
 * names an ingest or agent operation records its Authorization header and takes the next queued
 * status. Any other request gets a login answer carrying new-token. service queues the statuses,
 * loads the configuration, starts the server and returns a ResourceUploadService. The tests
 * compare the recorded headers with the expected tokens and retry count, and the server is stopped
 * after each test.
 */
package com.vmware.adapter.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vmware.adapter.TestSupport;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.model.assets.IngestionResourceRequest;
import com.vmware.adapter.model.metrics.IngestionMetricsRequest;
import com.vmware.adapter.model.registration.AgentRegisterInput;
import com.vmware.adapter.model.registration.AgentUpdateInput;
import com.vmware.adapter.util.CHAdapterSettings;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * How an upload or a registration answers the backend's statuses: retry on 500, a new token on 403,
 * and fail at once on any other status.
 */
class UploadRetryTest {

	/** Statuses the test backend answers the uploads and registrations with, in order; 200 means done. */
	private final LinkedList<Integer> statuses = new LinkedList<>();
	/** The Authorization header of each upload or registration. */
	private final List<String> uploadTokens = new ArrayList<>();
	/**
	 * Replaced by each service call; the last test stops the first server before starting a
	 * second.
	 */
	private HttpServer server;

	private ResourceUploadService service(Integer... answers) throws Exception {
		// Each queued status is used by one upload or registration request, so a test queues one
		// per request it expects.
		statuses.addAll(Arrays.asList(answers));
		TestSupport support = new TestSupport(Map.of());
		CHAdapterConfigLoader.getInstance().loadConfigProperties();
		CHAdapterSettings.getCHAdapterSettingInstance().setApiKey("key");
		server = HttpServer.create(new InetSocketAddress("localhost", support.port), 0);
		server.createContext("/graphql", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = 200;
			String answer = "{\"data\":{\"loginAPI\":{\"accessToken\":\"new-token\",\"refreshToken\":\"r\"}}}";
			// Matches a name starting with ingestVrops or ending with VropsAgent, followed by "(";
			// other bodies, such as the login, fall through to the default answer.
			Matcher operation = Pattern.compile("(ingestVrops\\w+|\\w+VropsAgent)\\(").matcher(body);
			if (operation.find()) {
				uploadTokens.add(exchange.getRequestHeaders().getFirst("Authorization"));
				status = statuses.removeFirst();
				// Ingest operations answer true; agent operations answer an object whose id,
				// agent-1, the registration calls return.
				String result = operation.group(1).startsWith("ingest") ? "true" : "{\"id\":\"agent-1\"}";
				// A failing status gets a GraphQL error body with null data, sent with that HTTP
				// status.
				answer = status == 200 ? "{\"data\":{\"" + operation.group(1) + "\":" + result + "}}"
						: "{\"data\":null,\"errors\":[{\"message\":\"status " + status + "\"}]}";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 answer, not its character count.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return new ResourceUploadService(CHAdapterSettings.getCHAdapterSettingInstance());
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void aServerErrorIsRetriedWithTheSameToken() throws Exception {
		// 500 then 200: one retry, and both requests carry the token passed in.
		assertTrue(service(500, 200).uploadResources(new IngestionResourceRequest(), 3, false, "old-token"));
		assertEquals(List.of("Bearer old-token", "Bearer old-token"), uploadTokens);
	}

	@Test
	void aServerErrorAfterAFetchedTokenIsRetriedWithThatToken() throws Exception {
		// Six statuses, two per call: each call's first try gets 500 and its retry 200. Every
		// header is expected to be new-token, the login answer, so the retry keeps the fetched
		// token.
		service(500, 200, 500, 200, 500, 200);
		CHAdapterSettings settings = CHAdapterSettings.getCHAdapterSettingInstance();
		RegistrationService registration = new RegistrationService(settings);
		assertEquals("agent-1", registration.registerAgent(new AgentRegisterInput(), 3, true).getId());
		assertEquals("agent-1", registration.updateAgent(new AgentUpdateInput(), 3, true).getId());
		assertTrue(new MetricUploadService(settings).uploadMetrics(new IngestionMetricsRequest(), 3, true, null));
		assertEquals(Collections.nCopies(6, "Bearer new-token"), uploadTokens);
	}

	@Test
	void aForbiddenUploadFetchesANewToken() throws Exception {
		// 403 then 200: the retry carries new-token from the login answer instead of old-token.
		assertTrue(service(403, 200).uploadResources(new IngestionResourceRequest(), 3, false, "old-token"));
		assertEquals(List.of("Bearer old-token", "Bearer new-token"), uploadTokens);
	}

	@Test
	void anotherStatusFailsAtOnceAndRetriesEnd() throws Exception {
		// 400 is neither 500 nor 403, so there is one request and a false result.
		assertFalse(service(400).uploadResources(new IngestionResourceRequest(), 3, false, "old-token"));
		assertEquals(1, uploadTokens.size());
		// Frees the port for the second server and restarts the header count at 0.
		stopServer();
		uploadTokens.clear();
		// Retry count 3 with four 500s: 1 try + 3 retries = 4 requests, then false.
		assertFalse(service(500, 500, 500, 500).uploadResources(new IngestionResourceRequest(), 3, false, "old-token"));
		assertEquals(4, uploadTokens.size(), "the first try and three retries");
	}
}
