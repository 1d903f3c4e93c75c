/*
 * Lets the user rename a Wi-Fi device, edit each switch's name and four on/off keywords, and
 * change its avatar. onCreate gets the WifiBean from app.wifiBeans using the "deviceMac" extra and
 * binds WifiSocketService. The avatar goes from camera or gallery through a UCrop square crop, and
 * the cropped file's path is held in headPortraitPath. Submitting validates every field, then
 * sends a signed rename request to the server. If the server returns errcode 0, the service's
 * renameDevice is called, and the later "Rename" reply in onResult saves the avatar path, stores
 * the device and closes the screen.
 */
package com.dallarex.ahome.activity.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.adapter.SwitchEditAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.net.api.ApiService;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.util.ImageLoader;
import com.dallarex.ahome.util.Logger;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.ahome.util.StringUtils;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.rxhttp.callback.RequestObserver;
import com.dallarex.rxhttp.callback.ResultCallback;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.dallarex.swdevice.HexUtils;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the service's ResultCallback so device replies arrive in onResult; the callback is
 * registered only while the service is bound and the screen is resumed.
 */
public class WifiModifyNameActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {

    private TextView submitView;
    private ImageView backView;
    private ListView switchList;
    private CircleImageView headImageView;
    private EditText nameEdit;
    private String deviceMac;
    /**
     * The same WifiBean object held in app.wifiBeans, so realmSet$ calls here change the shared
     * instance other screens read.
     */
    private WifiBean device;
    /**
     * Loaded from the device, replaced by the edit box text at submit, then sent to the server and
     * set on the device once the server answers with errcode 0.
     */
    private String deviceName = "";
    private SwitchEditAdapter switchAdapter;
    private WifiSocketService socketService;
    /**
     * Null means the default drawable; set by a crop result, cleared by the dialog's delete item,
     * and written to the device only when the "Rename" reply arrives.
     */
    private String headPortraitPath;
    /**
     * Only one of photoUri and fileUri is set per photo, chosen by the same SDK 24 test in
     * takePhoto and onActivityResult.
     */
    private Uri photoUri;
    private Uri fileUri;
    /**
     * Selects the validation rules: Chinese locales require all-Chinese text and a device name of
     * at most 5 characters, others only forbid digits.
     */
    private boolean isChinese = false;
    /**
     * Cleared and rebuilt on each submit; holds names already taken so that a new keyword can be
     * checked against them.
     */
    private ArrayList<String> usedNames = new ArrayList<>();
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        deviceMac = getIntent().getStringExtra("deviceMac");
        device = app.wifiBeans.get(deviceMac);
        // Views must exist before initData and bindListeners touch them, so initViews runs first.
        initTitleBar(getString(R.string.btn_rename_device));
        initViews();
        // Binding is asynchronous; socketService stays null until onServiceConnected runs.
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
        bindListeners();
        initData();
        apiService = RetrofitClient.getInstance(activity.getApplicationContext()).createService(ApiService.class);
    }

    private void initData() {
        isChinese = isChineseLocale();
        // With no stored avatar, headPortraitPath stays null, so an unchanged submit writes null
        // back to the device.
        if (device.realmGet$headPortrait() == null) {
            headImageView.setImageResource(R.drawable.ic_socket_head);
        } else {
            Logger.log(device.realmGet$headPortrait());
            headPortraitPath = device.realmGet$headPortrait();
            ImageLoader.loadAvatar(device.realmGet$headPortrait(), headImageView);
        }
        deviceName = device.realmGet$name();
        nameEdit.setText(deviceName);
        // The adapter is built over the device's own switch model list, and submitChanges later
        // writes edits through getModel(i).
        switchAdapter = new SwitchEditAdapter(this, device.realmGet$models(), isChinese);
        switchList.setAdapter(switchAdapter);
        switchAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        submitView = findViewById(R.id.text_submit);
        submitView.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.img_back);
        switchList = findViewById(R.id.list_switch);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a ListView header, so it scrolls with the rows
        // but is not counted by switchAdapter.getCount().
        View headView = inflater.inflate(R.layout.item_switch_head, null);
        headImageView = headView.findViewById(R.id.img_switch);
        nameEdit = headView.findViewById(R.id.edit_deviceName);
        switchList.addHeaderView(headView);
    }

    /**
     * 判断是否中文语言。
     */
    private boolean isChineseLocale() {
        String language = getResources().getConfiguration().locale.getLanguage();
        // For language "zh" this returns true; "en" returns false.
        return language.endsWith("zh");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume that comes before the bind finishes; onServiceConnected
        // registers the callback in that case.
        if (socketService != null) {
            socketService.setCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback stops replies from reaching this screen while it is in the
        // background.
        if (socketService != null) {
            socketService.setCallback(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_submit:
                submitChanges();
                break;
            case R.id.img_switch:
                // Below API 23 permissions are granted at install time, so the dialog opens
                // straight away; request code 3 is matched in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    showHeadPortraitDialog();
                }
                break;
        }
    }

    private void showHeadPortraitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {
                getString(R.string.modify_head_portrait_photo),
                getString(R.string.modify_head_portrait_choose),
                getString(R.string.modify_head_portrait_delete)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which index follows the order of the items array: 0 photo, 1 gallery, 2
                // delete.
                if (which == 0) {
                    takePhoto();
                } else if (which == 1) {
                    pickImage();
                } else if (which == 2) {
                    // Delete only resets the field and the view; the device keeps its old avatar
                    // until a "Rename" reply saves the null path.
                    headPortraitPath = null;
                    headImageView.setImageResource(R.drawable.ic_socket_head);
                }
            }
        });
        builder.show();
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is handled in onActivityResult, which passes the returned content URI to
        // the cropper.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    private void takePhoto() {
        // 指定存放照片的位置
        String fileName = Environment.getExternalStorageDirectory() + "/AHome/Picture";
        // The photo file is named by the current millisecond count, so each capture gets a new
        // file.
        File dir = new File(fileName, String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!dir.getParentFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.getParentFile().mkdirs();
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //设置拍摄照片存放路径
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(this, getString(R.string.authorities), dir);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(dir);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        try {
            // Request code 2; if no camera app can handle the intent, the exception is only
            // printed and nothing else happens.
            startActivityForResult(camera, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UCrop reports failure with RESULT_ERROR rather than RESULT_OK, so that case is handled
        // in the else branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data.getData() != null) {
                    startCrop(data.getData());
                } else {
                    Toast.makeText(this, "Cannot retrieve selected image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                // Repeats takePhoto's SDK test so the cropper receives the URI that the camera
                // wrote to.
                if (Build.VERSION.SDK_INT >= 24) {
                    startCrop(photoUri);
                } else {
                    startCrop(fileUri);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void startCrop(@NonNull Uri uri) {
        // Output goes to the app cache directory under a millisecond-based name, so earlier crops
        // are not overwritten.
        String destinationFileName = System.currentTimeMillis() + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = applyCropOptions(uCrop);
        uCrop.start(this);
    }

    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        // A 1:1 ratio keeps the avatar square; advancedConfig disables free-style cropping so the
        // user cannot change it.
        uCrop = uCrop.withAspectRatio(1, 1);
        uCrop = advancedConfig(uCrop);
        return uCrop;
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        // Caps the saved image at 500 by 500 pixels, JPEG at quality 100.
        uCrop = uCrop.withMaxResultSize(500, 500);
        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The output is a file URI in the cache directory, so getPath gives the absolute file
            // path that is later stored on the device.
            headPortraitPath = resultUri.getPath();
            ImageLoader.loadAvatar(headPortraitPath, headImageView);
        } else {
            Toast.makeText(this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // Only the first result is checked because a single permission was requested; on
            // denial nothing is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showHeadPortraitDialog();
            }
        }
    }

    /**
     * Checks run in this order: collect other devices' keywords, check the device name, then check
     * each switch row. The first failure shows a toast and returns. A row's new names are written
     * to its model before the next row is checked; the server request is sent once all rows pass.
     */
    private void submitChanges() {
        // 获取其他设备的开关key_words名称，防止重复。
        usedNames.clear();
        // Gathers all four keyword fields of every model on every other device, empty ones
        // included; empty entries block nothing because empty keywords are skipped below.
        for (String key : app.wifiBeans.keySet()) {
            if (!deviceMac.equals(key)) {
                WifiBean wifiBean = app.wifiBeans.get(key);
                RealmList<SwitchModel> allModels = wifiBean.realmGet$models();
                for (int i = 0; i < allModels.size(); i++) {
                    usedNames.add(allModels.get(i).realmGet$custom_on1());
                    usedNames.add(allModels.get(i).realmGet$custom_on2());
                    usedNames.add(allModels.get(i).realmGet$custom_off1());
                    usedNames.add(allModels.get(i).realmGet$custom_off2());
                }
            }
        }

        // Device name rules, in order: non-empty; for Chinese, a 6-character name fails the length
        // check before the character check runs; otherwise no digits.
        deviceName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(deviceName)) {
            showToast(getString(R.string.modify_tip_name));
            return;
        } else if (isChinese && deviceName.length() > 5) {
            showToast(getString(R.string.modify_tip_deviceName));
            return;
        } else if (isChinese) {
            if (!StringUtils.isAllChinese(deviceName)) {
                showToast(getString(R.string.modify_no_contain_digit));
                return;
            }
        } else {
            if (HexUtils.containsDigit(deviceName)) {
                showToast(getString(R.string.modify_no_contain_digit));
                return;
            }
        }
        // Adding the device name means any keyword equal to it is rejected; the device name and
        // switch names themselves are never checked for duplicates.
        usedNames.add(deviceName);
        for (int i = 0; i < switchAdapter.getCount(); i++) {
            // Each row's fields are read from a view the adapter builds for position i, with no
            // recycled view passed in.
            View childView = switchAdapter.getView(i, null, null);
            EditText switchName = childView.findViewById(R.id.edit_switch1);
            EditText switchOnKey1 = childView.findViewById(R.id.edit_switch1_on_key1);
            EditText switchOnKey2 = childView.findViewById(R.id.edit_switch1_on_key2);
            EditText switchOffKey1 = childView.findViewById(R.id.edit_switch1_off_key1);
            EditText switchOffKey2 = childView.findViewById(R.id.edit_switch1_off_key2);
            String nameString = switchName.getText().toString();
            // Spaces are stripped from the switch name only, for example "Living room" becomes
            // "Livingroom"; keywords keep their spaces.
            nameString = nameString.replace(" ", "");
            if (TextUtils.isEmpty(nameString)) {
                showToast(getString(R.string.modify_tip_name));
                return;
            } else if (isChinese) {
                //判断数字
                if (!StringUtils.isAllChinese(nameString)) {
                    showToast(getString(R.string.modify_no_contain_digit));
                    return;
                }
            } else {
                if (HexUtils.containsDigit(nameString)) {
                    showToast(getString(R.string.modify_no_contain_digit));
                    return;
                }
            }
            // Added so that a keyword later in this row or a following row cannot equal this
            // switch name.
            usedNames.add(nameString);

            String on_key1 = switchOnKey1.getText().toString();
            String on_key2 = switchOnKey2.getText().toString();
            String off_key1 = switchOffKey1.getText().toString();
            String off_key2 = switchOffKey2.getText().toString();
            // Character checks run on all four keywords before any duplicate check, so the first
            // bad keyword stops the submit.
            if (isChinese) {
                //判断数字
                if (!StringUtils.isAllChinese(on_key1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(on_key2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(off_key1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(off_key2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
            } else {
                //判断数字
                if (HexUtils.containsDigit(on_key1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(on_key2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(off_key1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(off_key2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
            }

            //都为空白是可以的
            if (!TextUtils.isEmpty(on_key1)) {
                //对引用的标识名称进行比较
                if (usedNames.contains(on_key1)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                } else {
                    usedNames.add(on_key1);
                }
            }
            if (!TextUtils.isEmpty(on_key2)) {
                //对引用的标识名称进行比较
                if (usedNames.contains(on_key2)) {
                    // Each accepted keyword is added at once, so if on_key1 and on_key2 are both
                    // "open", on_key2 is rejected.
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                } else {
                    usedNames.add(on_key2);
                }
            }
            if (!TextUtils.isEmpty(off_key1)) {
                //对引用的标识名称进行比较
                if (usedNames.contains(off_key1)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                } else {
                    usedNames.add(off_key1);
                }
            }
            if (!TextUtils.isEmpty(off_key2)) {
                //对引用的标识名称进行比较
                if (usedNames.contains(off_key2)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                } else {
                    usedNames.add(off_key2);
                }
            }

            // The saved switch name is the space-stripped one, while the keywords are saved as
            // typed.
            switchAdapter.getModel(i).realmSet$switchName(nameString);
            switchAdapter.getModel(i).realmSet$custom_on1(on_key1);
            switchAdapter.getModel(i).realmSet$custom_on2(on_key2);
            switchAdapter.getModel(i).realmSet$custom_off1(off_key1);
            switchAdapter.getModel(i).realmSet$custom_off2(off_key2);
        }
        // Sent once, after every row has passed its checks.
        updateDeviceName(device);
    }

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            // Registered here as well as in onResume because onResume may already have run while
            // the service was still null.
            socketService.setCallback(WifiModifyNameActivity.this);
            Logger.log("sssssssss");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        // Paired with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onResult(String mac, String[] result) {
        // Replies for other devices are ignored; result[3] carries the command name.
        if (TextUtils.equals(deviceMac, mac)) {
            if (TextUtils.equals(result[3], "Rename")) {
                // This is the last step of a rename: the avatar path, which may be null after a
                // delete, is saved only after the device confirms the rename.
                device.realmSet$headPortrait(headPortraitPath);
                WifiBeanStore.updateWifiBean(device);
                showToast(getString(R.string.toast_modify_success));
                finish();
            }
        }
    }

    private void updateDeviceName(final WifiBean device) {
        // buildSignedParams() adds "rtime" and "sign" to the returned map; both are read below,
        // and rtime must parse as an int.
        HashMap<String, String> params = RequestSigner.buildSignedParams(
                "uid", app.uid,
                "token", app.token,
                "id", device.id,
                "device_name", deviceName,
                "company_id", "1",
                "mac", app.phoneId,
                "version", "1.0"
        );

        // Every argument is read back from the signed map, so the request carries exactly the
        // values that were signed.
        apiService.modifyGatewayName(
                params.get("uid"),
                params.get("token"),
                params.get("id"),
                params.get("device_name"),
                params.get("mac"),
                params.get("version"),
                Integer.parseInt(params.get("rtime")),
                1,
                params.get("sign"),
                params.get("company_id"))
                .compose(RxSchedulers.ioMainTransformer())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RequestObserver(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Logger.log(data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A malformed body or a missing "errcode" throws inside the try and is
                            // only printed, so no toast appears.
                            int errCode = jsonObject.getInt("errcode");
                            if (errCode == 0) {
                                // If the service is not bound, the server-side rename succeeds but
                                // the device is not renamed and the screen stays open.
                                if (socketService != null) {
                                    device.realmSet$name(deviceName);
                                    socketService.renameDevice(device);
                                }
                            } else {
                                showToast(getString(R.string.toast_token_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Shows the message that RequestObserver passes on for a failed request.
                        showToast(msg);
                    }
                }, activity, true));
    }
}
