/*
 * Creates or edits one timer on a Wi-Fi socket. Two 24-hour pickers set the open and close times,
 * two switches choose which actions run, and seven checkboxes choose the days. When a SetTimeBean
 * extra is present, its slot is overwritten; otherwise the lowest slot from 0 to 9 not listed in
 * timeGroupIndexes is used. Submit checks the input, builds a SetTimeBean with a Monday-first
 * "0"/"1" day string and sends it through configTimer. The screen closes when a reply for this
 * device has "CfgTimer" in field 3. onCreate must run findViews, then readPickerTimes, then
 * loadIntentData, because each step relies on what the previous one set up.
 */
package com.dallarex.ahome.activity.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.swdevice.wifi.WifiBean;

import java.util.ArrayList;

public class WifiSetTimeActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener, WifiSocketService.ResultCallback {
    private TimePicker timePickerOpen, timePickerClose;
    private SwitchCompat switchOpen, switchClose;
    /**
     * timingMode 0 means no action, 1 open only, 2 close only, 3 both; loadIntentData and the
     * submit handler both use this mapping.
     */
    private int openHour, openMinute, closeHour, closeMinute, timingMode;
    private TextView submitText;
    private CheckBox checkMonday, checkTuesday, checkWednesday, checkThursday, checkFriday, checkSaturday, checkSunday;
    /**
     * Seven characters, Monday first, where '1' marks a chosen day. The new array holds zero
     * chars, so a new timer starts with every day unchecked.
     */
    private char[] wifiWeekday = new char[7];
    private SetTimeBean timeBean;
    /**
     * Slot indexes already in use on the device, passed in by the list screen; new timers take a
     * slot that is not in this list.
     */
    private ArrayList<Integer> timeGroupIndexes;
    /**
     * Reused for each submit; it is cleared before the seven day flags are appended.
     */
    private StringBuilder weekdayBuilder = new StringBuilder();
    private WifiBean wifiBean;
    /**
     * Compared with the reply MAC in onResult to pick out replies for this device.
     */
    private String deviceMac = "";
    private WifiSocketService socketService;

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(WifiSetTimeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes submit return early instead of sending through a
            // disconnected service.
            socketService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);
        initTitleBar(getString(R.string.add_open_time));
        findViews();
        readPickerTimes();
        loadIntentData();
        bindListeners();
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Opens the screen in edit mode; the bean's index decides which slot is overwritten.
     */
    public static void startWithBean(Activity activity, String deviceMac, ArrayList<Integer> timeGroupIndexes, SetTimeBean bean) {
        Intent intent = new Intent(activity, WifiSetTimeActivity.class);
        intent.putExtra("timeGroupIndex", timeGroupIndexes);
        intent.putExtra("timeBean", bean);
        intent.putExtra("deviceMac", deviceMac);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen in create mode; with no "timeBean" extra, submit picks a free slot.
     */
    public static void start(Activity activity, String deviceMac, ArrayList<Integer> timeGroupIndexes) {
        Intent intent = new Intent(activity, WifiSetTimeActivity.class);
        intent.putExtra("timeGroupIndex", timeGroupIndexes);
        intent.putExtra("deviceMac", deviceMac);
        activity.startActivity(intent);
    }

    private void bindListeners() {
        timePickerOpen.setOnTimeChangedListener(this);
        timePickerClose.setOnTimeChangedListener(this);
        submitText.setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Null in create mode, in which case the time fields keep the values readPickerTimes
            // read from the pickers.
            timeBean = intent.getParcelableExtra("timeBean");
            timeGroupIndexes = intent.getIntegerArrayListExtra("timeGroupIndex");
            deviceMac = intent.getStringExtra("deviceMac");
            wifiBean = app.wifiBeans.get(deviceMac);
            if (timeBean != null) {
                openHour = timeBean.getOpenTimeHour();
                openMinute = timeBean.getOpenTimeMinutes();
                closeHour = timeBean.getCloseTimeHour();
                closeMinute = timeBean.getCloseTimeMinutes();
                wifiWeekday = timeBean.getWifiWeekday();
                timingMode = timeBean.getTimingMode();
            }
            // In create mode this writes the pickers' own starting values back to them; in edit
            // mode it loads the saved timer's times.
            timePickerOpen.setCurrentHour(openHour);
            timePickerOpen.setCurrentMinute(openMinute);
            timePickerClose.setCurrentHour(closeHour);
            timePickerClose.setCurrentMinute(closeMinute);
            // Modes 1 and 2 check only one switch and leave the other one untouched; mode 0
            // unchecks both.
            switch (timingMode) {
                case 0:
                    switchOpen.setChecked(false);
                    switchClose.setChecked(false);
                    break;
                case 1:
                    switchOpen.setChecked(true);
                    break;
                case 2:
                    switchClose.setChecked(true);
                    break;
                case 3:
                    switchClose.setChecked(true);
                    switchOpen.setChecked(true);
                    break;
            }
        }
        // Array order is Monday to Sunday to match the wifiWeekday positions; for example
        // "1000001" checks Monday and Sunday.
        final CheckBox[] dayBoxes = {checkMonday, checkTuesday, checkWednesday, checkThursday,
                checkFriday, checkSaturday, checkSunday};
        for (int k = 0; k < dayBoxes.length; k++) {
            if (wifiWeekday[k] == '1') {
                dayBoxes[k].setChecked(true);
            } else {
                dayBoxes[k].setChecked(false);
            }
        }
    }

    private void findViews() {
        timePickerOpen = findViewById(R.id.timePicker1);
        timePickerClose = findViewById(R.id.timePicker2);
        switchOpen = findViewById(R.id.switch_open);
        switchClose = findViewById(R.id.switch_close);
        // 24-hour mode makes the picker hour 0–23, the same number that goes into the timer.
        timePickerOpen.setIs24HourView(true);
        timePickerClose.setIs24HourView(true);
        submitText = findViewById(R.id.text_submit);
        submitText.setVisibility(View.VISIBLE);
        // The layout's checkbox1 is Sunday and checkbox2 to checkbox7 are Monday to Saturday, so
        // layout order differs from the Monday-first order used elsewhere.
        checkSunday = findViewById(R.id.checkbox1);
        checkMonday = findViewById(R.id.checkbox2);
        checkTuesday = findViewById(R.id.checkbox3);
        checkWednesday = findViewById(R.id.checkbox4);
        checkThursday = findViewById(R.id.checkbox5);
        checkFriday = findViewById(R.id.checkbox6);
        checkSaturday = findViewById(R.id.checkbox7);
    }

    private void readPickerTimes() {
        // Sets the time fields from the pickers' starting values, so a new timer submitted without
        // touching a picker still sends the times shown on screen.
        openHour = timePickerOpen.getCurrentHour();
        openMinute = timePickerOpen.getCurrentMinute();
        closeHour = timePickerClose.getCurrentHour();
        closeMinute = timePickerClose.getCurrentMinute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_submit:
                // Nothing can be sent before the service has bound.
                if (socketService == null) {
                    return;
                }
                // A timer whose open and close times are equal is rejected, whichever switches are
                // on.
                if (openHour == closeHour && openMinute == closeMinute) {
                    showToast(getString(R.string.toast_open_close_time));
                    return;
                }
                // At least one action must be chosen; timingMode 0 is never sent from this screen.
                if (!switchClose.isChecked() && !switchOpen.isChecked()) {
                    Toast.makeText(this, R.string.toast_chose_type, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The three checks run in order so that both switches on end at 3: open alone
                // gives 1, close alone gives 2, and both overwrite 2 with 3.
                if (switchOpen.isChecked()) {
                    timingMode = 1;
                }
                if (switchClose.isChecked()) {
                    timingMode = 2;
                }
                if (switchOpen.isChecked() && switchClose.isChecked()) {
                    timingMode = 3;
                }
                // Builds the Monday-first day string; for example, with Monday and Friday checked
                // it becomes "1000100".
                weekdayBuilder.setLength(0);
                if (checkMonday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkTuesday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkWednesday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkThursday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkFriday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkSaturday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                if (checkSunday.isChecked()) {
                    weekdayBuilder.append("1");
                } else {
                    weekdayBuilder.append("0");
                }
                // Create mode finds a slot; edit mode reuses the existing one.
                if (timeBean == null) {
                    // take the first free timer slot; with all ten in use nothing is sent
                    int index = -1;
                    for (int i = 0; i < 10; i++) {
                        if (!timeGroupIndexes.contains(i)) {
                            index = i;
                            // The slot is marked as used right away, so a second submit before the
                            // reply arrives takes the next free slot instead of the same one.
                            timeGroupIndexes.add(i);
                            break;
                        }
                    }
                    if (index < 0) {
                        showToast(getString(R.string.add_time_tip));
                        return;
                    }
                    // The day flags go in through setWifiSweekday as a string, so the
                    // constructor's weekday argument is null.
                    SetTimeBean bean = new SetTimeBean(index, null, timingMode, openHour, openMinute, closeHour, closeMinute);
                    bean.setWifiSweekday(weekdayBuilder.toString());
                    socketService.configTimer(wifiBean, bean);
                } else {
                    // Editing keeps the original slot index, so the device replaces that timer
                    // instead of adding a new one.
                    SetTimeBean bean = new SetTimeBean(timeBean.getIndex(), null, timingMode, openHour, openMinute, closeHour, closeMinute);
                    bean.setWifiSweekday(weekdayBuilder.toString());
                    socketService.configTimer(wifiBean, bean);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (socketService != null) {
            socketService.setCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (socketService != null) {
            socketService.setCallback(null);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // One listener serves both pickers; the view's identity decides whether the open or the
        // close time is updated.
        if (view == timePickerOpen) {
            openHour = hourOfDay;
            openMinute = minute;
        } else {
            closeHour = hourOfDay;
            closeMinute = minute;
        }
    }

    @Override
    public void onResult(String mac, String[] cmdArgs) {
        // Field 3 names the command. A reply containing "CfgTimer" confirms the save and closes
        // the screen, one containing "error" shows a network toast, and other replies are ignored.
        if (deviceMac.equals(mac)) {
            if (cmdArgs[3].contains("CfgTimer")) {
                finish();
            } else if (cmdArgs[3].contains("error")) {
                showToast(getString(R.string.toast_error_network));
            }
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
