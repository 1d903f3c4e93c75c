/*
 * Form for creating an address or showing an existing one passed as the addressBean extra. On
 * create it fills the form from the extra and loads a province, city and county tree from the
 * server, flattening it into nested name lists for a three-level OptionsPickerView. Picking a
 * region stores the three region codes and shows the three names. Submitting requires a non-empty
 * name and detailed address and sends a request only for a new address, with the picked codes,
 * area id "17" and fixed coordinates. Success finishes the screen, and AddressManagerActivity
 * reloads its list on resume.
 */
package com.dallarex.ahome.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.beans.RegionBean;
import com.dallarex.ahome.beans.UserAddressBean;
import com.dallarex.ahome.net.api.AddressApi;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.rxhttp.callback.RequestObserver;
import com.dallarex.rxhttp.callback.ResultCallback;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.bigkoo.pickerview.OptionsPickerView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建/编辑地址功能类
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitView;
    private EditText nameEdit;
    private EditText detailEdit;
    private EditText zoneEdit;
    private TextView regionText;
    private LinearLayout regionLayout;

    /**
     * Set in fillForm: false when an addressBean extra is present, true otherwise.
     */
    private boolean isNewAddress;
    /**
     * The three lists line up by index: cityNames[i] holds the city names of regions[i], and
     * countyNames[i][j] holds the county names of city j in province i. This lets picker positions
     * map straight back into regions.
     */
    private List<RegionBean> regions = new ArrayList<>();
    private List<ArrayList<String>> cityNames = new ArrayList<>();
    private List<ArrayList<ArrayList<String>>> countyNames = new ArrayList<>();
    /**
     * Null until a region is picked in the picker, and submitted as they are.
     */
    private String provinceCode, cityCode, countyCode;

    private AddressApi addressService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        findViews();
        bindClicks();

        addressService = RetrofitClient.getInstance(activity.getApplicationContext())
                .createService(AddressApi.class);
        // Must run after addressService is created, because fillForm ends by calling loadRegions.
        fillForm();
    }

    private void fillForm() {
        UserAddressBean addressBean = (UserAddressBean) getIntent().getSerializableExtra("addressBean");
        if (addressBean != null) {
            nameEdit.setText(addressBean.getName());
            detailEdit.setText(addressBean.getDetailed_address());
            // The names are joined with single spaces for display only; the region codes are not
            // set from the bean, so they stay null until the user picks a region.
            String address = addressBean.getProvince() + " " + addressBean.getCity() + " "
                    + addressBean.getDistrict();
            regionText.setText(address);
            zoneEdit.setText(addressBean.getCustom_area());
            isNewAddress = false;
        } else {
            isNewAddress = true;
        }

        if (isNewAddress) {
            initTitleBar(getString(R.string.new_address));
        } else {
            initTitleBar(getString(R.string.edit_address));
        }
        loadRegions();
    }

    private void bindClicks() {
        regionLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    /**
     * Passing a null bean opens the form in new-address mode.
     */
    public static void start(Context context, UserAddressBean addressBean) {
        Intent starter = new Intent(context, EditAddressActivity.class);
        starter.putExtra("addressBean", addressBean);
        context.startActivity(starter);
    }

    private void submitAddress(String name, String province, String city, String county,
                               String zoneId, String detailedAddr, String longitude, String latitude) {
        // The signed map includes area_id as zoneId, while the request sends the literal "17".
        // They agree because onClick always passes "17".
        Map<String, String> paramsMap = RequestSigner.buildSignedParams(
                "uid", app.uid, "token", app.token, "name", name,
                "province_code", province, "city_code", city, "district_code", county, "area_id", zoneId,
                "detailed_address", detailedAddr, "longitude", longitude, "latitude", latitude,
                "mac", app.phoneId, "version", "1.0", "company_id", "1");

        addressService.addAddress(paramsMap.get("uid"), paramsMap.get("token"),
                paramsMap.get("name"), province, city, county, "17", detailedAddr,
                paramsMap.get("longitude"), paramsMap.get("latitude"), app.phoneId,
                "1.0", Integer.parseInt(paramsMap.get("rtime")),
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
                                Log.i("ahome", "errmsg: " + errmsg);
                                // Finishes without setting a result; the list screen picks up the
                                // change through its onResume reload.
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

    private void loadRegions() {
        // The region request carries only uid and token and is not signed.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", app.uid);
        paramsMap.put("token", app.token);
        addressService.getRegionList(paramsMap.get("uid"), paramsMap.get("token"))
                .compose(RxSchedulers.<String>ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver<>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int errcode = jsonObject.getInt("errcode");
                            String errmsg = jsonObject.getString("errmsg");
                            if (errcode == 0) {
                                // The beans have no setters: fastjson fills their fields.
                                regions = JSON.parseArray(jsonObject.getString("data"), RegionBean.class,
                                        new ParserConfig(true));
                                cityNames.clear();
                                countyNames.clear();
                                for (RegionBean province : regions) {
                                    ArrayList<String> cities = new ArrayList<>();
                                    ArrayList<ArrayList<String>> counties = new ArrayList<>();
                                    for (RegionBean city : province.getData()) {
                                        cities.add(city.getRegion_name());
                                        ArrayList<String> names = new ArrayList<>();
                                        for (RegionBean county : city.getData()) {
                                            names.add(county.getRegion_name());
                                        }
                                        counties.add(names);
                                    }
                                    cityNames.add(cities);
                                    countyNames.add(counties);
                                }
                            } else {
                                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("ahome", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                }, activity, true));
    }

    private void findViews() {
        submitView = findViewById(R.id.text_submit);
        submitView.setVisibility(View.VISIBLE);
        submitView.setOnClickListener(this);

        nameEdit = findViewById(R.id.edit_address_name);
        regionText = findViewById(R.id.text_region);
        detailEdit = findViewById(R.id.edit_detailed_address);
        zoneEdit = findViewById(R.id.edit_zone);
        regionLayout = findViewById(R.id.layout_region);
    }

    @Override
    public void onClick(View v) {
        if (v == regionLayout) {
            // While the region tree is empty, because its load is still pending or has failed, a
            // tap retries the load instead of opening the picker, so the user must tap again once
            // it arrives.
            Log.i("ahome", "onClick: " + regions.size());
            if (regions.size() == 0) {
                loadRegions();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showRegionPicker();
            }
        } else if (v == submitView) {
            String name = nameEdit.getText().toString();
            String detailedAddr = detailEdit.getText().toString();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(detailedAddr)) {
                Toast.makeText(activity, getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // For an existing address the input is still checked for empty fields, but no request
            // is sent.
            if (isNewAddress) {
                submitAddress(name, provinceCode, cityCode, countyCode, "17",
                        detailedAddr, "114.121", "22.122");
            }
        }
    }

    private void showRegionPicker() {
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        provinceCode = regions.get(options1).getRegion_code();
                        // The codes are read from the regions tree and the names from the
                        // flattened lists, which share its order. For example, positions (0,2,1)
                        // give the code of regions[0].data[2].data[1] and the name
                        // countyNames[0][2][1].
                        cityCode = regions.get(options1).getData().get(options2).getRegion_code();
                        countyCode = regions.get(options1).getData().get(options2).getData().get(options3).getRegion_code();

                        String tx = regions.get(options1).getRegion_name() + "  "
                                + cityNames.get(options1).get(options2) + "  " +
                                countyNames.get(options1).get(options2).get(options3);
                        regionText.setText(tx);
                    }
                }).setTitleText(getString(R.string.sel_city)).setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK).setContentTextSize(20).build();

        //三级选择器
        optionsPickerView.setPicker(regions, cityNames, countyNames);
        optionsPickerView.show();
    }
}
