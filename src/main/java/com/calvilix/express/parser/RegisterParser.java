/*
 * Returns the raw response text unchanged, with no JSON parsing or checks.
 */
package com.calvilix.express.parser;

import org.json.JSONException;

public class RegisterParser extends BaseParser<String> {

	

    @Override
    public String parseJSON(String jsonStr) throws JSONException {
        return jsonStr;
    }


}
