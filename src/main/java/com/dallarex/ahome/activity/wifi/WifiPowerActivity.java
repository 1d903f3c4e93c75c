/*
 * Shows a device's power readings and polls it every 2 seconds through the bound
 * WifiSocketService. A self-reposting Handler runnable asks the service for a reading, and the
 * reply arrives in onResult, which updates the dial and the kW·h text. The clear button asks the
 * service to reset the device's count, and a "ClearPowerValue" reply zeroes both displays. The
 * poll runs until onDestroy removes it, and the reply callback is registered only while the screen
 * is resumed.
 */
package com.dallarex.ahome.activity.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.view.DialView;
import com.dallarex.swdevice.wifi.WifiBean;

/**상태 표시 화면
 */
public class WifiPowerActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {

    private Button clearButton;
    private DialView dialView;
    private ImageView settingButton;
    private TextView powerCountText;
    private WifiBean device;
    private String deviceMac = "";
    private WifiSocketService socketService;
    /**
     * Created on the main thread with no explicit Looper, so the polling runnable also runs on the
     * main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        initTitleBar(getString(R.string.activity_power_title));
        initViews();
        initData();
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private void initData() {
        deviceMac = getIntent().getStringExtra("deviceMac");
        // initData runs before bindService, so early ticks find socketService null and skip the
        // send but still reschedule.
        device = app.wifiBeans.get(deviceMac);
        // 2초마다 전력량을 요청한다.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (socketService != null) {
                    //장치의 전원 사용량을 보여주는 부분
                    socketService.sendPower(device);
                }
                // The self-repost keeps the two-second loop running until
                // removeCallbacksAndMessages in onDestroy.
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    public static void start(Activity activity, String mac) {
        Intent intent = new Intent(activity, WifiPowerActivity.class);
        // The extra key matches the one initData reads.
        intent.putExtra("deviceMac", mac);
        activity.startActivity(intent);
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll before unbinding so no tick uses the service afterwards.
        handler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
    }

    private void initViews() {
        settingButton = findViewById(R.id.img_setting);
        settingButton.setVisibility(View.GONE);
        dialView = findViewById(R.id.power_dial_view);
        powerCountText = findViewById(R.id.text_power_count);
        clearButton = findViewById(R.id.btn_cleared);

        settingButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares view references rather than ids; the clear action is ignored while the service
        // is not bound.
        if (view == settingButton) {
            showPriceDialog();
        } else if (view == clearButton && socketService != null) {
            //初始化操作
            socketService.clearPowerValue(device);
        }
    }

    @SuppressLint("InflateParams")
    private void showPriceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_power_price, null);
        final EditText powerEdit = view.findViewById(R.id.edit_power);
        final EditText priceEdit = view.findViewById(R.id.edit_price);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String power = powerEdit.getText().toString();
                String price = priceEdit.getText().toString();
                // Power is checked before price, so only the first empty field is reported.
                if (TextUtils.isEmpty(power)) {
                    showToast(getString(R.string.dialog_input_power));
                } else if (TextUtils.isEmpty(price)) {
                    showToast(getString(R.string.dialog_input_price));
                } else {
                    float powerFloat = Float.valueOf(power);
                    float priceFloat = Float.valueOf(price);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //WifiSocketService로 부터 수신하여, 전력량을 표시
    @Override
    public void onResult(String mac, String[] receiveCode) {
        // Replies for other devices are ignored; receiveCode[3] carries the command name.
        if (deviceMac.equals(mac)) {
            //전력량을 수신하여, 표시하도록 한다.
            if ("Power".equals(receiveCode[3])) {
                // Field 5 is a count in hundredths of a kW·h, for example "1234" becomes 12.34 and
                // shows as "12.34kW·h"; field 6 drives the dial.
                double powerCount = Float.valueOf(receiveCode[5]);
                dialView.setValue(Float.valueOf(receiveCode[6]));
                powerCountText.setText(String.valueOf((float) (powerCount * 0.01)).concat("kW·h"));
            } else if ("ClearPowerValue".equals(receiveCode[3])) {
                dialView.setValue(0);
                powerCountText.setText("0.0kW·h");
            } else if (receiveCode[3].contains("error")) {
                showToast(getString(R.string.toast_error_network));
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(WifiPowerActivity.this);
            // Asks for a reading right away so the display fills without waiting for the first
            // two-second tick.
            socketService.sendPower(device);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes later poll ticks skip sending until the service connects again.
            socketService = null;
        }
    };
}
