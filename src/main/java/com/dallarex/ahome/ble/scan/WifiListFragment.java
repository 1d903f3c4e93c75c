/*
 * Shows the saved Wi-Fi switch devices, keeps their online state fresh through a bound socket
 * service, and lets the user scan, open, delete or voice-control them. Devices live in the shared
 * map app.wifiBeans, keyed by MAC; the server load merges into that map and the adapter is
 * refilled from it on resume and after each load. The socket service arrives asynchronously after
 * onCreate binds it, so every use of socketService must tolerate it still being null. Polling and
 * the result callback are switched on while the fragment is resumed and visible and off otherwise.
 * A small handler posts delayed UI work such as ending the scan animation and batching list
 * refreshes.
 */
package com.dallarex.ahome.ble.scan;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.gateway.GatewayListActivity;
import com.dallarex.ahome.activity.wifi.WifiBindActivity;
import com.dallarex.ahome.activity.wifi.WifiControlActivity;
import com.dallarex.ahome.wifidevice.SavedWifiAdapter;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.net.api.ApiService;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.Logger;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.ahome.util.StringUtils;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.rxhttp.callback.RequestObserver;
import com.dallarex.rxhttp.callback.ResultCallback;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.realm.RealmList;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row listener for the adapter and as the receiver of socket results, which may come
 * from a non-UI thread, so UI work from those results goes through the handler or runOnUiThread.
 */
public class WifiListFragment extends AddDeviceBaseFragment implements SavedWifiAdapter.DeviceItemListener, WifiSocketService.ResultCallback {
    /**
     * Message code 1 ends the scan animation; code 2 redraws the list.
     */
    private WifiHandler handler = new WifiHandler(this);
    private SavedWifiAdapter adapter;
    /**
     * Number of switch commands sent during one recognition pass; it is checked and reset to 0 at
     * the end of each final result so a failure toast shows only when nothing matched.
     */
    private int recognizedCount = 0;
    private ApiService deviceApi;
    /**
     * Holds the most recent partial recognition text; a final result with no text of its own acts
     * on this value.
     */
    private String lastVoiceText = "";

    /**
     * Static nested handler so queued messages reference the fragment through this object rather
     * than an inner class; it is drained in onDestroy.
     */
    private static class WifiHandler extends Handler {
        private final WeakReference<WifiListFragment> fragmentRef;
        private WifiListFragment fragment;

        WifiHandler(WifiListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null) {
                return;
            }
            // Code 1 is posted 2000 ms after a scan starts, re-enabling the button that
            // refreshDevices disabled.
            if (msg.what == 1) {
                fragment.scanButton.clearAnimation();
                fragment.scanButton.setClickable(true);
            } else if (msg.what == 2) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    public static WifiListFragment newInstance() {
        return new WifiListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started as well as bound, so it keeps running on its own once unbind is
        // called in onDestroy; the bound instance is delivered later through serviceConnection.
        Intent serviceIntent = new Intent(deviceSaveActivity, WifiSocketService.class);
        deviceSaveActivity.startService(serviceIntent);
        deviceSaveActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        deviceApi = RetrofitClient.getInstance(context.getApplicationContext()).createService(ApiService.class);
    }

    @Override
    public void loadData() {
        loadDevices();
    }

    @Override
    protected void setupList() {
        adapter = new SavedWifiAdapter(deviceSaveActivity);
        saveRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Does nothing until the service connection has arrived, so a tap before that leaves the
     * button animating-free and clickable.
     */
    private void refreshDevices() {
        if (socketService != null) {
            scanButton.startAnimation(animationSet);
            scanButton.setClickable(false);
            // Re-handshakes only the devices marked offline, then broadcasts a search for new
            // ones; the 2 s message restores the button whatever the replies.
            for (WifiBean wifiBean : adapter.wifis) {
                if (!wifiBean.isConnectState) {
                    socketService.sendHandshake(wifiBean.realmGet$mac());
                }
            }
            socketService.searchDevices();
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == scanButton) {
            if (ClickUtils.isNetworkAvailable(context)) {
                refreshDevices();
            } else {
                showToast(getString(R.string.toast_not_network));
            }
        } else if (v == bindButton) {
            Intent intent = new Intent(deviceSaveActivity, WifiBindActivity.class);
            deviceSaveActivity.startActivityForResult(intent, deviceSaveActivity.wifiBindRequestCode);
        } else if (v == voiceButton) {
            // Below Android M the permission is granted at install time, so recognition starts
            // directly; on M and above it is requested at runtime with request code 1 when
            // missing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(deviceSaveActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    deviceSaveActivity.startVoiceRecognition(false);
                }
            } else {
                deviceSaveActivity.startVoiceRecognition(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is refilled from the shared map each time the fragment resumes, so changes
        // made on other screens show up here.
        Collection<WifiBean> allWifis = app.wifiBeans.values();
        adapter.replaceWifis(allWifis);
        if (allWifis.size() == 0) {
            addTipText.setVisibility(View.VISIBLE);
        } else {
            addTipText.setVisibility(View.GONE);
        }
        // Also done in onServiceConnected, because on first launch the connection usually arrives
        // after onResume.
        if (socketService != null) {
            socketService.setCallback(this);
            socketService.setPolling(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the scan animation at once rather than waiting for the delayed message;
        // showing redraws rows that may have changed state while hidden.
        if (hidden) {
            if (scanButton != null) {
                scanButton.clearAnimation();
                scanButton.setClickable(true);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
        // Polling follows visibility so a hidden fragment does not keep querying devices.
        if (socketService != null) {
            socketService.setPolling(!hidden);
        }
    }

    @Override
    public void onItemClick(int position) {
        WifiBean wifiBean = adapter.wifis.get(position);
        // Connected devices open a control screen chosen by hardware code: the three PC086/PC088
        // codes go to WifiControlActivity, PC106 to GatewayListActivity, and an empty or other
        // code does nothing.
        if (wifiBean.isConnectState) {
            if (!TextUtils.isEmpty(wifiBean.hardware)) {
                switch (wifiBean.hardware) {
                    case "PC086_B":
                    case "PC086_A":
                    case "PC088":
                        WifiControlActivity.start(context, wifiBean.realmGet$mac());
                        break;
                    case "PC106":
                        GatewayListActivity.start(context, wifiBean.realmGet$mac());
                        break;
                    default:
                        break;
                }
            }
        } else {
            // For an offline device, a missing network gives its own toast; otherwise the network
            // error toast is shown and a handshake is sent so the row can come back online.
            if (!ClickUtils.isNetworkAvailable(context)) {
                showToast(getString(R.string.toast_not_network));
                return;
            }
            showToast(getString(R.string.toast_error_network));
            socketService.sendHandshake(wifiBean.realmGet$mac());
        }

    }

    @Override
    public void onItemLongClick(int position) {
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int position) {
        final WifiBean wifiBean = adapter.wifis.get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(getString(R.string.dialog_delete_device));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bean is the one pressed; its row is looked up at confirm time, since a server
                // load may have refreshed or reordered the list while the dialog was open.
                int at = adapter.wifis.indexOf(wifiBean);
                if (at >= 0) {
                    removeDevice(at, wifiBean);
                }
            }
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        dialogBuilder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so results arriving while paused are not delivered to this fragment.
        if (socketService != null) {
            socketService.setCallback(null);
            socketService.setPolling(false);
        }
    }

    /**
     * Socket 回调
     */

    @Override
    public void onResult(String addr, final String[] result) {
        // Expects at least four fields, with the fourth naming the event. Search and Off_the_net
        // results post a redraw 300 ms later, dropping any pending one, so for example five
        // results arriving within 300 ms cause a single notifyDataSetChanged.
        if (result[3].contains("Search") || "Off_the_net".equals(result[3])) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 300);
        } else if ("error".equals(result[3])) {
            // The callback may run off the main thread, so the toast is posted to the UI thread.
            deviceSaveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.toast_error_network));
                }
            });
        }
    }

    /**
     * Acts only on a final result with text. For each connected device it tests each switch in
     * order: custom on phrases, custom off phrases, then the switch name, where the text before
     * the name decides the state. The first switch match sends one command and ends the whole
     * search.
     */
    private void handleVoiceResult(String text, boolean isLastText) {
        if (!TextUtils.isEmpty(text) && isLastText) {
            Collection<WifiBean> wifiBeans = app.wifiBeans.values();
            Logger.log("size: " + wifiBeans.size());
            outer:
            for (WifiBean wifiBean : wifiBeans) {
                if (wifiBean.isConnectState) {
                    RealmList<SwitchModel> switchModels = wifiBean.realmGet$models();
                    for (SwitchModel switchModel : switchModels) {
                        // Phrases and names are passed through encodePinyin so they compare in the
                        // same form as the incoming text.
                        if (text.contains(StringUtils.encodePinyin(switchModel.realmGet$custom_on1())) || text.contains(StringUtils.encodePinyin(switchModel.realmGet$custom_on2()))) {
                            socketService.switchDevice(wifiBean, true);
                            recognizedCount++;
                            break outer;
                        }
                        if (text.contains(StringUtils.encodePinyin(switchModel.realmGet$custom_off1())) || text.contains(StringUtils.encodePinyin(switchModel.realmGet$custom_off2()))) {
                            socketService.switchDevice(wifiBean, false);
                            recognizedCount++;
                            break outer;
                        }
                        if (text.contains(StringUtils.encodePinyin(switchModel.realmGet$switchName()))) {
                            // array[0] is the text before the first occurrence of the name; the
                            // name is used as a split pattern. For example a text of @KAI followed
                            // by the name yields array[0] = @KAI and the switch is turned on.
                            String[] array = text.split(StringUtils.encodePinyin(switchModel.realmGet$switchName()));
                            // split drops trailing empty strings, so the array can be empty; then
                            // no command is sent and the loop continues.
                            if (array.length > 0) {
                                if (array[0].contains("@KAI")) {
                                    socketService.switchDevice(wifiBean, true);
                                    recognizedCount++;
                                    break outer;
                                } else if (array[0].contains("@GUAN")) {
                                    socketService.switchDevice(wifiBean, false);
                                    recognizedCount++;
                                }
                                // A switch-name match ends the search even when neither @KAI nor
                                // @GUAN precedes it.
                                break outer;
                            }
                        }
                    }
                    // Checked after the switches of this device; a device-name match does not
                    // break out, so one text can switch several devices whose names it contains.
                    if (text.contains(StringUtils.encodePinyin(wifiBean.realmGet$name()))) {
                        String[] array = text.split(StringUtils.encodePinyin(wifiBean.realmGet$name()));
                        if (array.length > 0) {
                            // On both the light and non-light path the token before the name picks
                            // the state: @KAI turns on, @GUAN turns off.
                            if (wifiBean.realmGet$isLight()) {
                                if (array[0].contains("@KAI")) {
                                    socketService.switchDevice(wifiBean, true);
                                    recognizedCount++;
                                } else if (array[0].contains("@GUAN")) {
                                    socketService.switchDevice(wifiBean, false);
                                    recognizedCount++;
                                }
                            } else {
                                if (array[0].contains("@KAI")) {
                                    socketService.switchDevice(wifiBean, true);
                                    recognizedCount++;
                                } else if (array[0].contains("@GUAN")) {
                                    socketService.switchDevice(wifiBean, false);
                                    recognizedCount++;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs for every final result, even an empty one, so the counter and stored partial text
        // never carry over to the next recognition session.
        if (isLastText) {
            if (recognizedCount == 0) {
                showToast(getString(R.string.toast_tip_recognition_failure));
            }
            recognizedCount = 0;
            lastVoiceText = "";
        }
    }

    /**
     * Same search order as handleVoiceResult, but texts are compared after normalizeKey and the
     * on/off decision looks for the localized open/on and close/off words anywhere in the text
     * instead of a token before the name.
     */
    private void handleVoiceText(String text) {
        if (!TextUtils.isEmpty(text)) {
            outer:
            for (WifiBean wifiBean : app.wifiBeans.values()) {
                if (wifiBean.isConnectState) {
                    for (SwitchModel switchModel : wifiBean.realmGet$models()) {
                        if (text.contains(StringUtils.normalizeKey(switchModel.realmGet$custom_on1())) || text.contains(StringUtils.normalizeKey(switchModel.realmGet$custom_on2()))) {
                            socketService.switchDevice(wifiBean, true);
                            recognizedCount++;
                            break outer;
                        }
                        if (text.contains(StringUtils.normalizeKey(switchModel.realmGet$custom_off1())) || text.contains(StringUtils.normalizeKey(switchModel.realmGet$custom_off2()))) {
                            socketService.switchDevice(wifiBean, false);
                            recognizedCount++;
                            break outer;
                        }
                        if (text.contains(StringUtils.normalizeKey(switchModel.realmGet$switchName()))) {
                            if (text.contains(getString(R.string.ble_voice_switch_open)) || text.contains(getString(R.string.ble_voice_switch_on)) || text.contains(getString(R.string.ble_voice_switch_on2))) {
                                socketService.switchDevice(wifiBean, true);
                                recognizedCount++;
                                break outer;
                            } else if (text.contains(getString(R.string.ble_voice_switch_close)) || text.contains(getString(R.string.ble_voice_switch_off)) || text.contains(getString(R.string.ble_voice_switch_off2))) {
                                socketService.switchDevice(wifiBean, false);
                                recognizedCount++;
                                break outer;
                            }
                            // A matched switch name without an on or off word still ends the
                            // search, with the counter unchanged, so the failure toast follows.
                            break outer;
                        }
                    }
                    if (text.contains(StringUtils.normalizeKey(wifiBean.realmGet$name()))) {
                        if (wifiBean.realmGet$isLight()) {
                            if (text.contains(getString(R.string.ble_voice_switch_open)) || text.contains(getString(R.string.ble_voice_switch_on)) || text.contains(getString(R.string.ble_voice_switch_on2))) {
                                socketService.switchDevice(wifiBean, true);
                                recognizedCount++;
                            } else if (text.contains(getString(R.string.ble_voice_switch_close)) || text.contains(getString(R.string.ble_voice_switch_off)) || text.contains(getString(R.string.ble_voice_switch_off2))) {
                                socketService.switchDevice(wifiBean, false);
                                recognizedCount++;
                            }
                        } else {
                            if (text.contains(getString(R.string.ble_voice_switch_open)) || text.contains(getString(R.string.ble_voice_switch_on)) || text.contains(getString(R.string.ble_voice_switch_on2))) {
                                socketService.switchDevice(wifiBean, true);
                                recognizedCount++;
                            } else if (text.contains(getString(R.string.ble_voice_switch_close)) || text.contains(getString(R.string.ble_voice_switch_off)) || text.contains(getString(R.string.ble_voice_switch_off2))) {
                                socketService.switchDevice(wifiBean, false);
                                recognizedCount++;
                            }
                        }
                    }
                }
            }
        }

        // Each call is one complete recognition, so the failure toast and reset happen every time,
        // unlike the partial-result path.
        if (recognizedCount == 0) {
            showToast(getString(R.string.toast_tip_recognition_failure));
        }
        recognizedCount = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Partial results only store their text; handleVoiceResult does nothing while isLast is
        // false. The final result is acted on using the stored text, not its own. For example
        // partials a then ab, then a final, send ab once. A missing isLast extra counts as final.
        if (requestCode == deviceSaveActivity.fragmentRequestCode && resultCode == deviceSaveActivity.fragmentResultCode) {
            boolean isLastText = data.getBooleanExtra("isLast", true);
            if (!isLastText) {
                lastVoiceText = data.getStringExtra("text");
            }
            handleVoiceResult(lastVoiceText, isLastText);
        } else if (requestCode == deviceSaveActivity.voiceRequestCode && resultCode == deviceSaveActivity.voiceResultCode) {
            lastVoiceText = data.getStringExtra("text");
            handleVoiceText(lastVoiceText);
        }
    }

    private void loadDevices() {
        // Request parameters are signed by RequestSigner, which also supplies rtime, platform and
        // sign; rtime and platform are parsed to int, so they must be numeric.
        HashMap<String, String> formBody = RequestSigner.buildSignedParams("uid", app.uid, "token", app.token, "mac", app.phoneId, "version", "1.0");
        Observable<Collection<WifiBean>> observable = deviceApi.getGatewayList(formBody.get("uid"), formBody.get("token"), formBody.get("mac"),
                formBody.get("version"), Integer.parseInt(formBody.get("rtime")), Integer.parseInt(formBody.get("platform")), formBody.get("sign"))
                // the answer is applied to the shared map on the main thread, where the screens read it
                .compose(RxSchedulers.<String>ioMainTransformer())
                .map(new Function<String, Collection<WifiBean>>() {
                    @Override
                    public Collection<WifiBean> apply(String response) throws JSONException {
                        JSONObject jb = new JSONObject(response);
                        // Only errcode 0 changes the map; any other code leaves it as it was and
                        // still returns its current values.
                        if (jb.getInt("errcode") == 0) {
                            JSONArray devices = jb.getJSONArray("data");
                            for (int i = 0; i < devices.length(); i++) {
                                JSONObject device = (JSONObject) devices.get(i);
                                String mac = device.getString("mac");
                                // Server entries are merged by MAC: known devices get the server
                                // id and name, unknown ones are created offline with a single
                                // switch whose id is 1 and whose name is the device name, then
                                // stored.
                                WifiBean wifiBean = app.wifiBeans.get(mac);
                                if (wifiBean != null) {
                                    wifiBean.id = device.getString("id");
                                    wifiBean.realmSet$name(device.getString("name"));
                                } else {
                                    wifiBean = new WifiBean(device.getString("id"), mac, PrefsUtils.getServerHost(context), 6978,
                                            device.getString("name"), false, false, true);
                                    SwitchModel switchModel = new SwitchModel();
                                    switchModel.realmSet$switch_id(1);
                                    switchModel.realmSet$switchName(device.getString("name"));
                                    wifiBean.realmGet$models().add(switchModel);
                                    app.wifiBeans.put(mac, wifiBean);
                                    WifiBeanStore.saveWifiBean(wifiBean);
                                }
                            }
                            // After the merge, every bean still lacking an id is dropped from both
                            // the map and the store. Beans that already had an id stay even if
                            // this response no longer lists them.
                            Iterator<Map.Entry<String, WifiBean>> iterator = app.wifiBeans.entrySet().iterator();
                            while (iterator.hasNext()) {
                                WifiBean wifiBean = iterator.next().getValue();
                                if (TextUtils.isEmpty(wifiBean.id)) {
                                    WifiBeanStore.removeWifiBean(wifiBean);
                                    iterator.remove();
                                }
                            }
                        } else {
                            handleErrorResponse();
                        }
                        // Returns the live values view of the shared map, not a copy.
                        return app.wifiBeans.values();
                    }
                });
        // The subscription is disposed when the fragment is destroyed, so a late response does not
        // touch destroyed views.
        observable.compose(WifiListFragment.this.<Collection<WifiBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RequestObserver(new ResultCallback<Collection<WifiBean>>() {
                    @Override
                    public void onSuccess(Collection<WifiBean> response) {
                        // An empty map only shows the add tip; the adapter keeps its rows in that
                        // case.
                        if (app.wifiBeans.size() != 0) {
                            adapter.replaceWifis(response);
                            addTipText.setVisibility(View.GONE);
                        } else {
                            addTipText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                }, context, true));
    }

    private void handleErrorResponse() {

    }

    /**
     * The map entry, the adapter row and the stored copy are removed together so the next onResume
     * does not bring the device back; position must be the bean's current row.
     */
    private void removeDevice(int position, WifiBean wifiBean) {
        app.wifiBeans.remove(wifiBean.realmGet$mac());
        adapter.removeItem(position);
        WifiBeanStore.removeWifiBean(wifiBean);
        // The add tip reappears when the last device is removed.
        if (app.wifiBeans.size() <= 0) {
            addTipText.setVisibility(View.VISIBLE);
        } else {
            addTipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears pending scan and redraw messages so they cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        // null when the fragment is destroyed before the service connection arrived
        if (socketService != null) {
            socketService.setCallback(null);
        }
        // Unbinds only; the service started in onCreate keeps running until stopped elsewhere.
        deviceSaveActivity.unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Set only once onServiceConnected runs; until then it is null and every caller checks it.
     */
    private WifiSocketService socketService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, so this connection works only with
            // an in-process service.
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            // Registers for results and starts polling as soon as the service is available,
            // covering the case where onResume ran before the connection.
            socketService.setCallback(WifiListFragment.this);
            socketService.setPolling(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service process is lost unexpectedly; the reference is kept, only the
            // callback is cleared.
            socketService.setCallback(null);
        }
    };
}
