/*
 * Lists the user's saved addresses from the server and lets the user add, edit and delete them;
 * when started with device extras, tapping an address attaches that device to it. The list is
 * reloaded in every onResume, so changes made in EditAddressActivity show on return without
 * passing results. Each request is built from RequestSigner.buildSignedParams, whose returned map
 * supplies the uid, token, rtime and sign passed to the Retrofit services, and it is unsubscribed
 * through RxLifecycle when the activity is destroyed. Responses are JSON with errcode, errmsg and
 * data; a nonzero errcode or malformed JSON is shown as a toast.
 */
package com.dallarex.ahome.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.UserAddressBean;
import com.dallarex.ahome.useraddress.UserAddressAdapter;
import com.dallarex.ahome.net.api.AddressApi;
import com.dallarex.ahome.net.api.ApiService;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.rxhttp.callback.RequestObserver;
import com.dallarex.rxhttp.callback.ResultCallback;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理功能类
 */
public class AddressManagerActivity extends BaseActivity implements View.OnClickListener,
        UserAddressAdapter.OnAddressClickListener {
    private RecyclerView recyclerView;
    private UserAddressAdapter addressAdapter;

    /**
     * Row of the most recent delete request. The delete callback finds its row by the address id,
     * as rows may have moved by the time its response arrives.
     */
    private int selectedIndex;

    /**
     * Read from the bundle extra in readIntentExtras; without a bundle they stay null and 0, and
     * onItemClick still sends them.
     */
    private String deviceMac;
    private String deviceName;
    private int typeId;

    /**
     * Both services come from the same RetrofitClient instance created in onCreate.
     */
    private ApiService deviceAddressService;
    private AddressApi addressService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        initTitleBar(getString(R.string.address_manage));
        // initViews must run before readIntentExtras, which sets the adapter on recyclerView and
        // would otherwise find it null.
        initViews();

        readIntentExtras();

        RetrofitClient retrofitClient = RetrofitClient.getInstance(activity.getApplicationContext());
        addressService = retrofitClient.createService(AddressApi.class);
        deviceAddressService = retrofitClient.createService(ApiService.class);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // Defaults to false when the caller passes no flag; the adapter is built with it.
        boolean isAddDevice = intent.getBooleanExtra("isAddDevice", false);
        addressAdapter = new UserAddressAdapter(this, isAddDevice);
        recyclerView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(this);

        if (bundle != null) {
            deviceName = bundle.getString("device_name");
            deviceMac = bundle.getString("device_mac");
            typeId = bundle.getInt("type_id");
            Log.i("ahome", deviceMac + "  " + deviceName + "  " + typeId);
        }
    }

    private void initViews() {
        Button addBtn = findViewById(R.id.btn_add_address);
        addBtn.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume as well, so the list loads once on open and again after
        // returning from the edit screen.
        loadAddressList();
    }

    /**
     * 添加设备地址
     */
    private void addDeviceAddress(String deviceName, String deviceMac, int addressId, int typeId) {
        // buildSignedParams takes alternating key and value arguments. rtime and sign are read
        // back from the map, and a missing or non-numeric rtime makes Integer.parseInt throw
        // before any request is made.
        HashMap<String, String> paramsMap = RequestSigner.buildSignedParams(
                "uid", app.uid, "token", app.token,
                "device_mac", deviceMac, "device_name", deviceName,
                "address_id", String.valueOf(addressId), "type_id", String.valueOf(typeId),
                "mac", app.phoneId, "version", "1.0", "company_id", "1");
        deviceAddressService.addGateway(paramsMap.get("uid"), paramsMap.get("token"), deviceMac, deviceName,
                addressId, typeId, app.phoneId, "1.0", Integer.parseInt(paramsMap.get("rtime")),
                1, paramsMap.get("sign"), paramsMap.get("company_id"))
                .compose(RxSchedulers.<String>ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver<String>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int errcode = jsonObject.getInt("errcode");
                            String errmsg = jsonObject.getString("errmsg");
                            if (errcode == 0) {
                                // RESULT_OK reaches the caller only if it started this screen with
                                // startActivityForResult.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                }, activity, true));
    }

    /**
     * 获取地址列表
     */
    private void loadAddressList() {
        // page is fixed at 1, so only the first page of addresses is ever requested.
        HashMap<String, String> paramsMap = RequestSigner.buildSignedParams(
                "uid", app.uid, "token", app.token, "page", String.valueOf(1),
                "mac", app.phoneId, "version", "1.0", "company_id", "1");
        addressService.getAddressList(paramsMap.get("uid"), paramsMap.get("token"),
                Integer.parseInt(paramsMap.get("page")), app.phoneId, paramsMap.get("version"),
                Integer.parseInt(paramsMap.get("rtime")), 1, paramsMap.get("sign"), paramsMap.get("company_id"))
                .compose(RxSchedulers.<String>ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver<String>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i("ahome", data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int errcode = jsonObject.getInt("errcode");
                            String errmsg = jsonObject.getString("errmsg");
                            // On errcode 0 the adapter's list is replaced by the parsed data
                            // array.
                            if (errcode == 0) {
                                // The beans have no setters: fastjson fills their fields.
                                addressAdapter.setAddresses(JSON.parseArray(jsonObject.getString("data"),
                                        UserAddressBean.class, new ParserConfig(true)));
                            } else {
                                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                }, activity, true));
    }

    /**
     * 添加新地址
     */
    @Override
    public void onClick(View v) {
        // No addressBean extra is passed, so EditAddressActivity opens in new-address mode.
        startActivity(new Intent(this, EditAddressActivity.class));
    }

    @Override
    public void onEditClick(int position) {
        // Passes the bean of the tapped row, so the edit screen fills its form from it.
        EditAddressActivity.start(this, addressAdapter.getAddress(position));
    }

    @Override
    public void onDeleteClick(int position) {
        selectedIndex = position;
        String addressId = addressAdapter.getAddress(position).getId();
        deleteAddress(addressId);
    }

    /**
     * 将设备添加到所选地址
     */
    @Override
    public void onItemClick(int position) {
        String addressId = addressAdapter.getAddress(position).getId();
        // The address id is parsed as an int, so a non-numeric id throws here. The device fields
        // come from the launching bundle.
        addDeviceAddress(deviceName, deviceMac, Integer.parseInt(addressId), typeId);
    }

    /**
     * 删除地址
     */
    private void deleteAddress(String addressId) {
        HashMap<String, String> paramsMap = RequestSigner.buildSignedParams(
                "uid", app.uid, "token", app.token, "id", addressId,
                "mac", app.phoneId, "version", "1.0", "company_id", "1");
        // addressId is sent as an Integer but kept as a String, so the callback can match it
        // against the rows' ids.
        addressService.deleteAddress(paramsMap.get("uid"), paramsMap.get("token"),
                Integer.valueOf(addressId), app.phoneId, "1.0", Integer.parseInt(paramsMap.get("rtime")),
                1, paramsMap.get("sign"), paramsMap.get("company_id"))
                .compose(RxSchedulers.<String>ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver<String>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int errcode = jsonObject.getInt("errcode");
                            String errmsg = jsonObject.getString("errmsg");
                            if (errcode == 0) {
                                // Removes every row with the deleted id, even if rows have
                                // shifted, and i-- re-checks the slot the next row moved into. For
                                // ids [5,7,7,9] and id 7: i=1 matches and the list becomes
                                // [5,7,9]; i returns to 1, matches again and gives [5,9]; then i=1
                                // holds 9 and the loop ends.
                                for (int i = 0; i < addressAdapter.getItemCount(); i++) {
                                    if (addressId.equals(addressAdapter.getAddress(i).getId())) {
                                        addressAdapter.removeAddress(i--);
                                    }
                                }
                            } else {
                                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                }, activity, true));
    }
}
