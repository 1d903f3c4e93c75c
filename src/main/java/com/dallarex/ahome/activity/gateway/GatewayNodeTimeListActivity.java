/*
 * Lists the schedule entries of one switch of a gateway node and lets the user add, edit or delete
 * them. Each resume clears the list and the used-index list and sends a query through
 * WifiSocketService. Replies whose first payload byte is 32 add one entry each, skipping indexes
 * already shown. Tapping an entry or the add icon opens GatewayNodeSetTimeActivity with the used
 * indexes. A long press asks for confirmation and sends a delete command, and the entry leaves the
 * list only when a reply with first byte 35 arrives.
 */
package com.dallarex.ahome.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.adapter.SetTimeAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.swdevice.ble2.CommandBuilder;

import java.util.ArrayList;

public class GatewayNodeTimeListActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {
    private ListView listView;
    private SetTimeAdapter adapter;
    private LinearLayout progressLayout;
    private WifiSocketService socketService;
    private GatewayNode gatewayNode;
    private int lightId;
    /**
     * Slot indexes of the entries on screen; they are passed to the set-time screen so that a new
     * entry can pick a free one.
     */
    private ArrayList<Integer> indexList = new ArrayList<Integer>();
    /**
     * Entries whose deletion is sent and not yet confirmed, oldest first.
     */
    private ArrayList<SetTimeBean> deletingBeans = new ArrayList<SetTimeBean>();
    @SuppressLint("StaticFieldLeak")
    private  ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(GatewayNodeTimeListActivity.this);
            // On first start the query in onResume is skipped because the service is not bound
            // yet, so it is sent from here instead.
            requestTimeList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the field makes requestTimeList and deletions do nothing until the service
            // is bound again.
            socketService = null;
        }
    };
    /**
     * The list starts with Monday, so index i names bit i of the weekday mask, the same order
     * GatewayNodeSetTimeActivity uses.
     */
    private final int[] weekdayNames = {R.string.txt_mon, R.string.txt_tues,
            R.string.txt_wed, R.string.txt_thurs, R.string.txt_fri,
            R.string.txt_sat, R.string.txt_sun};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time_list);
        Intent intent = getIntent();
        gatewayNode = intent.getParcelableExtra("gatewayNode");
        lightId = intent.getIntExtra("lightId", 1);
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
        // The adapter must exist before initViews hands it to the list view.
        adapter = new SetTimeAdapter(this);
        initViews();
        setItemListeners();
    }

    private void requestTimeList() {
        // Does nothing without a bound service. Otherwise the progress view shows until an entry
        // reply arrives in onResult.
        if (socketService != null) {
            progressLayout.setVisibility(View.VISIBLE);
            byte[] commands = CommandBuilder.buildScheduleQueryCommand(gatewayNode.getFirmwareVersion(), lightId);
            socketService.sendBleControl(gatewayNode.getServiceUUID(), commands, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
        }
    }

    public static void start(Activity activity, GatewayNode node, int lightId) {
        Intent intent = new Intent(activity, GatewayNodeTimeListActivity.class);
        intent.putExtra("gatewayNode", node);
        intent.putExtra("lightId", lightId);
        activity.startActivity(intent);
    }

    private void setItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetTimeBean timeBean = adapter.getBean(position);
                // Opens the edit form with this entry, so its index is reused rather than a new
                // one being taken.
                GatewayNodeSetTimeActivity.start(activity, gatewayNode, indexList, timeBean, lightId);
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also fire.
                confirmDelete(position);
                return true;
            }
        });
    }

    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.txt_delete_item));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bean is looked up by position at the moment the user confirms.
                SetTimeBean bean = adapter.getBean(position);
                if (socketService != null) {
                    // Confirmations come back in the order the deletions are sent.
                    deletingBeans.add(bean);
                    byte command[] = CommandBuilder.buildDeleteScheduleCommand(gatewayNode.getFirmwareVersion(), lightId, bean.getIndex());
                    socketService.sendBleControl(gatewayNode.getServiceUUID(), command, gatewayNode.getGatewayMac(), gatewayNode.getGatewayNodeMac());
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    private void initViews() {
        ImageView addImageView = (ImageView) findViewById(R.id.img_addtime);
        ImageView backImageView = (ImageView) findViewById(R.id.img_back);
        progressLayout = (LinearLayout) findViewById(R.id.lin_layout_progress);
        backImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (socketService != null) {
            socketService.setCallback(this);
        }
        // Clearing both before the query lets the replies rebuild the list; if indexList kept its
        // old values, addTimeFromBytes would skip every entry as a duplicate.
        indexList.clear();
        adapter.clearBeans();
        requestTimeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_addtime:
                // Ten entries is the limit, matching the 0 to 9 index range that the set-time
                // screen searches.
                if (adapter.getCount() < 10) {
                    GatewayNodeSetTimeActivity.start(activity, gatewayNode, indexList, lightId);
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
    public void onResult(String mac, String[] parts) {
        if (TextUtils.equals(gatewayNode.getGatewayMac(), mac) && parts.length >= 8
                && parts[3].equals("SonBleRsp")) {
            if (parts[5].equals(gatewayNode.getGatewayNodeMac())) {
                byte[] bleCmd = ClickUtils.hexToBytes(parts[6]);
                // Time group entry
                if (bleCmd.length > 8 && bleCmd[0] == 32) {
                    // The entry branch needs at least nine bytes because addTimeFromBytes reads up
                    // to byte 8. A byte 1 of -1 adds no entry and shows a tip filled with the
                    // current entry count; the progress view is hidden in either case.
                    if (bleCmd[1] == -1) {
                        showToast(String.format(getString(R.string.txt_time_group1_tip), adapter.getCount()));
                    } else {
                        addTimeFromBytes(bleCmd);
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                    }
                } else if (bleCmd.length >= 3 && bleCmd[0] == 35 && !deletingBeans.isEmpty()) {
                    // Deletion confirmed: the oldest pending entry goes, with its index
                    SetTimeBean deleted = deletingBeans.remove(0);
                    // Matching is by identity, so only the same object still held by the adapter
                    // is removed; once a refresh has replaced the beans, the reply removes
                    // nothing.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getBean(i) == deleted) {
                            adapter.removeBean(i);
                            // The Integer cast selects remove(Object), which drops the index
                            // value; a plain int would remove by position.
                            indexList.remove((Integer) deleted.getIndex());
                        }
                    }
                }
            }
        }
    }

    private void addTimeFromBytes(byte[] bleCmd) {
        byte flag;
        StringBuilder builder = new StringBuilder();
        // Byte 7 also serves as the weekday mask read below.
        SetTimeBean bean = new SetTimeBean(bleCmd[3], bleCmd[4], bleCmd[5], bleCmd[6], bleCmd[2], bleCmd[7], bleCmd[8]);
        // Build the weekday text from the weekday bit mask
        flag = bleCmd[7];
        builder.setLength(0);
        // Example: mask 0x05 appends the Monday and Wednesday names, each followed by a space. The
        // string is set again on every pass, so the last pass holds all the days.
        for (int i = 0; i < 7; i++) {
            if ((flag & 0x01) == 1) {
                builder.append(getString(weekdayNames[i]));
                builder.append(" ");
            }
            flag = (byte) (flag >> 1);
            bean.setWeekdayString(builder.toString());
        }
        // An index that is already listed is skipped, so repeated replies for the same slot leave
        // a single row.
        if (!indexList.contains(bean.getIndex())) {
            adapter.addBean(bean);
            indexList.add(bean.getIndex());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (socketService != null) {
            // While paused the callback is cleared, and onResume registers it again before the new
            // query.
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
