/*
 * Lets the user rename one BLE device, edit each switch's name and on/off keywords, and set an
 * avatar. onCreate finds the device in app.devices by the intent's MAC, binds BluetoothLeService,
 * and fills a ListView whose header holds the avatar and name field, with SwitchEditAdapter
 * supplying switch rows. submit checks every name against locale rules and a list of names already
 * taken, and writes rows into the switch models. If the device is connected, it then sends the
 * name over BLE, stores name and avatar through DeviceStore, and finishes. Avatars come from the
 * camera or gallery through UCrop into avatarPath.
 */
package com.dallarex.ahome.activity.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.util.ImageLoader;
import com.dallarex.ahome.util.StringUtils;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.swdevice.HexUtils;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class BleModifyNameActivity extends BaseActivity implements View.OnClickListener, BluetoothLeService.GattListener {
    /**
     * Request codes for the gallery picker, the camera and the storage permission request.
     * onActivityResult and onRequestPermissionsResult switch on them.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_IMAGE = 3;
    private ImageView backView;
    private TextView submitView;
    private EditText nameEdit;
    private CircleImageView avatarView;
    /**
     * Camera output Uri built by FileProvider on Android 7.0 and up; cameraFileUri holds the plain
     * file Uri used below that level. onActivityResult reads whichever one matches the current
     * SDK.
     */
    private Uri cameraUri;
    private Uri cameraFileUri;
    private String deviceMac;
    private String name = "";
    /**
     * Set from the locale in loadDeviceInfo. It selects the Chinese rules in submit and is passed
     * to SwitchEditAdapter.
     */
    private boolean isChinese = false;
    private ListView switchList;
    private SwitchEditAdapter switchAdapter;
    private String avatarPath;
    private BluetoothLeService bluetoothService;
    private DeviceInfo device;
    /**
     * Rebuilt on each submit. It holds keywords of other devices' switches, then this device's new
     * name, each row's switch name and each accepted keyword. A keyword already present is
     * rejected.
     */
    private ArrayList<String> usedNames = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables
     * posted to it run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        deviceMac = getIntent().getStringExtra("deviceMac");
        device = app.devices.get(deviceMac);
        // Bound before the null check so the early finish still pairs with unbindService in
        // onDestroy. The return skips the rest of setup for a closing screen.
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
        if (device == null) {
            finish();
            return;
        }
        initTitleBar(getString(R.string.btn_rename_device));

        initViews();
        bindClickListeners();
        loadDeviceInfo();
    }

    /**
     * 跳转到该Activity
     */
    public static void start(Activity mContext, String deviceMac) {
        Intent intent = new Intent(mContext, BleModifyNameActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        mContext.startActivity(intent);
    }

    /**
     * The remark field is treated as the avatar path. Null shows the default socket icon;
     * otherwise it seeds avatarPath, so submit saves it back unchanged unless the user picks or
     * deletes a picture. getAddress supplies the editable name, matching setAddress(name) in
     * submit.
     */
    private void loadDeviceInfo() {
        isChinese = isChineseLocale();
        DeviceInfo deviceInfo = device;
        if (deviceInfo != null) {
            if (deviceInfo.getRemark() == null) {
                avatarView.setImageResource(R.drawable.ic_socket_head);
            } else {
                avatarPath = deviceInfo.getRemark();
                ImageLoader.loadAvatar(deviceInfo.getRemark(), avatarView);
            }
            name = deviceInfo.getAddress();
            nameEdit.setText(name);
            // Rows come from the device's switch collection. submit writes edits back through
            // getModel(i).
            switchAdapter = new SwitchEditAdapter(this, deviceInfo.getSwitches(), isChinese);
            switchList.setAdapter(switchAdapter);
            switchAdapter.notifyDataSetChanged();
        }
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initViews() {

        submitView = (TextView) findViewById(R.id.text_submit);
        submitView.setVisibility(View.VISIBLE);
        backView = (ImageView) findViewById(R.id.img_back);
        switchList = (ListView) findViewById(R.id.list_switch);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent and added as a list header, so the avatar and name field
        // scroll together with the switch rows.
        View itemView = inflater.inflate(R.layout.item_switch_head, null);
        avatarView = (CircleImageView) itemView.findViewById(R.id.img_switch);
        nameEdit = (EditText) itemView.findViewById(R.id.edit_deviceName);
        switchList.addHeaderView(itemView);
    }

    /**
     * Only the language code is checked. For example, zh_CN and zh_TW both give "zh" and return
     * true, while en_US gives "en" and returns false.
     */
    private boolean isChineseLocale() {
        Locale locale = getResources().getConfiguration().locale;

        String language = locale.getLanguage();

        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bluetoothService != null) {
            bluetoothService.setGattListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_switch:
                // On API 23 and up, the dialog opens once permission is granted. Otherwise a
                // request is made with REQUEST_IMAGE, and onRequestPermissionsResult opens the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasStoragePermission = ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        final String[] permissions = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        ActivityCompat.requestPermissions(activity, permissions,
                                REQUEST_IMAGE);
                    } else {
                        showAvatarDialog();
                    }
                } else {
                    showAvatarDialog();
                }
                break;
            case R.id.text_submit:
                submit();
                break;
        }
    }

    /**
     * Each check stops at the first failure with a toast, and nothing is sent or stored. Rows that
     * passed before a later row failed already have their models updated.
     */
    private void submit() {
        usedNames.clear();
        // Collects the keywords of every other known device, so a keyword here cannot repeat one
        // used elsewhere.
        Set<String> keySet = app.devices.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String address = iterator.next().toString();
            if (deviceMac.equals(address)) {
                continue;
            }
            DeviceInfo info = app.devices.get(address);
            // A key with no DeviceInfo ends submit and closes the screen without saving.
            if (info == null) {
                finish();
                return;
            }
            OrderedRealmCollection switches = info.getSwitches();
            for (int i = 0; i < switches.size(); i++) {
                usedNames.add(((SwitchModel) switches.get(i)).realmGet$custom_on1());
                usedNames.add(((SwitchModel) switches.get(i)).realmGet$custom_on2());
                usedNames.add(((SwitchModel) switches.get(i)).realmGet$custom_off1());
                usedNames.add(((SwitchModel) switches.get(i)).realmGet$custom_off2());
            }
        }
        // The device name must be non-empty. On Chinese locales it may have at most five
        // characters, so a six-character name is rejected; other locales set no length limit here.
        name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.modify_tip_name));
            return;
        } else if (isChinese && name.length() > 5) {
            showToast(getString(R.string.modify_tip_deviceName));
            return;
        }

        // Chinese locales validate with StringUtils.isAllChinese; others only reject digits.
        // The same split applies to switch names and keywords below.
        if (isChinese) {
            if (!StringUtils.isAllChinese(name)) {
                showToast(getString(R.string.modify_no_contain_digit));
                return;
            }
        } else {
            if (HexUtils.containsDigit(name)) {
                showToast(getString(R.string.modify_no_contain_digit));
                return;
            }
        }
        // The new device name joins the taken list, so any keyword equal to it is rejected.
        usedNames.add(name);
        for (int i = 0; i < switchAdapter.getCount(); i++) {
            // Row views are rebuilt through getView with a null convertView and read back. What
            // gets checked is whatever text the adapter puts into a new view for position i.
            View view = switchAdapter.getView(i, null, null);
            EditText nameEdit = (EditText) view.findViewById(R.id.edit_switch1);
            EditText onKey1Edit = (EditText) view.findViewById(R.id.edit_switch1_on_key1);
            EditText onKey2Edit = (EditText) view.findViewById(R.id.edit_switch1_on_key2);
            EditText offKey1Edit = (EditText) view.findViewById(R.id.edit_switch1_off_key1);
            EditText offKey2Edit = (EditText) view.findViewById(R.id.edit_switch1_off_key2);
            // Spaces are removed from the switch name before it is checked and saved, so "Lamp A"
            // becomes "LampA". Keywords keep their spaces.
            String switchName = nameEdit.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(switchName)) {
                Toast.makeText(this, getString(R.string.modify_tip_name), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChinese) {
                if (!StringUtils.isAllChinese(switchName)) {
                    showToast(getString(R.string.modify_no_contain_digit));
                    return;
                }
            } else {
                if (HexUtils.containsDigit(switchName)) {
                    showToast(getString(R.string.modify_no_contain_digit));
                    return;
                }
            }
            // Switch names are added without a duplicate check, so two rows may share a name. A
            // keyword equal to any earlier switch name is still rejected.
            usedNames.add(switchName);
            String onKey1 = onKey1Edit.getText().toString();
            String onKey2 = onKey2Edit.getText().toString();
            String offKey1 = offKey1Edit.getText().toString();
            String offKey2 = offKey2Edit.getText().toString();
            if (isChinese) {
                if (!StringUtils.isAllChinese(onKey1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(onKey2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(offKey1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (!StringUtils.isAllChinese(offKey2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
            } else {
                if (HexUtils.containsDigit(onKey1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(onKey2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(offKey1)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
                if (HexUtils.containsDigit(offKey2)) {
                    showToast(getString(R.string.key_no_contain_digit));
                    return;
                }
            }
            // Empty keywords skip the duplicate test and are not recorded. Each keyword is
            // recorded before the next is checked, so typing the same word in onKey1 and onKey2
            // fails on onKey2.
            if (!TextUtils.isEmpty(onKey1)) {
                if (usedNames.contains(onKey1)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                }
                usedNames.add(onKey1);
            }
            if (!TextUtils.isEmpty(onKey2)) {
                if (usedNames.contains(onKey2)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                }
                usedNames.add(onKey2);
            }
            if (!TextUtils.isEmpty(offKey1)) {
                if (usedNames.contains(offKey1)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                }
                usedNames.add(offKey1);
            }
            if (!TextUtils.isEmpty(offKey2)) {
                if (usedNames.contains(offKey2)) {
                    showToast(getString(R.string.modify_keyword_name_difference));
                    return;
                }
                usedNames.add(offKey2);
            }

            // A row's model is written only after all of that row's fields pass.
            switchAdapter.getModel(i).realmSet$switchName(switchName);
            switchAdapter.getModel(i).realmSet$custom_on1(onKey1);
            switchAdapter.getModel(i).realmSet$custom_on2(onKey2);
            switchAdapter.getModel(i).realmSet$custom_off1(offKey1);
            switchAdapter.getModel(i).realmSet$custom_off2(offKey2);
        }
        // When the device is not connected, submit ends here without sending, storing or showing a
        // toast.
        if (device.connected) {
            sendNameToDevice(name, deviceMac);
            // The new name is stored in the address field that loadDeviceInfo reads. The avatar
            // path goes into the remark field.
            device.setAddress(name);
            device.setRemark(avatarPath);
            DeviceStore.updateDeviceState(device);
            showToast(getString(R.string.toast_modify_success));
            // The 500 ms delay lets the success toast show before the screen closes.
            // removeCallbacksAndMessages then drops any other runnables still queued on this
            // handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    handler.removeCallbacksAndMessages(null);
                }
            }, 500);
        }
    }

    /**
     * 发送更新名称命令
     *
     * @param name 要设置的名字
     */
    private void sendNameToDevice(String name, String deviceMac) {
        final String mac = deviceMac;
        // The builder turns the device version and the name into a list of packets. The first is
        // written at once. Only when there are exactly two is the second written 200 ms later on
        // the handler, spacing the two BLE writes.
        final ArrayList<byte[]> commands = CommandBuilder.buildChunkedNameCommand(device.getVersion(), name);
        int cmdCount = commands.size();
        bluetoothService.writeData(commands.get(0), mac);
        if (cmdCount == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothService.writeData(commands.get(1), mac);
                }
            }, 200);
        }
    }

    /**
     * Item index maps to which: 0 is camera, 1 is gallery, 2 is delete. Delete only resets
     * avatarPath and the picture here. The null path reaches storage as the remark on the next
     * successful submit.
     */
    private void showAvatarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.modify_head_portrait_photo),
                        getString(R.string.modify_head_portrait_choose),
                        getString(R.string.modify_head_portrait_delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            pickImageFromGallery();
                        } else if (which == 2) {
                            avatarPath = null;
                            avatarView.setImageResource(R.drawable.ic_socket_head);
                        }
                    }
                });
        builder.show();
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICTURE);
    }

    /**
     * The photo goes to AHome/Picture under external storage, named by the current time in
     * milliseconds. The folder is created when it is missing.
     */
    private void takePhoto() {
        //用于保存调用相机拍照后所生成的文件

        File dir = new File(Environment.getExternalStorageDirectory() + "/AHome/Picture");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //如果在Android7.0以上,使用FileProvider获取Uri
            cameraUri = FileProvider.getUriForFile(this, getString(R.string.authorities), file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            cameraFileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        }
        // When no app can take the capture intent, the exception is only logged and no result
        // arrives.
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, camera or crop matches neither branch and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICTURE:
                    // The gallery's content Uri goes straight to cropping; a result without data
                    // only shows a toast.
                    if (data.getData() != null)
                        startCrop(data.getData());
                    else
                        Toast.makeText(this, "Cannot retrieve selected image", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CAMERA:
                    // Repeats the SDK test from takePhoto to pick the Uri that was stored there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startCrop(cameraUri);
                    } else {
                        startCrop(cameraFileUri);
                    }
                    break;
                // Crop results come back here too, so REQUEST_PICTURE, REQUEST_CAMERA and
                // REQUEST_IMAGE must differ from UCrop.REQUEST_CROP.
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * The cropped image is written to the app cache directory under a millisecond-based name, so
     * each crop gets its own file.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = System.currentTimeMillis() + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = configureCrop(uCrop);
        uCrop.start(this);
    }

    /**
     * Fixes the crop to a square of at most 500 by 500 pixels, saved as JPEG at quality 100.
     * Free-style cropping is off and the bottom controls are hidden. The toolbar and status bar
     * take the app's primary colours.
     */
    private UCrop configureCrop(@NonNull UCrop uCrop) {
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop = uCrop.withMaxResultSize(500, 500);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // Only the local file path is kept. It is shown at once and saved as the device remark
            // on submit.
            avatarPath = resultUri.getPath();
            ImageLoader.loadAvatar(avatarPath, avatarView);
        } else {
            Toast.makeText(this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the library's error message when there is one, otherwise a generic text.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAvatarDialog();
                }
                break;
        }
    }

    /**
     * The listener is cleared while paused; onResume re-registers it once the service is bound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bluetoothService != null) {
            bluetoothService.setGattListener(null);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
            bluetoothService = binder.getService();
            bluetoothService.setGattListener(BleModifyNameActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (bluetoothService != null) {
                bluetoothService.setGattListener(null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate, also for screens that finished early.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onConnected(String mac, BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDisconnected(final String mac, BluetoothDevice bluetoothDevice) {
        // Reacts only to this device's disconnect and shows the dialog on the UI thread.
        if (deviceMac.equals(mac)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisconnectDialog();
                }
            });
        }
    }

    @Override
    public void onDataReceived(String mac, byte[] data, BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onRssiRead(String mac, int value, BluetoothDevice bluetoothDevice) {

    }
}
