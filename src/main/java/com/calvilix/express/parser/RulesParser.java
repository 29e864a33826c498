/*
 * Converts a rules response into RulesInfo beans when status is the string "true". Each entry of
 * regulation_list, itself a JSON string, becomes one bean, and every bean gets the same top-level
 * UPDATE_TIME. Any other status returns null.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.RulesInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesParser extends BaseParser<ArrayList<RulesInfo>> {

    @Override
    public ArrayList<RulesInfo> parseJSON(String jsonStr) throws JSONException {
        JSONObject js = new JSONObject(jsonStr);
        // Read before the status check, so a response without UPDATE_TIME throws even when status
        // is not "true".
        final String UPDATE_TIME = js.getString("UPDATE_TIME");
        if ("true".equals(js.getString("status"))) {
            ArrayList<RulesInfo> list = new ArrayList<RulesInfo>();
            JSONArray jsonArray = new JSONArray(js.getString("regulation_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                RulesInfo rulesInfo = new RulesInfo();
                JSONObject jo = jsonArray.getJSONObject(i);
                // An absent REGULATIONS_ID defaults to "", which makes Long.parseLong throw the
                // unchecked NumberFormatException.
                rulesInfo.setId(Long.parseLong(jo.optString("REGULATIONS_ID", "")));
                rulesInfo.setREGULATIONS_TITLE(jo.optString("REGULATIONS_TITLE", ""));
                rulesInfo.setREGULATIONS_CONTENT(jo.optString("REGULATIONS_CONTENT", ""));
                rulesInfo.setREGULATIONS_TYPE_NAME(jo.optString("REGULATIONS_TYPE_NAME", ""));
                // Parsed again for each entry; for example "42" gives 42L.
                rulesInfo.setUPDATE_TIME(Long.parseLong(UPDATE_TIME));
                list.add(rulesInfo);
            }
            return list;
        }
        return null;
    }

}
