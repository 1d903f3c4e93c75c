/*
 * Shows power readings for one BLE device, whose MAC arrives as the "deviceMac" extra set by
 * start. onCreate binds BluetoothLeService, and once connected the activity registers itself as
 * the GATT listener and sends the 0x51 request. Replies come back through onDataReceived, are
 * turned into an uppercase hex string and parsed by fixed character offsets into the dial and text
 * views. The listener is registered while resumed and cleared in onPause, and the binding is
 * released in onDestroy.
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
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.view.DialView;
import com.dallarex.swdevice.HexUtils;

public class BlePowerActivity extends BaseActivity implements View.OnClickListener, BluetoothLeService.GattListener {
    private String deviceMac = "";
    private TextView powerTestText,powerCountText;
    private ImageView settingImage;
    private DialView dialView;
    private Button clearButton;

    /**
     * Stays null until onServiceConnected runs, so every path that writes to the device checks it
     * first or runs only after the connection.
     */
    private BluetoothLeService bluetoothService;
    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            bluetoothService.setGattListener(BlePowerActivity.this);
            // The first onResume usually runs before the binding completes, with the service still
            // null, so the initial data request is sent from here instead.
            requestPowerData(deviceMac);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (bluetoothService != null) {
                bluetoothService.setGattListener(null);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        initTitleBar(getString(R.string.activity_power_title));
        // Whatever this holds is used both as the write target and as the filter for incoming
        // callbacks.
        deviceMac = getIntent().getStringExtra("deviceMac");
        initViews();
        Intent intent = new Intent(BlePowerActivity.this, BluetoothLeService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void start(Activity context,String mac) {
        Intent intent = new Intent(context, BlePowerActivity.class);
        intent.putExtra("deviceMac", mac);
        context.startActivity(intent);
    }

    private void initViews() {
        powerTestText =(TextView) findViewById(R.id.text_power_test);
        settingImage = (ImageView) findViewById(R.id.img_setting);
        settingImage.setVisibility(View.GONE);
        dialView = (DialView) findViewById(R.id.power_dial_view);
        powerCountText = (TextView) findViewById(R.id.text_power_count);
        clearButton = (Button) findViewById(R.id.btn_cleared);
        settingImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles a return from the paused state: onPause removed the listener, so it is attached
        // again and the data is requested afresh.
        if (bluetoothService != null) {
            bluetoothService.setGattListener(this);
            requestPowerData(deviceMac);
        }
    }

    @Override
    public void onClick(View view) {
        if(view ==settingImage){
            showPowerDialog();
        }else if(view == clearButton){
            // Guards against a click that comes before the service has bound, when writeData would
            // be called on null.
            if (bluetoothService != null) {
                clearPowerData(deviceMac);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showPowerDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_power_price, null);
        // The shared price field is hidden, so this dialog only asks for a power value.
        final EditText powerInput = (EditText) dialog.findViewById(R.id.edit_power),priceInput =(EditText)dialog.findViewById(R.id.edit_price);
        priceInput.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);
        builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String powerCount = powerInput.getText().toString();
                if (TextUtils.isEmpty(powerCount)) {
                    showToast(getString(R.string.dialog_input_power));
                    return;
                }
                int power = Integer.valueOf(powerCount);
                // The value is sent as two bytes by setStandardPower, so only 0 to 65535 is
                // represented exactly.
                setStandardPower(deviceMac,power);
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(getString(R.string.input_power_standard_power));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void setStandardPower(String mac, int power) {
        // Encodes power big-endian after the 0x50 tag; for example 1000 gives 1000/256 = 3 and
        // 1000%256 = 232, so the frame is 50 03 E8.
        byte[] command = new byte[]{
                0x50,
                (byte) (power / 256),
                (byte) (power % 256)
        };
        bluetoothService.writeData(command, mac);
    }

    public void clearPowerData(String mac) {
        byte[] command = new byte[]{0x52};
        bluetoothService.writeData(command, mac);
    }

    public void requestPowerData(String mac) {
        byte[] command = new byte[]{0x51};
        bluetoothService.writeData(command, mac);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops data and disconnect callbacks from updating views or showing
        // a dialog while the activity is not in front.
        if (bluetoothService != null) {
            bluetoothService.setGattListener(null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    public void onDisconnected(final String deviceAddress, BluetoothDevice device) {
        if (deviceMac.equals(deviceAddress)) {
            // Posts to the UI thread so the dialog is shown there, whichever thread delivers the
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisconnectDialog();
                }
            });
        }
    }

    @Override
    public void onRssiRead(String deviceAddress, int rssi, BluetoothDevice device) {
    }

    @Override
    public void onDataReceived(String deviceAddress, final byte[] data, BluetoothDevice device) {
        // Data for other devices sharing the service is ignored.
        if (deviceAddress.equals(deviceMac)) {
            final String hexData = bytesToHex(data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(HexUtils.bytesToHex(data));
                    // For a 0x51 reply, characters 2 to 5 are bytes 1 and 2 as an unsigned value,
                    // and characters 6 to 13 are bytes 3 to 6. For example 51 00 64 00 00 04 D2
                    // sets the dial to 100 and shows 1234/100 as "12.34kW·h".
                    if (data.length >= 7 && data[0] == (byte) 0x51) {//电能数据
                        float power = Long.parseLong(hexData.substring(2, 6), 16);
                        double powerCount = Long.parseLong(hexData.substring(6, 14), 16);
                        dialView.setValue(power);
                        powerCountText.setText(String.valueOf((float) (powerCount / 100)).concat("kW·h"));
                    }
                    // For a 0x50 reply, bytes 1 and 2 are the power, bytes 3 and 4 the cycle, and
                    // bytes 5 to 8 the pulse count, so at least 9 bytes are needed for
                    // substring(10, 18).
                    if (data.length >= 9 && data[0] == (byte) 0x50) {//标准脉冲数
                        int power = (int) Long.parseLong(hexData.substring(2, 6), 16);
                        int cycle = (int) Long.parseLong(hexData.substring(6, 10), 16);
                        int pulse = (int) Long.parseLong(hexData.substring(10, 18), 16);
                        powerTestText.setText(getString(R.string.standard_power) + power +
                                "\n" + getString(R.string.standard_cycle) + cycle +
                                "\n" + getString(R.string.pulse) + pulse);
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(String deviceAddress, BluetoothDevice device) {
    }

    /**
     * Always emits exactly two characters per byte, which the substring offsets in onDataReceived
     * depend on.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps a negative byte such as (byte) 0xE8 to 232, so toHexString
            // gives "e8" and not a sign-extended "ffffffe8".
            int ii = bytes[i] & 0xff;
            String hex = Integer.toHexString(ii);
            // A value below 16 gives one digit, so it is padded; for example 0x0A becomes "a",
            // then "0a", then "0A" after upper-casing.
            if (hex.length() == 1) {
                sb.append("0");
                sb.append(hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase();
    }
}
