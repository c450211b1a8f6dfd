package com.vmware.adapter.handlers.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * GraphQL error answers: the first error's message is read whatever "data" holds.
 */
class CHResponseHandlerTest {

	@Test
	void theErrorIsReadWhenDataIsNullAndWithoutExtensions() {
		String answer = "{\"data\":null,\"errors\":[{\"message\":\"Invalid input\"}]}";
		assertEquals("Invalid input", CHResponseHandler.getRegistrationResponse(answer).getError());
		assertEquals("ERROR :: Invalid input", CHResponseHandler.getCHLoginAPIResponse(answer, "loginAPI"));
	}
}
