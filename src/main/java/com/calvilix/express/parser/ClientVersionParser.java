/*
 * Builds a ClientVersion from a version-check reply, or returns null when the input is null, blank
 * or its status is false.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.ClientVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionParser extends BaseParser<ClientVersion> {

	@Override
	public ClientVersion parseJSON(String jsonStr) throws JSONException {
		ClientVersion v = null;
		if (jsonStr == null || "".equals(jsonStr.trim())) {
			return v;
		} else {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getBoolean also accepts the strings "true" and "false"; any other value, or a
			// missing key, throws.
			boolean status = jsonObject.getBoolean("status");
			if (status) {
				String versionInfo = jsonObject.getString("version_info");
				// version_info is read as text and parsed again, so it may arrive nested or as an
				// encoded string; each of its four keys is required.
				JSONObject jsonObject1 = new JSONObject(versionInfo);
				v = new ClientVersion();
				String VERSION_ID = jsonObject1.getString("VERSION_ID");
				v.setVersion(VERSION_ID);
				String VERSION_SIZE = jsonObject1.getString("VERSION_SIZE");
				v.setFileSize(VERSION_SIZE);
				String VERSION_MESSAGE = jsonObject1.getString("VERSION_MESSAGE");
				v.setMessage(VERSION_MESSAGE);
				String DOWN_URL = jsonObject1.getString("DOWN_URL");
				v.setUrl(DOWN_URL);
			}

			return v;
		}
	}

}
