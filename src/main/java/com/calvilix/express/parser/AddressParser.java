/*
 * Parses a contact-list reply and, when status is "true", merges its entries into the local
 * ADDRESS_LIST.db through xUtils DbUtils, skipping phone numbers that are already stored. It
 * returns true after merging, false for any other status and null for null input. The database is
 * opened with the context passed to the constructor.
 */
package com.calvilix.express.parser;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.activity_task.ContractActivity;
import com.calvilix.express.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser extends BaseParser<Boolean> {
	private Context context;
    public AddressParser(ContractActivity context) {
    	this.context=context;
	}

	@Override
	public Boolean parseJSON(String jsonStr) throws JSONException {
		if (jsonStr == null) {
			return null; 
		}

		JSONObject jsonObject = new JSONObject(jsonStr);
		String status = jsonObject.getString("status");
		if ("true".equals(status)) {
			DbUtils db = DbUtils.create(context,"ADDRESS_LIST.db");
			List<ContactInfo> storedContacts = null;
			try {
				// A read failure is only logged; storedContacts then stays null and is replaced by
				// an empty list below, so every entry is treated as new.
				storedContacts = db.findAll(Selector.from(ContactInfo.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(storedContacts==null){
				storedContacts = new ArrayList<ContactInfo>();
			}
			String address_list= jsonObject.getString("address_list");
			// address_list is read as text and parsed again, so it works whether it arrives as a
			// nested array or as a JSON-encoded string.
			JSONArray array =new JSONArray(address_list);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				
				JSONObject jsonObject1 = (JSONObject) array.get(i);
				// Every field is read with getString, so an entry missing any of these keys aborts
				// the parse with JSONException after earlier entries were already saved.
				String USER_CREATE_TIME = jsonObject1.getString("USER_CREATE_TIME");
				String USER_NAME = jsonObject1.getString("USER_NAME");//姓名
				String USER_PHONE = jsonObject1.getString("USER_PHONE");//手机号
				String USER_SITE_ID = jsonObject1.getString("USER_SITE_ID");//网点id
				String USER_SEND_ID = jsonObject1.getString("USER_SEND_ID");//网点编址
				String USER_SUPERIOR_PHONE = jsonObject1.getString("USER_SUPERIOR_PHONE");//主管号码
				ContactInfo info = new ContactInfo();
				
				info.setContactName(USER_NAME);
				info.setSEND(USER_SEND_ID);
				info.setSITE(USER_SITE_ID);
				info.setSuperiorPhone(USER_SUPERIOR_PHONE);
				info.setTime(USER_CREATE_TIME);
				info.setUserNumber(USER_PHONE);
				boolean isExit = false;
				// Entries are checked only against rows read before the loop; contacts saved
				// during this loop are not added to storedContacts.
				int size = storedContacts.size();
				// skip contacts whose phone number is already stored
				for (int j = 0 ; j < size ; j++) {
					// Matching is by phone number only, and a stored row with a null number would
					// throw here.
					if(storedContacts.get(j).getUserNumber().equals(info.getUserNumber())){
						isExit = true;
						break;
					}
				}
				if(!isExit){
					try {
						// A save failure is logged and skipped, and the method still returns true.
						db.saveBindingId(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}				
			return true;
		} else {
			return false;
		}
	}
	
}
