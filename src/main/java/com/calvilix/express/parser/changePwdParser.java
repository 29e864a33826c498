/*
 * Hands back the response text unchanged, with no JSON parsing.
 */
package com.calvilix.express.parser;

import org.json.JSONException;

public class changePwdParser extends BaseParser<String>{

	@Override
	public String parseJSON(String json) throws JSONException {
		return json;
	}

}
