/*
 * Builds a NewFriend from a friend-search response. The friend object sits under data, which is
 * itself a JSON string, and its owner site, phone, code and name are copied in.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.NewFriend;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendParser extends BaseParser<NewFriend> {

    @Override
    public NewFriend parseJSON(String jsonStr) throws JSONException {
        NewFriend nf = null;
        // Null or empty input yields null; a status other than "true" yields a NewFriend whose
        // fields this method leaves unset.
        if (jsonStr != null && !"".equals(jsonStr)) {
            JSONObject jo = new JSONObject(jsonStr);
            nf = new NewFriend();
            if ("true".equals(jo.optString("status"))) {
                JSONObject js = new JSONObject(jo.getString("data")).getJSONObject("friend");
                nf.setOwner_site(js.optString("owner_site", ""));
                nf.setPhone(js.optString("EMPLOYEE_PHONE", ""));
                nf.setUser_code(js.optString("EMPLOYEE_CODE", ""));
                nf.setUser_name(js.optString("EMPLOYEE_NAME", ""));
            }
        }
        return nf;

    }

}
