/*
 * Wraps one shared pretty-printing Gson instance for serialising objects and parsing JSON from
 * strings or readers. It also offers a lenient helper that returns a JsonObject or null.
 */
package com.vmware.adapter.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.lang.reflect.Type;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JSONParser {
	private static Logger logger = LogManager.getLogger(JSONParser.class.getName());

	private static Gson gson = null;

	static {
		final GsonBuilder builder = new GsonBuilder();
		// Pretty printing makes toJson output multi-line; the single static instance is shared by
		// every caller.
		gson = builder.setPrettyPrinting().create();
	}

	public static String toJson(Object dataObj) {
		String json = gson.toJson(dataObj);
		return json;
	}

	public static <T> T fromJson(String json, Class<T> dataObj) {
		T t = gson.fromJson(json, dataObj);
		return t;
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		T t = gson.fromJson(json, typeOfT);
		return t;
	}

	public static <T> T fromJson(Reader in, Type typeOfT) {
		T t = gson.fromJson(in, typeOfT);
		return t;
	}

	/**
	 * This returns null for null input, for unparseable text (which is logged) and for valid
	 * non-object JSON such as "[1]".
	 */
	public static JsonObject convertStringToJsonObject(String str) {
		JsonObject jObject = null;

		if (null != str) {
			JsonElement jelement = null;
			try {
				jelement = new JsonParser().parse(str);
			} catch (Exception e) {
				logger.error("Exception is ", e);
			}
			if (null != jelement && jelement.isJsonObject()) {
				jObject = jelement.getAsJsonObject();
			}

		}
		return jObject;

	}
}
