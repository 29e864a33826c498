/*
 * Turns a login reply into a UserInfo. On success it copies the login name, user name and site
 * name from userInfo plus the update fields from softupdate; on failure only one field is set.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<UserInfo> {
	private UserInfo userInfo = null;
	
	public LoginParser() {

	}
	@Override
	public UserInfo parseJSON(String jsonStr) throws JSONException {
		JSONObject jsAll = new JSONObject(jsonStr);
		boolean success = jsAll.getBoolean("success");
		// A fresh UserInfo is created on every call, so a failed login still returns a non-null
		// object.
		userInfo = new UserInfo();
		if(success){
			JSONObject js = new JSONObject(jsAll.getString("userInfo"));
			JSONObject js2 = new JSONObject(jsAll.getString("softupdate"));
			
			userInfo.setEmployee_code(js.optString("LOGIN_NAME", ""));
			userInfo.setEmployee_name(js.optString("USER_NAME", ""));
			userInfo.setMust_update(js2.optString("MUST_UPDATE", ""));
			userInfo.setHave_new_version(js2.optString("HAVE_NEW_VERSION", ""));
			userInfo.setDownload_url(js2.optString("DOWNLOAD_URL", ""));
			userInfo.setUpdate_desc(js2.optString("UPDATE_DESC", ""));
			userInfo.setLatest_version_code(js2.optString("LATEST_VERSION_CODE", ""));
			
			String phone = js.optString("ALIAS", "");
			// optString gives "null" for a JSON null alias, and then the login name is used as the
			// phone, e.g. ALIAS null with LOGIN_NAME "1001" gives phone "1001"; a missing ALIAS
			// yields "" and is kept as is.
			if(!"null".equals(phone)){
				userInfo.setPhone(phone);
			}else{
				userInfo.setPhone(js.optString("LOGIN_NAME", ""));
			}
			userInfo.setOwner_site(js.optString("SITE_NAME"));
		}else{
			// on failure the server message is carried in the site id field
			userInfo.setSiteID(jsAll.optString("msg", ""));
		}
		return userInfo;
	}

	
}
