/*
 * Shows the user's profile. onCreate puts the stored user name on screen at once, then
 * loadUserInfo sends a signed request. On success the text is rebuilt from the name followed by
 * one line for each field of the reply's data object. An error code, a failed request or a
 * malformed reply shows a toast instead.
 */
package com.dallarex.ahome.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.net.api.AddressApi;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.rxhttp.callback.RequestObserver;
import com.dallarex.rxhttp.callback.ResultCallback;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: the stored user name, then each field that user/get_user_info returns,
 * one "key: value" a line.
 */
public class PersonInfoActivity extends BaseActivity {
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initTitleBar(getString(R.string.person_info));
        infoText = findViewById(R.id.text_info);
        // Shown before the request so the screen is not empty while it runs, and kept if the
        // request fails.
        infoText.setText(app.userName);
        loadUserInfo();
    }

    private void loadUserInfo() {
        // rtime and sign are read back from this map below, and rtime must be a decimal integer
        // because it goes through Integer.parseInt.
        HashMap<String, String> paramsMap = RequestSigner.buildSignedParams(
                "uid", app.uid, "token", app.token,
                "mac", app.phoneId, "version", "1.0", "company_id", "1");
        // Work runs on the IO scheduler and results arrive on the main thread. The subscription is
        // bound to DESTROY, so no result is delivered after the activity is destroyed.
        RetrofitClient.getInstance(activity.getApplicationContext()).createService(AddressApi.class)
                .getUserInfo(paramsMap.get("uid"), paramsMap.get("token"), app.phoneId, "1.0",
                        Integer.parseInt(paramsMap.get("rtime")), 1, paramsMap.get("sign"),
                        paramsMap.get("company_id"))
                .compose(RxSchedulers.<String>ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver<String>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A non-zero errcode shows errmsg and leaves the text as it was.
                            if (jsonObject.getInt("errcode") != 0) {
                                showToast(jsonObject.getString("errmsg"));
                                return;
                            }
                            JSONObject user = jsonObject.getJSONObject("data");
                            // Rebuilt from the name each time, so lines from an earlier reply are
                            // not kept.
                            StringBuilder text = new StringBuilder(app.userName);
                            for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                // Example: data {"level":3} makes the text the name, a line break,
                                // then "level: 3". Line order follows the JSONObject's key
                                // iteration.
                                text.append('\n').append(key).append(": ").append(user.get(key));
                            }
                            infoText.setText(text);
                        } catch (JSONException e) {
                            // Covers a reply that lacks errcode or data, or is not JSON at all.
                            showToast(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                    }
                }, activity, true));
    }
}
