/*
 * Settings screen shown inside DeviceSaveActivity that reads user preferences from MyApplication
 * fields and writes every change both to that field and to PrefsUtils, so the two stay in step.
 * onAttach caches the context, host activity and application, onCreateView binds views and
 * listeners, and initSettings then copies the current MyApplication values into the controls. Taps
 * open other activities or dialogs: the about dialog, a logout confirmation, or a ring picker that
 * previews tones. One MediaPlayer is created in onCreate, replaced on each ring preview and
 * released in onDestroy.
 */
package com.dallarex.ahome.ble.scan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.activity.main.QuestionActivity;
import com.dallarex.ahome.activity.user.AddressManagerActivity;
import com.dallarex.ahome.activity.user.PersonInfoActivity;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.guide.AboutMeDialog;
import com.dallarex.ahome.util.PrefsUtils;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a view recreated later reuses the same layout instance.
     */
    private View rootView;
    protected DeviceSaveActivity activity;
    protected Context context;
    private TextView personText, addressText, connectTipText, questionText, useHelpText, shopText, loginOutText;
    private SwitchCompat orientationSwitch;
    private String appVersion;
    private MyApplication app;
    /**
     * Holds the current ring picker so its selection listener can close it.
     */
    private Dialog dialog;
    private RadioButton wifiButton, bleButton;
    private RadioGroup firstGroup;
    private AboutMeDialog shopDialog;
    /**
     * Preview player for connection tones; a tone pick releases it and puts a new player for that
     * tone in its place.
     */
    private MediaPlayer mediaPlayer;

    public static SettingFragment newInstance(){
        return new SettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be a DeviceSaveActivity; any other host throws
        // ClassCastException here.
        activity = (DeviceSaveActivity) context;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An idle player is made up front so the ring listener always has one to stop or release
        // before the first preview.
        if(mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        // These three steps run on every view creation, even when rootView is reused, and their
        // order matters: views must be bound before listeners are set and before settings are
        // applied.
        initViews();
        setListeners();
        initSettings();

        return rootView;
    }

    /**
     * Listeners are attached before this runs, so a setChecked that changes state fires them and
     * writes the same value back to prefs.
     */
    private void initSettings() {
        // wifiFirst is stored under "isWifiFirst".
        if(app.wifiFirst){
            wifiButton.setChecked(true);
        }else{
            bleButton.setChecked(true);
        }
        if (app.orientationEnabled) {
            orientationSwitch.setChecked(true);
        } else {
            orientationSwitch.setChecked(false);
        }
        // Cached here because the shop dialog is built from this value on first tap.
        appVersion = getVersionName(context);
    }

    private void setListeners() {
        personText.setOnClickListener(this);
        addressText.setOnClickListener(this);
        questionText.setOnClickListener(this);
        shopText.setOnClickListener(this);
        useHelpText.setOnClickListener(this);
        connectTipText.setOnClickListener(this);
        loginOutText.setOnClickListener(this);

        orientationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.orientationEnabled = isChecked;
                PrefsUtils.putValue(context.getApplicationContext(), "isOrientation", app.orientationEnabled);
            }
        });

        firstGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change the flag; any other id leaves wifiFirst as it was
                // but still saves it.
                if(checkedId == R.id.rb_ble){//蓝牙优先
                    app.wifiFirst = false;
                }else if(checkedId == R.id.rb_wifi){//wifi优先
                    app.wifiFirst = true;
                }
                PrefsUtils.putValue(context.getApplicationContext(), "isWifiFirst", app.wifiFirst);
            }
        });
    }

    private void initViews(){
        personText = rootView.findViewById(R.id.text_person);
        addressText = rootView.findViewById(R.id.text_address);
        firstGroup = rootView.findViewById(R.id.radio_group_first);
        wifiButton = rootView.findViewById(R.id.rb_wifi);
        bleButton = rootView.findViewById(R.id.rb_ble);
        connectTipText = rootView.findViewById(R.id.txt_connect_tip);
        orientationSwitch = rootView.findViewById(R.id.switch_orientation);
        questionText = rootView.findViewById(R.id.text_question);
        useHelpText = rootView.findViewById(R.id.text_use_help);
        shopText = rootView.findViewById(R.id.text_shop);
        // When the app's package name equals this value the shop entry is hidden and never
        // receives clicks.
        if (TextUtils.equals(context.getPackageName(), "com.dallarex.myahome")) {
            shopText.setVisibility(View.GONE);
        }
        loginOutText = rootView.findViewById(R.id.text_login_out);
    }

    private String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Falls back to the fixed string when package info could not be read; only versionName is
        // used from the lookup.
        return packageInfo != null ? packageInfo.versionName : "1.0.1";
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any exception here is logged and turned into null, which getVersionName handles.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.text_person:
                startActivity(new Intent(activity, PersonInfoActivity.class));
                break;
            case R.id.text_address:
                intent = new Intent(activity, AddressManagerActivity.class);
                // Tells the address screen it is opened from settings rather than from adding a
                // device.
                intent.putExtra("isAddDevice", false);
                startActivity(intent);
                break;
            case R.id.txt_connect_tip:
                showRingDialog();
                break;
            case R.id.text_question://问题
                intent = new Intent(activity, QuestionActivity.class);
                // Question and help share QuestionActivity; the isHelp extra chooses the mode,
                // false here and true for the help entry.
                intent.putExtra("isHelp", false);
                startActivity(intent);
                break;
            case R.id.text_use_help:
                intent = new Intent(activity, QuestionActivity.class);
                intent.putExtra("isHelp", true);
                startActivity(intent);
                break;
            case R.id.text_shop:
                // The dialog is built once and reused, so it keeps the appVersion captured on
                // first tap.
                if (shopDialog == null) {
                    shopDialog = AboutMeDialog.newInstance(appVersion);
                }
                // Calling show again on an already added fragment would add it twice, so an added
                // dialog is only made visible through a transaction.
                if(!shopDialog.isAdded()) {
                    shopDialog.show(getChildFragmentManager(), "aboutMeDialogFragment");
                }else{
                    getChildFragmentManager().beginTransaction().show(shopDialog).commit();
                }
                break;
            case R.id.text_login_out:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(activity);
        exitBuilder.setMessage(R.string.dialog_msg_logout);
        exitBuilder.setPositiveButton(getString(R.string.txt_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        // A null listener means Cancel just dismisses the dialog.
        exitBuilder.setNegativeButton(getString(R.string.txt_exit_cancel), null);
        exitBuilder.show();
    }

    /**
     * Forgets the stored login, in prefs and in the MyApplication fields SplashActivity fills.
     */
    private void logout() {
        // Only stored state is cleared; no activity is started and this screen stays open.
        PrefsUtils.putValue(context.getApplicationContext(), "user_uid", "");
        PrefsUtils.putValue(context.getApplicationContext(), "user_token", "");
        PrefsUtils.putValue(context.getApplicationContext(), "user_name", "");
        app.uid = "";
        app.token = "";
        app.userName = "";
    }

    @SuppressLint("InflateParams")
    private void showRingDialog(){
        // Inflated without a parent because AlertDialog supplies the container, hence the lint
        // suppression.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        RadioGroup group = dialogView.findViewById(R.id.radioGroup_ring);
        RadioButton ring1Button = dialogView.findViewById(R.id.rb_ring1);
        RadioButton ring2Button = dialogView.findViewById(R.id.rb_ring2);
        RadioButton ring3Button = dialogView.findViewById(R.id.rb_ring3);
        RadioButton noRingButton = dialogView.findViewById(R.id.rb_ring4);

        // stored value 0 maps to the fourth button, 1..3 to ring1..ring3
        if(app.connectRing == 0){
            noRingButton.setChecked(true);
        }else if(app.connectRing == 1){
            ring1Button.setChecked(true);
        }else if(app.connectRing == 2){
            ring2Button.setChecked(true);
        }else if(app.connectRing == 3){
            ring3Button.setChecked(true);
        }
        // The listener is set after the initial check, so preselecting the saved tone neither
        // plays nor saves it.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any running preview is stopped first, so choosing the silent option also cuts
                // off a tone still playing.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                if(R.id.rb_ring1 == checkedId){
                    app.connectRing = 1;
                    assert mediaPlayer != null;
                    mediaPlayer.release();
                    // The old player is released and replaced by a new one for the chosen tone,
                    // and the preview starts at once.
                    mediaPlayer = MediaPlayer.create(context, R.raw.ring1);
                    mediaPlayer.start();
                }else if(R.id.rb_ring2 == checkedId){
                    app.connectRing = 2;
                    assert mediaPlayer != null;
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(context, R.raw.ring2);
                    mediaPlayer.start();
                }else if(R.id.rb_ring3 == checkedId){
                    app.connectRing = 3;
                    assert mediaPlayer != null;
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(context, R.raw.ring3);
                    mediaPlayer.start();
                }else if(R.id.rb_ring4 == checkedId){
                    // The silent choice stores 0 and plays nothing, keeping the existing player.
                    app.connectRing = 0;
                }
                // Example: tapping ring2 sets connectRing to 2, plays ring2, saves 2 under
                // connectRing, then closes the picker.
                PrefsUtils.putValue(context.getApplicationContext(), "connectRing", app.connectRing);
                // dialog is assigned below before the picker is shown, so it refers to this picker
                // by the time a tap arrives.
                dialog.cancel();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling frees the native player; the null check covers a player that a
        // failed create may have left null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
