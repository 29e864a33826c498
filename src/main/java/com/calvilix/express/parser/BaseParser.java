/*
 * Base type for the reply parsers, each of which turns a response string into a typed result
 * through parseJSON.
 */
package com.calvilix.express.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String jsonStr) throws JSONException;
	public String checkResponse(String response) throws JSONException {
		// Null or whitespace-only responses become null; anything else is returned untouched, not
		// trimmed.
		if (response == null || "".equals(response.trim())) {
			return null;
		} else {
			return response;
		}
	}
}
