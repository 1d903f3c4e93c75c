/*
 * Shows the switches of one node behind a gateway and toggles them through WifiSocketService. Once
 * the service is bound, the activity sends a first command to the node. Replies whose first
 * payload byte is 7 rebuild the switch list and hide the progress view, and replies whose first
 * byte is 1 update a single switch. A tap sends an on or off command chosen from the switch's last
 * known state, and that state changes only when the node's reply comes back. The result callback
 * is registered on connect and on resume and cleared on pause, so replies are handled only while
 * the screen is in front.
 */
package com.dallarex.ahome.activity.gateway;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.wifidevice.WifiLightAdapter;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.SpacingItemDecoration;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble.BleCommands;
import com.dallarex.swdevice.ble2.CommandBuilder;

public class GatewayNodeControlActivity extends BaseActivity implements View.OnClickListener, WifiLightAdapter.SwitchItemClickListener, WifiSocketService.ResultCallback {
    private Button modifyNameButton;
    private RecyclerView recyclerView;
    private Button unbindButton;
    private Button powerButton;
    private WifiLightAdapter adapter;
    private ImageView settingImage;
    private View progressLayout;
    private GatewayNode gatewayNode;
    private WifiSocketService socketService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            // socketService stays null until this runs, and onSwitchClick ignores taps until then;
            // registering the callback here is what lets the first replies reach onResult.
            socketService.setCallback(GatewayNodeControlActivity.this);
            final byte cmds[] = BleCommands.getHeartbeatCmd();
            socketService.sendBleControl(gatewayNode.getServiceUUID(), cmds, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Wraps the node in a Bundle stored under "bundle"; initData reads exactly these two keys, so
     * both sides must change together.
     */
    public static void start(Context context, GatewayNode node) {
        Intent intent = new Intent(context, GatewayNodeControlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("gatewayNode", node);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    private void setListeners() {
        settingImage.setOnClickListener(this);
        modifyNameButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    private void initData() {
        adapter = new WifiLightAdapter(this);
        recyclerView.setAdapter(adapter);
        // Reads the node from the nested bundle written by start(). The adapter is created just
        // before this because setListeners, which onCreate calls next, registers on it.
        gatewayNode = getIntent().getBundleExtra("bundle").getParcelable("gatewayNode");
        if (gatewayNode != null) {
            initTitleBar(gatewayNode.getDeviceName());
        }
    }

    private void initViews() {
        settingImage = (ImageView) findViewById(R.id.img_setting);
        progressLayout = findViewById(R.id.lin_layout_progress);
        // The progress view stays up until the first status reply, with first byte 7, reaches
        // onResult.
        progressLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(10));
        recyclerView.setHasFixedSize(true);
        modifyNameButton = (Button) findViewById(R.id.btn_modify_device_name);

        unbindButton = (Button) findViewById(R.id.btn_unbind_device);
        powerButton = (Button) findViewById(R.id.btn_power);
        // These controls are hidden on this screen, although setListeners still attaches the click
        // listener to them.
        powerButton.setVisibility(View.GONE);
        settingImage.setVisibility(View.GONE);
        unbindButton.setVisibility(View.GONE);
        modifyNameButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        // initViews must run first because initData hands the adapter to recyclerView, and
        // setListeners needs both the views and the adapter.
        initViews();
        initData();
        setListeners();
        // The bind comes last so that gatewayNode is already set when onServiceConnected sends to
        // it.
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSwitchClick(int switchIndex) {
        // Taps are ignored before the service is bound. The adapter index is zero-based while
        // commands take 1-based switch numbers, so switchIndex 0 sends switch 1. A model that
        // reads on gets an off command, otherwise an on command. The model itself is not changed
        // here; only a reply with first byte 1 in onResult flips it.
        if (socketService != null) {
            if (adapter.getSwitch(switchIndex).realmGet$switchState()) {
                byte[] cmds = CommandBuilder.buildSwitchOffCommand(gatewayNode.getFirmwareVersion(), switchIndex + 1);
                socketService.sendBleControl(gatewayNode.getServiceUUID(), cmds, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
            } else {
                byte[] cmds = CommandBuilder.buildSwitchCommand(gatewayNode.getFirmwareVersion(), switchIndex + 1);
                socketService.sendBleControl(gatewayNode.getServiceUUID(), cmds, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
            }
        }
    }

    @Override
    public void onSetTimeClick(int switchIndex) {
        // Passes the same 1-based switch number that the commands use.
        GatewayNodeTimeListActivity.start(activity, gatewayNode, switchIndex + 1);
    }

    @Override
    public void onResult(String mac, String[] parts) {
        // Accepts only replies from this node's gateway that have at least 8 fields and the
        // "SonBleRsp" tag in field 3. It then checks field 5 against the node's own address; field
        // 6 carries the payload as hex.
        if (TextUtils.equals(gatewayNode.getGatewayMac(), mac) && parts.length >= 8
                && parts[3].equals("SonBleRsp")) {
            if (parts[5].equals(gatewayNode.getGatewayNodeMac())) {
                byte[] bleCmd = ClickUtils.hexToBytes(parts[6]);
                // An empty payload, or one the hex decoder returns as null, is dropped.
                if (bleCmd == null || bleCmd.length == 0) {
                    return;
                }
                Log.i("ahome_debug", "bleCmd[0]: " + bleCmd[0] + "   bleCmd[1]:" + bleCmd[0]);
                // Status response: switch count, then one state byte per switch
                if (bleCmd.length >= 2 && bleCmd[0] == 7) {
                    int nameIds[] = {R.string.txt_socket1, R.string.txt_socket2, R.string.txt_socket3};
                    // That hardware string selects switch labels in place of socket labels.
                    if (TextUtils.equals(gatewayNode.getHardware(), "PC069_V1.0")) {
                        nameIds = new int[]{R.string.switch1, R.string.switch2, R.string.switch3};
                    }
                    // Clearing first makes each status reply replace the list rather than add to
                    // it.
                    adapter.clearSwitches();
                    // The count is capped by the reported count, the three label ids and the state
                    // bytes actually present. Example: payload {7, 2, 1, 0} gives min(2, min(3,
                    // 2)) = 2, so switch 1 is on and switch 2 is off. A reported count of 4 is cut
                    // to 3, and a negative count byte builds no switches.
                    int switchCount = Math.min(bleCmd[1], Math.min(nameIds.length, bleCmd.length - 2));
                    for (int i = 0; i < switchCount; i++) {
                        SwitchModel switchModel = new SwitchModel();
                        switchModel.realmSet$deviceAddress(parts[5]);
                        switchModel.realmSet$switch_id(i + 1);
                        switchModel.realmSet$switchName(getString(nameIds[i]));
                        // Only a state byte of exactly 1 counts as on.
                        switchModel.realmSet$switchState(bleCmd[2 + i] == 1);
                        adapter.addSwitch(switchModel);
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                    }
                } else if (bleCmd.length >= 3 && bleCmd[0] == 1) {
                    // State change of a single switch
                    int id = bleCmd[1];
                    // Switch ids in this reply are 1-based; zero and negative bytes are ignored.
                    if (id < 1) {
                        return;
                    }
                    SwitchModel switchModel = adapter.getSwitch(id - 1);
                    if (switchModel != null) {
                        switchModel.realmSet$switchState(bleCmd[2] == 1);
                        // The whole list is redrawn after the single state change.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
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
            // Clearing the callback while paused means replies arriving in the background are not
            // handled; onResume registers it again.
            socketService.setCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind made in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
