/*
 * Parses the response as a JSON object and returns its "data" member as a string; a missing key
 * throws JSONException.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoParser extends BaseParser<String> {









    @Override
    public String parseJSON(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        return json.getString("data");
    }

}
