/*
 * Returns the response string unchanged, leaving its interpretation to the caller.
 */
package com.calvilix.express.parser;

import org.json.JSONException;

public class ForgetParser extends BaseParser<String> {

	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		return jsonStr;
	}
}
