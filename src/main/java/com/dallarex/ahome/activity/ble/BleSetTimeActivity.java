/*
 * Edits one on/off schedule for one output (lightId) of a BLE device and sends it as a schedule
 * command through the bound BluetoothLeService. The pickers start at their current time, then
 * values from a SetTimeBean passed in the intent override them, and the switches and day boxes are
 * set from its timingMode and weekday mask. On submit the mode and mask are rebuilt from the UI
 * and a slot index is chosen: the bean's index when editing, or the lowest free one from
 * timeGroupIndex when adding. CommandBuilder builds the bytes, which are written only if the
 * device is connected, and the screen then closes. GATT events are received only while resumed, so
 * the disconnect dialog can be shown for this screen's own device.
 */
package com.dallarex.ahome.activity.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;

import java.util.ArrayList;

public class BleSetTimeActivity extends BaseActivity implements View.OnClickListener,
        TimePicker.OnTimeChangedListener, BluetoothLeService.GattListener {
    private SwitchCompat openSwitch;
    private SwitchCompat closeSwitch;
    private TimePicker openTimePicker;
    private TimePicker closeTimePicker;
    private int openHour, openMinute, closeHour, closeMinute;
    /**
     * 0 means neither switch, 1 open only, 2 close only and 3 both; it is read from the bean and
     * rebuilt on submit.
     */
    private int timingMode;
    private int lightId;//哪一路
    /**
     * Day mask with bit 0 for Monday up to bit 6 for Sunday; for example 0x41 selects Monday and
     * Sunday.
     */
    private byte weekday;
    private BluetoothLeService service;
    private String deviceMac = "";
    private DeviceInfo device;
    private CheckBox sundayBox, mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox;
    private SetTimeBean timeBean;
    /**
     * Slot indices already used on the device, passed in from the list screen; null when started
     * through the short start overload.
     */
    private ArrayList<Integer> timeGroupIndex;

    /**
     * findViews must run first because the later steps read the views. initCurrentTimes runs
     * before loadIntentData so that a passed bean overrides the picker defaults, and listeners are
     * attached only after the pickers have been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);
        initTitleBar(getString(R.string.add_open_time));
        findViews();
        initCurrentTimes();
        loadIntentData();
        setListeners();
        Intent intent = new Intent(this, BluetoothLeService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    private void setListeners() {
        openTimePicker.setOnTimeChangedListener(this);
        closeTimePicker.setOnTimeChangedListener(this);
        submitText.setOnClickListener(this);
    }

    /**
     * When the MAC has no entry in app.devices the screen finishes and the day boxes are left
     * untouched. With no bean, the picker times read earlier are written back, and timingMode and
     * weekday stay 0, so both switches are cleared and no day is checked.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            lightId = intent.getIntExtra("lightId", 0);
            deviceMac = intent.getStringExtra("deviceMac");
            timeBean = intent.getParcelableExtra("timeBean");
            timeGroupIndex = intent.getIntegerArrayListExtra("timeGroupIndex");
            device = app.devices.get(deviceMac);
            if (device == null) {
                finish();
                return;
            }
            if (timeBean != null) {
                openHour = timeBean.getOpenTimeHour();
                openMinute = timeBean.getOpenTimeMinutes();
                closeHour = timeBean.getCloseTimeHour();
                closeMinute = timeBean.getCloseTimeMinutes();
                weekday = timeBean.getWeekday();
                timingMode = timeBean.getTimingMode();
            }
            openTimePicker.setCurrentHour(openHour);
            openTimePicker.setCurrentMinute(openMinute);
            closeTimePicker.setCurrentHour(closeHour);
            closeTimePicker.setCurrentMinute(closeMinute);
            // Case 1 and case 2 check only their own switch and leave the other as the layout set
            // it.
            switch (timingMode) {
                case 0:
                    openSwitch.setChecked(false);
                    closeSwitch.setChecked(false);
                    break;
                case 1:
                    openSwitch.setChecked(true);
                    break;
                case 2:
                    closeSwitch.setChecked(true);
                    break;
                case 3:
                    closeSwitch.setChecked(true);
                    openSwitch.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        // The array follows the mask bits with Monday first, not the order of the on-screen boxes,
        // where checkbox1 is Sunday.
        CheckBox[] checkBoxes = {mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox};
        byte b = weekday;
        // Reads bit 0 and then shifts right, seven times, so the byte's sign bit is never
        // examined. Example: 0x05 checks Monday and Wednesday and clears the other five boxes.
        for (int i = 0; i < 7; i++) {
            if ((b&1) == 1) {
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }
            b = (byte) (b >> 1);
        }
    }

    /**
     * Used to edit an existing schedule (timeBean set) or to add one (timeBean null), with groups
     * listing the slots already taken.
     */
    public static void start(Activity activity, String mac, int lightId, ArrayList<Integer> groups, SetTimeBean timeBean) {
        Intent intent = new Intent(activity, BleSetTimeActivity.class);
        intent.putExtra("timeGroupIndex", groups);
        intent.putExtra("timeBean", timeBean);
        intent.putExtra("lightId", lightId);
        intent.putExtra("deviceMac", mac);
        activity.startActivity(intent);
    }

    /**
     * Leaves timeBean and timeGroupIndex null, so submit creates the schedule in slot 0.
     */
    public static void start(Activity activity, String mac, int lightId) {
        Intent intent = new Intent(activity, BleSetTimeActivity.class);
        intent.putExtra("lightId", lightId);
        intent.putExtra("deviceMac", mac);
        activity.startActivity(intent);
    }

    /**
     * service is null until bound, so the first registration happens in onServiceConnected
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (service != null) {
            service.setGattListener(this);
        }
    }

    /**
     * Unregistering means this screen gets no GATT callbacks while it is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (service != null) {
            service.setGattListener(null);
        }
    }

    /**
     * Releases the binding made in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothLeService.LocalBinder) binder).getService();
            service.setGattListener(BleSetTimeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void findViews() {
        openTimePicker = (TimePicker) findViewById(R.id.timePicker1);
        closeTimePicker = (TimePicker) findViewById(R.id.timePicker2);
        openSwitch = (SwitchCompat) findViewById(R.id.switch_open);
        closeSwitch = (SwitchCompat) findViewById(R.id.switch_close);
        openTimePicker.setIs24HourView(true);
        closeTimePicker.setIs24HourView(true);
        submitText = (TextView) findViewById(R.id.text_submit);
        submitText.setVisibility(View.VISIBLE);
        sundayBox = (CheckBox) findViewById(R.id.checkbox1);
        mondayBox = (CheckBox) findViewById(R.id.checkbox2);
        tuesdayBox = (CheckBox) findViewById(R.id.checkbox3);
        wednesdayBox = (CheckBox) findViewById(R.id.checkbox4);
        thursdayBox = (CheckBox) findViewById(R.id.checkbox5);
        fridayBox = (CheckBox) findViewById(R.id.checkbox6);
        saturdayBox = (CheckBox) findViewById(R.id.checkbox7);
    }

    private TextView submitText;

    private void initCurrentTimes() {
        openHour = openTimePicker.getCurrentHour();
        openMinute = openTimePicker.getCurrentMinute();
        closeHour = closeTimePicker.getCurrentHour();
        closeMinute = closeTimePicker.getCurrentMinute();
    }

    /**
     * Submit needs at least one switch on; otherwise a toast is shown and nothing is sent or
     * closed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_submit:
                if ((!closeSwitch.isChecked()) && (!openSwitch.isChecked())) {
                    Toast.makeText(this, R.string.toast_chose_type, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each later check overrides the earlier one, so both switches give 3, open only
                // gives 1 and close only gives 2.
                if (openSwitch.isChecked()) {
                    timingMode = 1;
                }
                if (closeSwitch.isChecked()) {
                    timingMode = 2;
                }
                if (openSwitch.isChecked() && closeSwitch.isChecked()) {
                    timingMode = 3;
                }
                // The mask is rebuilt from scratch; for example Monday, Wednesday and Sunday give
                // 1 | 4 | 64 = 69.
                weekday = 0;
                if (mondayBox.isChecked()) {
                    weekday = (byte) (weekday | 1);
                }
                if (tuesdayBox.isChecked()) {
                    weekday = (byte) (weekday | 2);
                }
                if (wednesdayBox.isChecked()) {
                    weekday = (byte) (weekday | 4);
                }
                if (thursdayBox.isChecked()) {
                    weekday = (byte) (weekday | 8);
                }
                if (fridayBox.isChecked()) {
                    weekday = (byte) (weekday | 16);
                }
                if (saturdayBox.isChecked()) {
                    weekday = (byte) (weekday | 32);
                }
                if (sundayBox.isChecked()) {
                    weekday = (byte) (weekday | 64);
                }

                byte command[];
                // For a new schedule, take the lowest slot from 0 to 9 that is not listed as used.
                // If the list is null, value stays 0; if all ten slots are taken, nothing is sent.
                if (timeBean == null) {
                    int value = timeGroupIndex == null ? 0 : -1;
                    if (timeGroupIndex != null) {
                        for (int i = 0; i < 10; i++) {
                            if (!timeGroupIndex.contains(i)) {
                                value = i;
                                // Marks the chosen slot as used in this activity's list.
                                timeGroupIndex.add(i);
                                break;
                            }
                        }
                    }
                    if (value < 0) {
                        showToast(getString(R.string.add_time_tip));
                        return;
                    }
                    command = CommandBuilder.buildScheduleCommand(device.getVersion(), lightId, value, openHour, openMinute, closeHour, closeMinute, weekday, timingMode);
                } else {
                    // Editing reuses the bean's index, so the command targets that existing slot.
                    command = CommandBuilder.buildScheduleCommand(device.getVersion(), lightId, timeBean.getIndex(), openHour, openMinute, closeHour, closeMinute, weekday, timingMode);
                }
                // With the device offline the command is dropped, but the screen still closes.
                if (device.connected) {
                    service.writeData(command, deviceMac);
                }
                finish();
                break;
        }
    }

    /**
     * Any picker other than the open picker is treated as the close picker. Submit reads these
     * fields, not the pickers, so they must track every change.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (view == openTimePicker) {
            openHour = hourOfDay;
            openMinute = minute;
        } else {
            closeHour = hourOfDay;
            closeMinute = minute;
        }
    }

    @Override
    public void onConnected(String mac, BluetoothDevice bluetoothDevice) {
    }

    /**
     * Disconnects of other devices are ignored; the dialog is shown on the UI thread whatever
     * thread delivers the callback.
     */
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

    @Override
    public void onRssiRead(String mac, int rssi, BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDataReceived(String mac, byte[] data, BluetoothDevice bluetoothDevice) {
    }
}
