package com.lordador.myhelper.utils.http;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Takes the text of a response and turns it into org.json values.
 */
public class JsonHttpResponseHandler {

	/** A JSONObject, JSONArray, or plain value; null for an empty body. */
	protected Object parseResponse(String jsonStr) throws JSONException {
		if (jsonStr == null || jsonStr.trim().length() == 0) {
			return null;
		}
		// Only the first value is read, and anything after it is ignored. Unquoted text comes back
		// as a String.
		return new JSONTokener(jsonStr.trim()).nextValue();
	}
}
