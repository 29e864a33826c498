/*
 * Fills a list from the Bluetooth adapter's bonded devices and hands the tapped device's address
 * back to the caller. BaseActivity's hooks run the steps in order: the layout and a default
 * result, then view lookup, then the click listener, then loading the list in processLogic. The
 * addresses list and the rows list are filled in the same loop, so a row's position is also the
 * index of its address.
 */
package com.calvilix.express.blue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the devices already paired with this phone. A tap returns RESULT_OK with the device's
 * MAC address in EXTRA_DEVICE_ADDRESS; leaving without a pick returns RESULT_CANCELED.
 */
public class DeviceListActivity extends BaseActivity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private ListView lv_paired_devices;
	private TextView tv_device_empty;
	private ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_device_list);
		// Set before any pick so a result is always in place; a tap replaces it with RESULT_OK and
		// the address.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void findViewById() {
		lv_paired_devices = (ListView) findViewById(R.id.lv_paired_devices);
		tv_device_empty = (TextView) findViewById(R.id.tv_device_empty);
	}

	@Override
	protected void setListener() {
		lv_paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes addresses directly because both lists grow together in
				// processLogic, one entry per bonded device.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		ArrayList<String> rows = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices != null) {
				for (BluetoothDevice device : pairedDevices) {
					addresses.add(device.getAddress());
					rows.add(device.getName() + "\n" + device.getAddress());
				}
			}
		}
		// Three cases all leave rows empty and show the empty notice: no adapter (no Bluetooth
		// hardware), a null bond set, or no paired devices. The list still gets an adapter, just
		// an empty one.
		if (rows.size() == 0) {
			tv_device_empty.setVisibility(View.VISIBLE);
		}
		lv_paired_devices.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onClickEvent(View view) {
	}

}
