/*
 * Lists the timers stored on one Wi-Fi socket and lets the user add, edit or delete them. Once
 * WifiSocketService is bound, the activity registers as the callback and asks for the timer list
 * with queryTimer. Each later onResume clears the list and asks again, so coming back from
 * WifiSetTimeActivity shows current data. Replies with "GetTimer" or "DelTimer" in field 3 rebuild
 * both the adapter and timeGroupIndexes, and the set-time screen uses that list to find free
 * slots. Tapping an item opens it for editing, a long press offers deletion, and adding is refused
 * once ten timers are listed.
 */
package com.dallarex.ahome.activity.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.adapter.SetTimeAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.swdevice.wifi.WifiBean;

import java.util.ArrayList;

public class WifiTimeListActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {
    private ListView timeListView;
    private LinearLayout progressLayout;
    /**
     * Day label resources in Monday-first order, so index j matches position j of a timer's day
     * string.
     */
    private final int[] weekdayNameIds = {R.string.txt_mon, R.string.txt_tues, R.string.txt_wed,
            R.string.txt_thurs, R.string.txt_fri, R.string.txt_sat, R.string.txt_sun};
    private SetTimeAdapter adapter;
    /**
     * Slot indexes of the timers currently listed; the list is rebuilt on each timer reply and
     * passed to WifiSetTimeActivity.
     */
    private ArrayList<Integer> timeGroupIndexes = new ArrayList<>();
    private String deviceMac = "";
    private WifiBean wifiBean;
    private WifiSocketService socketService;

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(WifiTimeListActivity.this);
            // On first launch onResume runs before binding, when socketService is still null, so
            // this call is what loads the first list, without the progress panel.
            requestTimeList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            socketService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time_list);
        deviceMac = getIntent().getStringExtra("deviceMac");
        wifiBean = app.wifiBeans.get(deviceMac);
        findViews();
        bindListeners();
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private void showProgressAndRequestList() {
        // The progress panel is shown only when a query is actually sent, so it is never left
        // showing with no reply to hide it.
        if (wifiBean != null && socketService != null) {
            progressLayout.setVisibility(View.VISIBLE);
            socketService.queryTimer(wifiBean);
        }
    }

    public static void start(Activity activity, String deviceMac) {
        Intent intent = new Intent(activity, WifiTimeListActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        activity.startActivity(intent);
    }

    private void bindListeners() {
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetTimeBean bean = adapter.getBean(position);
                // Opens the set-time screen in edit mode with the tapped timer and the current
                // slot list.
                WifiSetTimeActivity.startWithBean(WifiTimeListActivity.this, wifiBean.realmGet$mac(), timeGroupIndexes, bean);
            }
        });
        timeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteConfirm(position);
                // Returning true consumes the long press, so the item's normal click does not fire
                // as well.
                return true;
            }
        });
    }

    private void showDeleteConfirm(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_delete_item));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SetTimeBean bean = adapter.getBean(position);
                // Deletes by the timer's slot index, not by its list position; the "DelTimer"
                // reply then rebuilds the list.
                socketService.deleteTimer(wifiBean, bean.getIndex());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    private void findViews() {
        ImageView addTimeImage = findViewById(R.id.img_addtime);
        ImageView backImage = findViewById(R.id.img_back);
        progressLayout = findViewById(R.id.lin_layout_progress);
        backImage.setOnClickListener(this);
        addTimeImage.setOnClickListener(this);
        timeListView = findViewById(R.id.list_view);
        adapter = new SetTimeAdapter(this);
        timeListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (socketService != null) {
            socketService.setCallback(this);
        }
        // The list is cleared on every resume, so entries edited or deleted on another screen do
        // not stay visible until the fresh reply arrives.
        if (wifiBean != null) {
            showProgressAndRequestList();
            timeGroupIndexes.clear();
            adapter.clearBeans();
        }
    }

    private void requestTimeList() {
        if (socketService != null) {
            socketService.queryTimer(wifiBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_addtime:
                // The limit of ten matches the slots 0 to 9 that WifiSetTimeActivity searches for
                // a free one.
                if (adapter.getCount() < 10) {
                    WifiSetTimeActivity.start(activity, deviceMac, timeGroupIndexes);
                } else {
                    showToast(getString(R.string.add_time_tip));
                }
                break;
            case R.id.img_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onResult(String mac, String[] cmdArgs) {
        if (deviceMac.equals(mac)) {
            if (cmdArgs[3].contains("GetTimer") || cmdArgs[3].contains("DelTimer")) {
                // The adapter is cleared and filled without notifications; one
                // notifyDataSetChanged after the loop refreshes the list once.
                adapter.clearBeansQuietly();
                timeGroupIndexes.clear();
                // cmdArgs[5] holds the timer count; each timer takes 7 fields starting at index 6
                for (int i = 0; i < Integer.valueOf(cmdArgs[5]); i++) {
                    SetTimeBean bean = new SetTimeBean(Integer.valueOf(cmdArgs[6 + i * 7]),
                            cmdArgs[7 + i * 7].toCharArray(), Integer.valueOf(cmdArgs[8 + i * 7]),
                            Integer.valueOf(cmdArgs[9 + i * 7]), Integer.valueOf(cmdArgs[10 + i * 7]),
                            Integer.valueOf(cmdArgs[11 + i * 7]), Integer.valueOf(cmdArgs[12 + i * 7]));
                    char[] wifiWeekday = bean.getWifiWeekday();
                    String weekdayString = "";
                    // Turns the day string into labels; for example "1000001" gives the Monday
                    // label and the Sunday label, each followed by a space.
                    for (int j = 0; j < wifiWeekday.length; j++) {
                        if (wifiWeekday[j] == '1') {
                            weekdayString += getString(weekdayNameIds[j]) + " ";
                        }
                    }
                    bean.setWeekdayString(weekdayString);
                    // A timer whose slot index is already listed is skipped, so repeated slots in
                    // one reply appear only once.
                    if (!timeGroupIndexes.contains(bean.getIndex())) {
                        adapter.addBeanQuietly(bean);
                        timeGroupIndexes.add(bean.getIndex());
                    }
                }
                adapter.notifyDataSetChanged();
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                // The toast reports how many timers ended up in the list after duplicates were
                // dropped.
                showToast(String.format(getString(R.string.txt_time_group1_tip), adapter.getCount()));
            }
        }
        // This check runs for every reply, whatever its MAC, and needs field 3 to be exactly
        // "error".
        if ("error".equals(cmdArgs[3])) {
            showToast(getString(R.string.toast_error_network));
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
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
