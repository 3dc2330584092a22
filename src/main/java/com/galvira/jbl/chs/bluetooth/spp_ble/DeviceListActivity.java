package com.galvira.jbl.chs.bluetooth.spp_ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.bluetooth.ServiceOfCom;

import java.util.ArrayList;
import java.util.List;

/** the bonded and found devices whose names match the page's list (all when it is empty); a tap connects */
public class DeviceListActivity extends Activity {
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<String> match = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        String list = getIntent().getStringExtra(CommonDefine.Matching_Bluetooth);
        if (list != null) {
            for (String name : list.replaceAll("[\\[\\]\"']", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    match.add(name.trim());
                }
            }
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.device_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            bluetoothAdapter.cancelDiscovery();
            startService(new Intent(this, ServiceOfCom.class)
                    .putExtra(ServiceOfCom.EXTRA_ADDRESS, devices.get(position).getAddress()));
            finish();
        });
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            add(device);
        }
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    private void add(BluetoothDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null || devices.contains(device)) {
            return;
        }
        boolean matches = match.isEmpty();
        for (String m : match) {
            matches |= name.contains(m);
        }
        if (matches) {
            devices.add(device);
            adapter.add(name + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }
}
