/*
 * Creates or edits one schedule entry for one switch of a gateway node and sends it through
 * WifiSocketService. The caller passes the node, the switch number and the list of used slot
 * indexes, plus the existing entry when editing; a new entry starts from the pickers' own time. On
 * submit the two switches become a timing mode and the seven day boxes become a bit mask. The
 * activity then picks the slot index, sends one schedule command and disables submit. A reply from
 * the node whose first payload byte is 34 closes the screen.
 */
package com.dallarex.ahome.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.swdevice.ble2.CommandBuilder;

import java.util.ArrayList;

public class GatewayNodeSetTimeActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener, WifiSocketService.ResultCallback {
    private SwitchCompat openSwitch;
    private SwitchCompat closeSwitch;
    private TimePicker openTimePicker;
    private TimePicker closeTimePicker;
    /**
     * These are the times sent on submit. They are read from the pickers first, then overwritten
     * from an edited entry, then kept current by onTimeChanged.
     */
    private int openHour;
    private int openMinute;
    private int closeHour;
    private int closeMinute;
    private TextView submitText;
    private CheckBox sundayBox;
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private GatewayNode gatewayNode;
    /**
     * Holds the days as bits, from bit 0 for Monday up to bit 6 for Sunday, and is rebuilt from
     * the boxes on every submit.
     */
    private byte weekdayMask;
    /**
     * The 1-based switch number, which defaults to 1 when the extra is missing.
     */
    private int lightId;
    /**
     * 0 means neither switch, 1 open only, 2 close only and 3 both, following how onClick and
     * readIntentData map the two switches.
     */
    private int timingMode;
    /**
     * Null for a new entry. When set, its slot index is reused so the command overwrites that
     * entry.
     */
    private SetTimeBean timeBean;
    /**
     * The slot indexes already used for this switch, as passed by the caller; a new entry claims
     * the lowest free one.
     */
    private ArrayList<Integer> timeIndexes;
    private WifiSocketService socketService;
    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            // Until this runs socketService is null, so the registration in onResume only covers
            // later resumes.
            socketService.setCallback(GatewayNodeSetTimeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);
        initTitleBar(getString(R.string.add_open_time));
        // captureCurrentTimes needs the pickers from initViews, and it must run before
        // readIntentData so that an edited entry's times replace the pickers' own. Listeners
        // attach last, so loading values into the pickers does not pass through onTimeChanged.
        initViews();
        captureCurrentTimes();
        readIntentData();
        setListeners();
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Edit form: the entry goes under "timeBean", which readIntentData uses to tell an edit from a
     * new entry.
     */
    public static void start(Activity activity, GatewayNode node, ArrayList<Integer> timeGroupIndex, SetTimeBean bean, int lightId) {
        Intent intent = new Intent(activity, GatewayNodeSetTimeActivity.class);
        intent.putExtra("timeGroupIndex", timeGroupIndex);
        intent.putExtra("timeBean", bean);
        intent.putExtra("gatewayNode", node);
        intent.putExtra("lightId", lightId);
        activity.startActivity(intent);
    }

    /**
     * New-entry form: without "timeBean" the screen keeps the pickers' time, mode 0 and an empty
     * day mask.
     */
    public static void start(Activity activity, GatewayNode node, ArrayList<Integer> indexList, int lightId) {
        Intent intent = new Intent(activity, GatewayNodeSetTimeActivity.class);
        intent.putExtra("timeGroupIndex", indexList);
        intent.putExtra("gatewayNode", node);
        intent.putExtra("lightId", lightId);
        activity.startActivity(intent);
    }

    private void setListeners() {
        openTimePicker.setOnTimeChangedListener(this);
        closeTimePicker.setOnTimeChangedListener(this);
        submitText.setOnClickListener(this);
    }

    private void readIntentData() {
        CheckBox[] boxes;
        Intent intent = getIntent();
        if (intent != null) {
            lightId = intent.getIntExtra("lightId", 1);
            gatewayNode = intent.getParcelableExtra("gatewayNode");
            timeBean = intent.getParcelableExtra("timeBean");
            timeIndexes = intent.getIntegerArrayListExtra("timeGroupIndex");
            if (timeBean != null) {
                openHour = timeBean.getOpenTimeHour();
                openMinute = timeBean.getOpenTimeMinutes();
                closeHour = timeBean.getCloseTimeHour();
                closeMinute = timeBean.getCloseTimeMinutes();
                weekdayMask = timeBean.getWeekday();
                timingMode = timeBean.getTimingMode();
            }
            // For a new entry these put back the values that captureCurrentTimes read, so the
            // pickers show their own time.
            openTimePicker.setCurrentHour(openHour);
            openTimePicker.setCurrentMinute(openMinute);
            closeTimePicker.setCurrentHour(closeHour);
            closeTimePicker.setCurrentMinute(closeMinute);

            // Mode 0 clears both switches. Modes 1 and 2 check one switch and leave the other as
            // the layout has it, and any other value changes neither.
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
            }
        }
        // One bit per day box, lowest bit first
        boxes = new CheckBox[]{
                mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox
        };
        // Bit 0 maps to mondayBox and bit 6 to sundayBox, the same order onClick uses to build the
        // mask. For example, mask 0x41 checks mondayBox and sundayBox. Bit 7 is never read.
        byte flag = weekdayMask;
        // Every box is set or cleared, so each one matches the mask; a mask of 0 unchecks all
        // seven.
        for (int i = 0; i < 7; i++) {
            if ((flag & 0x01) == 1) {
                boxes[i].setChecked(true);
            } else {
                boxes[i].setChecked(false);
            }
            flag = (byte) (flag >> 1);
        }
    }

    private void initViews() {
        openTimePicker = (TimePicker) findViewById(R.id.timePicker1);
        closeTimePicker = (TimePicker) findViewById(R.id.timePicker2);
        openSwitch = (SwitchCompat) findViewById(R.id.switch_open);
        closeSwitch = (SwitchCompat) findViewById(R.id.switch_close);
        openTimePicker.setIs24HourView(true);
        closeTimePicker.setIs24HourView(true);
        submitText = (TextView) findViewById(R.id.text_submit);
        submitText.setVisibility(View.VISIBLE);
        // In the layout checkbox1 is Sunday and checkbox2 to checkbox7 are Monday to Saturday. The
        // mask order, Monday first, comes from the boxes array and onClick, not from these ids.
        sundayBox = (CheckBox) findViewById(R.id.checkbox1);
        mondayBox = (CheckBox) findViewById(R.id.checkbox2);
        tuesdayBox = (CheckBox) findViewById(R.id.checkbox3);
        wednesdayBox = (CheckBox) findViewById(R.id.checkbox4);
        thursdayBox = (CheckBox) findViewById(R.id.checkbox5);
        fridayBox = (CheckBox) findViewById(R.id.checkbox6);
        saturdayBox = (CheckBox) findViewById(R.id.checkbox7);
    }

    private void captureCurrentTimes() {
        // A TimePicker shows the current time by default, so a new entry starts from now.
        openHour = openTimePicker.getCurrentHour();
        openMinute = openTimePicker.getCurrentMinute();
        closeHour = closeTimePicker.getCurrentHour();
        closeMinute = closeTimePicker.getCurrentMinute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_submit:
                // At least one switch must be on, so mode 0 is never sent.
                if (!closeSwitch.isChecked() && !openSwitch.isChecked()) {
                    showToast(getString(R.string.toast_chose_type));
                    return;
                }
                // Each later check overrides the earlier ones: both on ends at 3, close only at 2
                // and open only at 1.
                if (openSwitch.isChecked()) {
                    timingMode = 1;
                }
                if (closeSwitch.isChecked()) {
                    timingMode = 2;
                }
                if (openSwitch.isChecked() && closeSwitch.isChecked()) {
                    timingMode = 3;
                }
                // The mask is rebuilt from scratch. Example: Monday and Friday checked give 1 + 16
                // = 17 (0x11). All seven give 127, the largest value a byte holds, so the compound
                // additions never overflow.
                weekdayMask = 0;
                if (mondayBox.isChecked()) {
                    weekdayMask += 1;
                }
                if (tuesdayBox.isChecked()) {
                    weekdayMask += 1 << 1;
                }
                if (wednesdayBox.isChecked()) {
                    weekdayMask += 1 << 2;
                }
                if (thursdayBox.isChecked()) {
                    weekdayMask += 1 << 3;
                }
                if (fridayBox.isChecked()) {
                    weekdayMask += 1 << 4;
                }
                if (saturdayBox.isChecked()) {
                    weekdayMask += 1 << 5;
                }
                if (sundayBox.isChecked()) {
                    weekdayMask += 1 << 6;
                }
                byte[] commands;
                if (timeBean == null) {
                    // New entry: take the first free time group index (0-9)
                    int newIndex = timeIndexes == null ? 0 : -1;
                    // With a null list index 0 is sent; with all of 0 to 9 taken, nothing.
                    if (timeIndexes != null) {
                        // Example: used indexes [0, 1, 3] give 2, which is also added to the list
                        // so that it counts as used.
                        for (int i = 0; i < 10; i++) {
                            if (!timeIndexes.contains(i)) {
                                newIndex = i;
                                timeIndexes.add(i);
                                break;
                            }
                        }
                    }
                    if (newIndex < 0) {
                        showToast(getString(R.string.add_time_tip));
                        return;
                    }
                    // The times come from the fields that onTimeChanged keeps current, not
                    // straight from the pickers.
                    commands = CommandBuilder.buildScheduleCommand(gatewayNode.getFirmwareVersion(), lightId, newIndex, openHour, openMinute, closeHour, closeMinute, weekdayMask, timingMode);
                } else {
                    // Editing keeps the entry's own index, so the device entry in that slot is
                    // replaced.
                    commands = CommandBuilder.buildScheduleCommand(gatewayNode.getFirmwareVersion(), lightId, timeBean.getIndex(), openHour, openMinute, closeHour, closeMinute, weekdayMask, timingMode);
                }
                // The screen stays open until a matching response arrives in onResult; it is sent
                // once, so a second tap cannot add the entry again under the next free index.
                socketService.sendBleControl(gatewayNode.getServiceUUID(), commands, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
                // Submit stays disabled until onResult closes the screen.
                submitText.setEnabled(false);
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
            // While paused the callback is cleared, so replies are not handled until onResume
            // registers it again.
            socketService.setCallback(null);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only the two pickers register this listener, so any view that is not the open picker is
        // treated as the close picker.
        if (view == openTimePicker) {
            openHour = hourOfDay;
            openMinute = minute;
        } else {
            closeHour = hourOfDay;
            closeMinute = minute;
        }
    }

    @Override
    public void onResult(String mac, String[] parts) {
        // Uses the same gateway, tag and node-address filter as the other gateway screens. Only a
        // payload whose first byte is 34 ends the screen, and back in GatewayNodeTimeListActivity,
        // onResume reloads the list.
        if (TextUtils.equals(gatewayNode.getGatewayMac(), mac) && parts.length >= 8
                && parts[3].equals("SonBleRsp")) {
            if (parts[5].equals(gatewayNode.getGatewayNodeMac())) {
                byte[] bleCmd = ClickUtils.hexToBytes(parts[6]);
                if (bleCmd != null && bleCmd.length > 0 && bleCmd[0] == 34) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
