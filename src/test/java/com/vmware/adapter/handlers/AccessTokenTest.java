/*
 * Checks token handling against the local test backend. A login with the API key leaves a refresh
 * token in the settings. CHAccessTokenHandler then trades that refresh token, not the API key, for
 * a new access token and a new refresh token, and hands back the same token on the next call. The
 * used refresh token is then expected to be refused, and an unknown one gives null.
 */
package com.vmware.adapter.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.adapter.TestSupport;
import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.util.CHAdapterSettings;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The access token: taken from the refresh token the login left, then reused.
 */
class AccessTokenTest {

	@Test
	void theAccessTokenComesFromTheRefreshTokenAndIsReused() throws Exception {
		// The backend runs until the finally block, which stops it even when an assertion fails.
		TestSupport support = new TestSupport(Map.of()).startBackend();
		try {
			CHAdapterConfigLoader.getInstance().loadConfigProperties();
			CHAdapterSettings settings = CHAdapterSettings.getCHAdapterSettingInstance();
			// A wrong key, so any token the handler gets afterwards can only come from the refresh
			// token.
			settings.setApiKey("not-the-key");
			String loginToken = RestClientExecutor.getAccessTokenFromCH(TestSupport.API_KEY);
			String firstRefreshToken = settings.getRefreshToken();
			assertNotNull(firstRefreshToken);

			String token = CHAccessTokenHandler.getInstance().getCHAccessToken();
			assertNotNull(token, "the refresh token is used, not the (wrong) API key");
			assertNotEquals(loginToken, token);
			assertNotEquals(firstRefreshToken, settings.getRefreshToken(), "the refresh token is replaced");
			assertEquals(token, CHAccessTokenHandler.getInstance().getCHAccessToken(), "a young token is reused");
			assertThrows(RuntimeException.class, () -> RestClientExecutor.getAccessTokenFromCHRefreshToken(firstRefreshToken));

			// Dropping the static manager discards the cached token, so the next call is not
			// answered from it.
			CHAccessTokenHandler.tokenManager = null;
			settings.setRefreshToken("unknown");
			assertNull(CHAccessTokenHandler.getInstance().getCHAccessToken());
		} finally {
			support.backend.stop();
		}
	}
}
