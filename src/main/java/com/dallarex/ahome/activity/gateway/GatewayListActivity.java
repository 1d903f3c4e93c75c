/*
 * Shows the child nodes of one smart gateway and lets the user open, delete or add them. After
 * WifiSocketService binds, a phoneScanSonDevices request goes out with a progress bar shown. While
 * the screen is resumed, searchSonDevices repeats every eight seconds. Replies arrive in onResult:
 * SearchSonBle rebuilds both nodeAdapter and nodeMacs, and DelSonBle removes one node. nodeMacs is
 * handed to AddGatewayNodeActivity so that known nodes are hidden there.
 */
package com.dallarex.ahome.activity.gateway;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.gateway.GatewayNodeAdapter;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.service.WifiSocketService;

import java.util.ArrayList;

/*
    子设备列表
 */
public class GatewayListActivity extends BaseActivity implements View.OnClickListener, GatewayNodeAdapter.OnItemClickListener, WifiSocketService.ResultCallback {
    /**
     * 智能网关的子设备列表
     */
    private RecyclerView nodeList;

    /**
     * Holds the GatewayNode rows; it is rebuilt on each well-formed SearchSonBle reply.
     */
    protected GatewayNodeAdapter nodeAdapter;

    private LinearLayout progressLayout;

    private WifiSocketService wifiService;

    private String gatewayMac;

    /**
     * MACs of the listed nodes, kept in step with nodeAdapter by onResult and passed to
     * AddGatewayNodeActivity.
     */
    private ArrayList<String> nodeMacs = new ArrayList<>();


    private Handler handler = new Handler();   //定时扫描子设备使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_list);
        initTitleBar(getString(R.string.smart_gateway));
        initViews();
        initData();
        // Binding is asynchronous, so the first request is sent from onServiceConnected.
        bindService(new Intent(this, WifiSocketService.class), wifiServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initData() {
        gatewayMac = getIntent().getStringExtra("gatewayMac");
        nodeAdapter = new GatewayNodeAdapter(this);
        nodeList.setAdapter(nodeAdapter);
        nodeAdapter.setOnItemClickListener(this);
    }

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.lin_layout_progress);
        Button addButton = (Button) findViewById(R.id.btn_add_node_device);
        nodeList = (RecyclerView) findViewById(R.id.recyclerView);
        nodeList.setLayoutManager(new LinearLayoutManager(this));
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wifiService != null) {
            wifiService.setCallback(this);
        }
        // Runs at once, then reposts itself every 8000 ms. Runs before the service binds send
        // nothing but keep the loop going.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiService != null) {
                    wifiService.searchSonDevices(gatewayMac);
                }
                handler.postDelayed(this, 8000L);
            }
        });
    }

    public static void start(Context context, String gatewayMac) {
        Intent intent = new Intent(context, GatewayListActivity.class);
        intent.putExtra("gatewayMac", gatewayMac);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wifiService != null) {
            wifiService.setCallback(null);
        }
        // Removing all handler tasks ends the polling loop until the next onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Only the add button uses this listener. nodeMacs is passed as it stands now, so nodes
        // not yet loaded are not filtered out on the add screen.
        AddGatewayNodeActivity.start(this, gatewayMac, nodeMacs);
    }


    @Override
    public void onItemClick(int position) {
        GatewayNode node = nodeAdapter.getNode(position);
        // Only online nodes open the control screen; offline ones show a network error toast
        // instead.
        if (node.isOnline()) {
                /*
                    子设备控制界面
             */
            GatewayNodeControlActivity.start(this, node);
        } else {
            showToast(getString(R.string.toast_error_network));
        }
    }

    @Override
    public void onItemLongClick(int position) {
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.txt_delete_item));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The node is looked up when the delete is confirmed. It leaves the list only when
                // the gateway answers DelSonBle, not here.
                GatewayNode node = nodeAdapter.getNode(position);
                if (wifiService != null) {
                    wifiService.removeSonDevice(node);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    @Override
    public void onResult(String gt_mac, String[] values) {
        // TextUtils.equals also accepts a null gatewayMac without throwing.
        if (TextUtils.equals(gatewayMac, gt_mac)) {
            if ("SearchSonBle".equals(values[3])) {
                // values[5] is the node count, and node j takes the five fields starting at index
                // 5j+1. For example, with 2 nodes the reply must have 17 fields: node 1 is
                // values[6..10], node 2 is values[11..15], and values[16] is left unread. The
                // fifth field of each node is the online flag "1".
                int deviceNumber = Integer.parseInt(values[5]);
                // A reply of the wrong length leaves the current list untouched but still hides
                // the progress bar.
                if (values.length == deviceNumber * 5 + 7) {
                    nodeMacs.clear();
                    nodeAdapter.clearNodes();
                    for (int j = 1; j <= deviceNumber; j++) {
                        GatewayNode node = new GatewayNode(values[5 * j + 1], values[5 * j + 2], values[5 * j + 3],
                                values[5 * j + 4], "1".equals(values[5 * j + 5]), gt_mac);
                        nodeAdapter.addNode(node);
                        nodeMacs.add(node.getGatewayNodeMac());
                    }
                }
                // The progress bar shown at bind time stays up until the first search reply.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                nodeAdapter.notifyDataSetChanged();
            } else if ("DelSonBle".equals(values[3])) {
                // values[5] here is the removed node's MAC. nodeMacs drops it too, so the add
                // screen can offer that node again.
                nodeAdapter.removeNodeByMac(values[5]);
                nodeMacs.remove(values[5]);
            }
        }
    }

    private ServiceConnection wifiServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WifiSocketService.LocalBinder binder = (WifiSocketService.LocalBinder) service;
            wifiService = binder.getService();
            wifiService.setCallback(GatewayListActivity.this);
            // Stays visible until a SearchSonBle reply arrives.
            progressLayout.setVisibility(View.VISIBLE);
            wifiService.phoneScanSonDevices(gatewayMac);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            wifiService.setCallback(null);
        }
    };

    @Override
    protected void onDestroy() {
        unbindService(wifiServiceConnection);
        super.onDestroy();
    }

}
