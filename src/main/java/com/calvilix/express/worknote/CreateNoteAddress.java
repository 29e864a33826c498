/*
 * Loads every NoteAddress from Note_DB.db into a list that NoteAddressAdapter shares, so adds made
 * here and deletes made by the adapter change the same list and the same database. A successful
 * save also writes Constant.createAddress as true to ConfigManager's file.
 */
package com.calvilix.express.worknote;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.NoteAddressAdapter;
import com.calvilix.express.bean.NoteAddress;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址
 * 
 * Adds common addresses to Note_DB.db, where WorkNote offers them in ET_address_zero. The list
 * removes a row through NoteAddressAdapter. Once an address is saved, Constant.createAddress is
 * true and WorkNote stops asking to create one.
 */
public class CreateNoteAddress extends BaseActivity {
	private EditText ET_note_address;
	private Button btn_add_note_address;
	private ListView lv_note_address;

	private DbUtils db;
	private List<NoteAddress> nas;
	private NoteAddressAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_create_note_address);
		// The same DbUtils instance is passed to the adapter, so rows are saved and deleted
		// through one connection.
		db = DbUtils.create(this, "Note_DB.db");
		setTitle("常用地址");
	}

	@Override
	protected void findViewById() {
		ET_note_address = (EditText) findViewById(R.id.ET_note_address);
		btn_add_note_address = (Button) findViewById(R.id.btn_add_note_address);
		lv_note_address = (ListView) findViewById(R.id.lv_note_address);
	}

	@Override
	protected void setListener() {
		btn_add_note_address.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		try {
			nas = db.findAll(NoteAddress.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// findAll gives null while the table does not exist yet.
		if (nas == null) {
			nas = new ArrayList<NoteAddress>();
		}
		// The adapter keeps a reference to nas rather than a copy, which is why adding to nas and
		// calling notifyDataSetChanged shows the new row.
		adapter = new NoteAddressAdapter(this, nas, db);
		lv_note_address.setAdapter(adapter);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_add_note_address:
			// Trimmed first, so input made only of spaces is rejected as empty.
			String address = ET_note_address.getText().toString().trim();
			if ("".equals(address)) {
				CommonUtil.showToast(this, "地址不可以为空！");
				break;
			}
			NoteAddress na = new NoteAddress();
			na.setAddress(address);
			try {
				// The id is bound to na, so the adapter's delete finds this row.
				db.saveBindingId(na);
				// Added to the list only after the save succeeds, so the list never shows a row
				// that is not in the database.
				nas.add(na);
				adapter.notifyDataSetChanged();
				ET_note_address.setText("");
				// Written on every successful add; the value only ever goes from false to true
				// here.
				ConfigManager.put(this, Constant.createAddress, true);
				CommonUtil.showToast(this, "添加成功！");
			} catch (DbException e) {
				CommonUtil.showToast(this, "添加失败！");
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
