/*
 * Shows the schedules stored for one output of a BLE device and lets the user open, add or delete
 * them. Each resume clears the list and the used-slot list, shows a progress bar and, 200 ms
 * later, sends a schedule query through the bound BluetoothLeService. Replies reach
 * onDataReceived: storeResponse buffers record frames, and an end frame makes loadTimeList decode
 * the buffer into SetTimeBeans on the UI thread. timeGroupIndex is filled from the slot byte of
 * each record and handed to BleSetTimeActivity so a new schedule takes a free slot. It is kept in
 * step when an item is deleted.
 */
package com.dallarex.ahome.activity.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.adapter.SetTimeAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;

import java.util.ArrayList;

public class BleTimeListActivity extends BaseActivity implements View.OnClickListener,
        BluetoothLeService.GattListener {
    private BluetoothLeService service;
    @SuppressLint("StaticFieldLeak")
    private ServiceConnection connection;
    private ListView listView;
    private SetTimeAdapter adapter;
    private int lightId = 0;
    /**
     * Raw record frames in arrival order; responseCount tells how many rows are filled and is
     * reset only in onPause.
     */
    private byte timeResponses[][] = new byte[10][10];
    private int responseCount = 0;
    private LinearLayout progressLayout;
    private Handler handler = new Handler();
    private String deviceMac = "";
    private DeviceInfo device;
    private AlertDialog dialog;
    /**
     * Slot indices reported by the device, also passed to BleSetTimeActivity for adding and
     * editing.
     */
    private ArrayList<Integer> timeGroupIndex = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_time_list);
        findViews();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                service = ((BluetoothLeService.LocalBinder) serviceBinder).getService();
                service.setGattListener(BleTimeListActivity.this);
                // onResume sends no query before the service is bound; the first one goes here.
                if (device != null && device.connected) sendQueryCommand(lightId);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, BluetoothLeService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
        setListeners();
        initData();
    }

    /**
     * Finishes when the MAC has no entry in app.devices; onServiceConnected checks device for
     * null, so no query is sent in that case.
     */
    private void initData() {
        lightId = getIntent().getIntExtra("lightId", 0);
        deviceMac = getIntent().getStringExtra("deviceMac");
        device = app.devices.get(deviceMac);
        if (device == null) {
            finish();
            return;
        }
        adapter = new SetTimeAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public static void start(Activity activity, String mac, int lightId) {
        Intent intent = new Intent(activity, BleTimeListActivity.class);
        intent.putExtra("lightId", lightId);
        intent.putExtra("deviceMac", mac);
        activity.startActivity(intent);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing the bean makes the edit screen reuse that schedule's slot index.
                SetTimeBean bean = adapter.getBean(position);
                BleSetTimeActivity.start(BleTimeListActivity.this, deviceMac, lightId, timeGroupIndex, bean);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });
    }

    /**
     * Confirming sends the delete, then drops the row and frees the slot number locally without
     * waiting for a reply.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_delete_item));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SetTimeBean bean = adapter.getBean(position);
                sendDeleteCommand(bean);
                adapter.removeBean(position);
                // The cast to Integer calls remove(Object), which removes the value and not the
                // element at that position. For the list [0, 3] and index 3, remove(3) as an int
                // would be out of range.
                timeGroupIndex.remove((Integer) bean.getIndex());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    private void sendDeleteCommand(SetTimeBean bean) {
        byte[] command = CommandBuilder.buildDeleteScheduleCommand(device.getVersion(), lightId, bean.getIndex());
        service.writeData(command, deviceMac);
    }

    private void findViews() {
        ImageView addTimeButton = (ImageView) findViewById(R.id.img_addtime);
        ImageView backButton = (ImageView) findViewById(R.id.img_back);
        progressLayout = (LinearLayout) findViewById(R.id.lin_layout_progress);
        backButton.setOnClickListener(this);
        addTimeButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (service != null) {
            service.setGattListener(this);
        }
        // The list is emptied on every resume, so after returning from the edit screen it is
        // reloaded from the device when connected.
        progressLayout.setVisibility(View.VISIBLE);
        timeGroupIndex.clear();
        adapter.clearBeans();
        if (device.connected && service != null) {
            // The query is delayed by 200 ms; pending posts are removed in onPause and onDestroy.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendQueryCommand(lightId);
                }
            }, 200);
        }
    }

    private void sendQueryCommand(int lightId) {
        byte command[] = CommandBuilder.buildScheduleQueryCommand(device.getVersion(), lightId);
        if (service != null) {
            service.writeData(command, deviceMac);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_addtime:
                // The limit of ten entries matches the ten slots, 0 to 9, that BleSetTimeActivity
                // can assign; the null bean marks a new schedule.
                if (adapter.getCount() < 10) {
                    BleSetTimeActivity.start(this, deviceMac, lightId, timeGroupIndex, null);
                } else {
                    showToast(getString(R.string.add_time_tip));
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting responseCount here makes the next load fill the buffer from row 0 again.
        handler.removeCallbacksAndMessages(null);
        if (service != null) {
            service.setGattListener(null);
        }
        timeGroupIndex.clear();
        adapter.clearBeans();
        responseCount = 0;
    }

    @Override
    public void onConnected(String mac, BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDisconnected(String mac, BluetoothDevice bluetoothDevice) {
        if (deviceMac.equals(mac)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisconnectDialog();
                }
            });
        }
    }

    /**
     * The dialog is built once and reused, and it cannot be cancelled. OK returns to
     * DeviceSaveActivity, where CLEAR_TOP with SINGLE_TOP reuses an existing instance and closes
     * the screens above it.
     */
    @Override
    protected void showDisconnectDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BleTimeListActivity.this);
            builder.setMessage(getString(R.string.dialog_disConnect_tip));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BleTimeListActivity.this, DeviceSaveActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    BleTimeListActivity.this.finish();
                }
            });
            dialog = builder.create();
        }
        dialog.show();
    }

    @Override
    public void onRssiRead(String mac, int rssi, BluetoothDevice bluetoothDevice) {
    }

    /**
     * Frames of 8 bytes or fewer are ignored because a record is read up to byte 8. Devices with
     * no version string use 0x21 for a record and 0x22 for the end. Other devices use 0x20 for
     * both, with 0xFF in byte 1 marking the end.
     */
    @Override
    public void onDataReceived(String mac, byte[] data, BluetoothDevice bluetoothDevice) {
        if (data.length > 8) {
            if (TextUtils.isEmpty(device.getVersion())) {
                if (data[0] == 0x21) {
                    storeResponse(data);
                } else if (data[0] == 0x22) {
                    loadTimeList();
                }
            } else {
                if (data[0] == 0x20) {
                    if (data[1] == (byte) 0xFF) {
                        loadTimeList();
                    } else {
                        storeResponse(data);
                    }
                }
            }
        }
    }

    /**
     * Byte 2 is the slot index, and a repeated index is ignored, so each slot is buffered once.
     * The frame array itself is stored in place of the preallocated row.
     */
    private void storeResponse(byte[] data) {
        if (!timeGroupIndex.contains((int) data[2])) {
            timeResponses[responseCount] = data;
            responseCount++;
            timeGroupIndex.add((int) data[2]);
        }
    }

    private final int[] weekdayNames = new int[]{R.string.txt_mon, R.string.txt_tues, R.string.txt_wed, R.string.txt_thurs, R.string.txt_fri, R.string.txt_sat, R.string.txt_sun};

    private void loadTimeList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < responseCount; i++) {
                    byte[] data = timeResponses[i];
                    // Bytes 3 to 6 and byte 8 go to the bean together with slot byte 2 and the day
                    // mask in byte 7.
                    SetTimeBean bean = new SetTimeBean(data[3], data[4], data[5], data[6], data[2], data[7], data[8]);
                    byte weekday = data[7];
                    builder.setLength(0);
                    // weekdayNames starts at Monday to match bit 0 of the mask; for example 0x05
                    // gives the Monday and Wednesday names, each followed by a space.
                    for (int id : weekdayNames) {
                        if ((weekday & 1) == 1) {
                            builder.append(getString(id));
                            builder.append(" ");
                        }
                        weekday = (byte) (weekday >> 1);
                    }
                    bean.setWeekdayString(builder.toString());
                    adapter.addBean(bean);
                }
                // Hides the progress bar and reports how many schedules the list now holds.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                showToast(String.format(getString(R.string.txt_time_group1_tip), adapter.getCount()));
            }
        });
    }

    /**
     * Removes any pending query post so none runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        unbindService(connection);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
