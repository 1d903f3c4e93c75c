/*
 * Hosts the main screen, where three fragments for the BLE device list, the Wi-Fi list and the
 * settings share one container. A bottom navigation bar switches between them by showing one
 * fragment and hiding the other two, and app.wifiFirst picks both the navigation menu and the
 * fragment shown first. Voice input starts in startVoiceRecognition, which uses the speech SDK
 * dialog on a Chinese locale and the system recognizer otherwise. Either path packs the text into
 * resultIntent and hands it to the BLE or Wi-Fi fragment by calling that fragment's
 * onActivityResult directly, chosen by the isBleMode flag. The back key opens an exit dialog that
 * can stop both services and end the process.
 */
package com.dallarex.ahome.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.ble.scan.BleDeviceListFragment;
import com.dallarex.ahome.ble.scan.SettingFragment;
import com.dallarex.ahome.ble.scan.WifiListFragment;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.util.RecognizerResultParser;
import com.dallarex.ahome.util.StringUtils;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.service.WifiSocketService;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 1. Display the main interface, including the BLE module list, Wifi module list, application setting interface
 * 2. Start speech recognition
 */
public class DeviceSaveActivity extends BaseActivity {

    /**
     * speechRequestCode goes to the system recognizer, while the fragment and voice pairs label
     * the results handed to the fragments from the SDK path and the system path respectively.
     */
    public final int speechRequestCode = 1234;
    public final int fragmentRequestCode = 1111;
    public final int fragmentResultCode = 2222;
    public final int voiceRequestCode = 3333;
    public final int voiceResultCode = 4444;
    /** WifiBindActivity, whose registration screen hands its result back here. */
    public final int wifiBindRequestCode = 5555;
    /**
     * This flag is set at the end of onCreate and read only by startVoiceRecognition.
     */
    private boolean isChineseLocale = false;
    private boolean isBleMode = false;
    private String recognizedText;
    private TextView titleView;
    /**
     * The same intent is reused for every hand-off to a fragment, and each extra is removed and
     * put again so a fragment sees only the latest text and isLast value.
     */
    private Intent resultIntent = new Intent();
    private BleDeviceListFragment bleFragment;
    private WifiListFragment netFragment;
    private SettingFragment settingsFragment;
    private Dialog exitDialog;
    private SpeechRecognizer recognizer;
    private RecognizerDialog recognizerDialog;
    @SuppressLint("DefaultLocale")
    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {

        // Partial results are parsed from the SDK's result string and converted with encodePinyin,
        // with all spaces removed. On the final callback nothing is parsed, so the text from the
        // previous call is sent again with isLast set to true.
        public void onResult(RecognizerResult results, boolean isLast) {
            if (!isLast) {
                String result = results.getResultString();
                recognizedText = RecognizerResultParser.parse(result);
                recognizedText = StringUtils.encodePinyin(recognizedText).replaceAll(" ", "");
            }
            resultIntent.removeExtra("text");
            resultIntent.putExtra("text", recognizedText);
            resultIntent.removeExtra("isLast");
            resultIntent.putExtra("isLast", isLast);
            // isBleMode holds the value from the most recent startVoiceRecognition call.
            if (isBleMode) {
                bleFragment.onActivityResult(fragmentRequestCode, fragmentResultCode, resultIntent);
            } else {
                netFragment.onActivityResult(fragmentRequestCode, fragmentResultCode, resultIntent);
            }
        }

        public void onError(SpeechError error) {
            // An error shows the SDK's plain description, and no text is sent to the fragments.
            Toast.makeText(DeviceSaveActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_device);
        // initNavigation must run first because it assigns titleView, which setupFragments writes
        // to.
        initNavigation();
        initSpeech();
        setupFragments(savedInstanceState);
        isChineseLocale = isChineseSystem();
    }

    private void setupFragments(@Nullable Bundle savedInstanceState) {
        // After a recreation the fragment manager has already restored the fragments, so they are
        // looked up by the class-name tags given when they were added, rather than created again.
        if (savedInstanceState != null) {
            bleFragment = (BleDeviceListFragment)
                    getSupportFragmentManager().findFragmentByTag(BleDeviceListFragment.class.getName());
            netFragment = (WifiListFragment)
                    getSupportFragmentManager().findFragmentByTag(WifiListFragment.class.getName());
            settingsFragment = (SettingFragment)
                    getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            // The same app.wifiFirst flag also chooses the navigation menu in initNavigation.
            if (app.wifiFirst) {
                // This transaction reapplies to the restored instances the visibility that
                // app.wifiFirst picks, together with the matching tab title.
                getSupportFragmentManager().beginTransaction().show(netFragment).hide(bleFragment)
                        .hide(settingsFragment).commit();
                titleView.setText(getString(R.string.tab_label_wifi));
            } else {
                getSupportFragmentManager().beginTransaction().show(bleFragment).hide(netFragment)
                        .hide(settingsFragment).commit();
                titleView.setText(getString(R.string.tab_label_ble));
            }
        } else {
            bleFragment = BleDeviceListFragment.newInstance();
            netFragment = WifiListFragment.newInstance();
            settingsFragment = SettingFragment.newInstance();
            // All three fragments are added once, with their class names as tags, and the two not
            // chosen by app.wifiFirst are hidden in the same transaction.
            if (app.wifiFirst) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content, netFragment, WifiListFragment.class.getName())
                        .add(R.id.fragment_content, bleFragment, BleDeviceListFragment.class.getName())
                        .add(R.id.fragment_content, settingsFragment, SettingFragment.class.getName())
                        .hide(bleFragment).hide(settingsFragment).commit();
                titleView.setText(getString(R.string.tab_label_wifi));
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_content, netFragment, WifiListFragment.class.getName())
                        .add(R.id.fragment_content, bleFragment, BleDeviceListFragment.class.getName())
                        .add(R.id.fragment_content, settingsFragment, SettingFragment.class.getName())
                        .hide(netFragment).hide(settingsFragment).commit();
                titleView.setText(getString(R.string.tab_label_ble));
            }
        }
    }

    private void initSpeech() {
        // Any failure is caught and logged. The recognizer fields then stay null, which
        // startVoiceRecognition and onDestroy check for.
        try {
            // The speech utility is initialised only when the package name matches one of these
            // two values.
            if ("com.dallarex.ahome".equals(getPackageName())) {
                SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_APP_ID");
            } else if ("com.dallarex.myahome".equals(getPackageName())) {
                SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_APP_ID");
            }
            // The listener argument is null, so no initialisation callback is received.
            recognizer = SpeechRecognizer.createRecognizer(getApplicationContext(), null);
            recognizerDialog = new RecognizerDialog(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the navigation bar
     */
    @SuppressLint("InflateParams")
    private void initNavigation() {
        titleView = findViewById(R.id.txt_title);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        if (app.wifiFirst) {
            navigation.inflateMenu(R.menu.navigation_net);
        } else {
            navigation.inflateMenu(R.menu.navigation_ble);
        }
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each item shows one fragment, hides the other two and updates the title, and
                // returning true marks the item as selected.
                switch (item.getItemId()) {
                    case R.id.navigation_net:
                        getSupportFragmentManager().beginTransaction().show(netFragment).hide(bleFragment)
                                .hide(settingsFragment).commit();
                        titleView.setText(getString(R.string.tab_label_wifi));
                        break;
                    case R.id.navigation_ble:
                        getSupportFragmentManager().beginTransaction().show(bleFragment).hide(netFragment)
                                .hide(settingsFragment).commit();
                        titleView.setText(getString(R.string.tab_label_ble));
                        break;
                    case R.id.navigation_setting:
                        getSupportFragmentManager().beginTransaction().show(settingsFragment).hide(netFragment)
                                .hide(bleFragment).commit();
                        titleView.setText(getString(R.string.tab_label_me));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void setSpeechParams() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        // Return the results in JSON format
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        // Front-end silence timeout in milliseconds
        recognizer.setParameter("vad_bos", "5000");
        // Back-end silence timeout in milliseconds
        recognizer.setParameter("vad_eos", "1000");
        // A value of 0 for asr_ptt asks the SDK for results without punctuation.
        recognizer.setParameter("asr_ptt", "0");
    }

    /**
     * Start Chinese or English  voice recognition.
     *
     * @param isBleMode If it is the ble mode, set it to true! Otherwise set it to false.
     */
    public void startVoiceRecognition(boolean isBleMode) {
        // The flag is stored so that the asynchronous result paths know which fragment receives
        // the text.
        this.isBleMode = isBleMode;
        // A Chinese locale uses the speech SDK dialog with Mandarin settings. Any other locale,
        // or a speech SDK that failed to set up, uses the system recognizer activity.
        if (isChineseLocale && recognizer != null && recognizerDialog != null) {
            // Parameters are applied again on every start, fixing cloud recognition of Mandarin
            // with JSON results.
            setSpeechParams();
            recognizerDialog.setListener(recognizerListener);
            recognizerDialog.show();
        } else {
            // startActivityForResult throws when no activity handles the recognizer intent, and
            // the catch then shows a toast and opens the store page for a voice search app.
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.dialog_recognized_voice));
                startActivityForResult(intent, speechRequestCode);
            } catch (Exception e) {
                Toast.makeText(this, R.string.toast_download_google_voice, Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.voicesearch");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Detect whether the system is Chinese language.
     */
    private boolean isChineseSystem() {
        // The value holds the language code of the current locale, and a code ending in zh returns
        // true.
        String country = this.getResources().getConfiguration().locale.getLanguage();
        return country.endsWith("zh");
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A system recognizer result arrives as a list of candidates, and the whole list is turned
        // into one string with toString, spaces removed and lowercased, so brackets and commas
        // stay in the text. For example, the candidates [Turn on, turn off] become
        // [turnon,turnoff].
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> dialogRet = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // If the list is missing, the previous recognizedText is sent unchanged.
            if (null != dialogRet) {
                recognizedText = dialogRet.toString().replaceAll(" ", "").toLowerCase();
            }
            resultIntent.removeExtra("text");
            resultIntent.putExtra("text", recognizedText);
            if (isBleMode) {
                bleFragment.onActivityResult(voiceRequestCode, voiceResultCode, resultIntent);
            } else {
                netFragment.onActivityResult(voiceRequestCode, voiceResultCode, resultIntent);
            }
        } else if (requestCode == wifiBindRequestCode) {
            // a device registered at an address gets its server id from the list's load
            if (resultCode == Activity.RESULT_OK) {
                netFragment.loadData();
            }
        } else {
            // Any other request code, or a cancelled or empty recognizer result, ends here with
            // the failure toast.
            Toast.makeText(activity, getString(R.string.toast_tip_recognition_failure), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super, so this dialog takes the place of the default back
        // handling, while every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_txt_msg));
            builder.setPositiveButton(getString(R.string.txt_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit stops both services, finishes the activity and then kills the process,
                    // unlike Minimize, which only finishes and leaves the services running.
                    stopService(new Intent(activity, WifiSocketService.class));
                    stopService(new Intent(activity, BluetoothLeService.class));
                    exitDialog.cancel();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            builder.setNeutralButton(getString(R.string.txt_minimize), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.cancel();
                    exitDialog = null;
                    finish();
                }
            });

            builder.setNegativeButton(getString(R.string.txt_exit_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.cancel();
                }
            });

            exitDialog = builder.create();
            exitDialog.show();
            // The Wi-Fi entries are saved as soon as the dialog appears, before any button is
            // chosen, so they are stored even if the user cancels.
            WifiBeanStore.saveWifiBeans(app.wifiBeans.values());
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each SDK object is detached, cancelled, destroyed and then nulled, and the null checks
        // cover the case where initSpeech failed.
        if (null != recognizerDialog) {
            recognizerDialog.setListener(null);
            recognizerDialog.cancel();
            recognizerDialog.destroy();
            recognizerDialog = null;
        }
        if (null != recognizer) {
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        recognizerListener = null;
        System.gc();
    }
}
