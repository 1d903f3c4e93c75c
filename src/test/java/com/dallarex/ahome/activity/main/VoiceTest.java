/*
 * Voice control from the main screen's device tabs is checked end to end against simulated
 * devices. bleSwitch binds and connects a simulated BLE switch, and openMain registers the speech
 * and browser activities so that started intents resolve and builds DeviceSaveActivity. say() taps
 * a tab's voice button, takes the recognizer intent started for a result and returns a phrase or a
 * cancel to it. The Chinese-locale tests install no recognizer and preset RecognizerDialog's
 * spoken text before tapping instead. Each test then waits for the simulated switch state and
 * checks the toast that followed the last tap.
 */
package com.dallarex.ahome.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.wifi.WifiJobs;
import com.dallarex.ahome.ble.scan.BleDeviceListFragment;
import com.dallarex.ahome.ble.scan.WifiListFragment;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import sim.ble.SimulatedSwitch;
import sim.wifi.WifiDevice;

/** Voice commands from the main screen's BLE and Wi-Fi tabs switch the devices named. */
public class VoiceTest extends WifiJobs {
    /**
     * One address is shared by the simulator, the stored DeviceInfo and the app.devices key, so
     * connect(MAC) reaches this simulator.
     */
    private static final String MAC = "C8:FD:19:00:11:22";
    /**
     * Registered with a speech filter in openMain, and removed again in the last test so that
     * speech recognition no longer resolves.
     */
    private static final ComponentName RECOGNIZER = new ComponentName("com.google.android.voicesearch", "Recognizer");
    private SimulatedSwitch sim;
    private DeviceInfo device;
    private FragmentActivity main;

    /** A bound BLE switch, kept as the app keeps it, that the service connects to. */
    private void bleSwitch(String name, String... switches) {
        // The simulator gets one switch per name given, is in range, and is bound to the phone
        // address that the BLE service reports.
        sim = new SimulatedSwitch(MAC, name, switches.length, "123456", "", false).setInRange(true)
                .bindPhone(host.bleService.getPhoneAddress());
        device = Host.switchDevice(MAC, name, "", switches);
        device.setLocked(false);
        // Cleared before connecting, so the assertTrue below can only pass if the service sets it
        // during connect.
        device.connected = false;
        DeviceStore.saveDevice(device);
        app.devices.put(MAC, device);
        // With reconnecting turned off, the explicit connect is followed by up to 1000 ms of
        // looper time, and the connection must be made within that.
        host.bleService.setReconnectEnabled(false);
        host.bleService.connect(MAC);
        Host.idle(1000);
        assertTrue(device.connected);
    }

    /** The main screen, the device tabs' stand-in recognizer installed or not (the system checks it). */
    private void openMain(boolean wifiFirst, boolean recognizer) throws Exception {
        // With activity checking on, Robolectric's startActivity fails for any intent that no
        // registered activity matches, so whether a recognizer exists is visible to the app.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The recognizer matches only ACTION_RECOGNIZE_SPEECH with CATEGORY_DEFAULT, the filter an
        // implicit start is resolved against.
        if (recognizer) {
            packages.addActivityIfNotPresent(RECOGNIZER);
            IntentFilter speech = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speech.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(RECOGNIZER, speech);
        }
        // An https VIEW handler is always present, so the store link opened when no recognizer
        // exists can be started.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        // Must be set before setup(), since the activity's creation runs inside it.
        app.wifiFirst = wifiFirst;
        main = Robolectric.buildActivity(DeviceSaveActivity.class).setup().get();
        Host.idle(500);
    }

    /** Taps the tab's voice button. */
    private void tap(Class<?> tab) {
        // Toasts are reset on every tap, so an assertNull of the latest toast at a test's end
        // covers only the last tap.
        ShadowToast.reset();
        // Tab fragments are looked up by a tag equal to their class name.
        main.getSupportFragmentManager().findFragmentByTag(tab.getName()).getView().findViewById(R.id.text_voice).performClick();
        Host.idle(100);
    }

    /** Taps the tab's voice button and the system recognizer that opens hears the phrase (null: is cancelled). */
    private void say(Class<?> tab, String phrase) {
        tap(tab);
        // This removes the recorded intent, and the action check proves that the tap asked for
        // speech recognition.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // A null phrase returns RESULT_CANCELED with no data; otherwise RESULT_OK with
        // EXTRA_RESULTS holding a one-item list containing the phrase.
        shadowOf(main).receiveResult(asked.intent, phrase == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                phrase == null ? null : new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList(phrase))));
        Host.idle(100);
    }

    @Test
    public void bleSwitchOnAndOffByNameOrKeyword() throws Exception {
        // Two switches, where model 0 backs simulator switch 1. Switch 1 is pressed on before the
        // screen opens, so that the off keyword has something to turn off.
        bleSwitch("Hall", "Switch one", "Switch two");
        device.getSwitches().get(0).realmSet$custom_off1("Lights out");
        sim.press(1);
        openMain(false, true);
        // "Turn on switch two" matches switch two's name and turns on only switch 2; "lights out"
        // in lower case still matches the keyword "Lights out" and turns switch 1 off, leaving
        // switch 2 on.
        say(BleDeviceListFragment.class, "Turn on switch two");
        await(() -> sim.isOn(2));
        say(BleDeviceListFragment.class, "lights out");
        await(() -> !sim.isOn(1));
        assertTrue(sim.isOn(2));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wifiSwitchOnAndOffByNameOrKeyword() throws Exception {
        // The lamp must be on the LAN and registered on the server (address, then gateway) before
        // the main screen opens, so that it loads into app.wifiBeans.
        WifiDevice lamp = host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Lamp", "1.0.0"));
        // The first address created gets id 1, which gateway/add refers to as address_id=1.
        api("address/add", "name=Home&province_code=110000&city_code=110100&district_code=110101");
        api("gateway/add", "address_id=1&type_id=0&device_mac=A0B1C2D3E4F5&device_name=Desk lamp");
        openMain(true, true);
        await(() -> app.wifiBeans.containsKey(lamp.mac));
        WifiBean bean = app.wifiBeans.get(lamp.mac);
        // The scan button has to be pressed and bean.isConnectState reached before any voice
        // command is given.
        main.getSupportFragmentManager().findFragmentByTag(WifiListFragment.class.getName()).getView()
                .findViewById(R.id.text_scan).performClick();
        await(() -> bean.isConnectState);
        say(WifiListFragment.class, "Power on the desk lamp");
        await(() -> lamp.isOn());
        // The off keyword is set on the loaded bean in memory after the first command, and the
        // next phrase uses it.
        bean.realmGet$models().get(0).realmSet$custom_off1("Good night");
        say(WifiListFragment.class, "good night");
        await(() -> !lamp.isOn());
        assertNull(ShadowToast.getLatestToast());
    }

    /** In Chinese, a newly bound device's name switches all its switches, a switch's default name that one. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseDeviceNameSwitchesIt() throws Exception {
        // newly bound: its switches have the default names that the bind screen gives them
        bleSwitch("客厅", app.getString(R.string.switch1), app.getString(R.string.switch2));
        // With no recognizer activity in this locale, a tap goes to RecognizerDialog, which
        // returns the text preset by setSpokenText.
        openMain(false, false);
        RecognizerDialog.setSpokenText("打开客厅");
        tap(BleDeviceListFragment.class);
        // The device name with an on or off verb switches both switches together; the third phrase
        // must reach switch 2 alone.
        await(() -> sim.isOn(1) && sim.isOn(2));
        RecognizerDialog.setSpokenText("关掉客厅");
        tap(BleDeviceListFragment.class);
        await(() -> !sim.isOn(1) && !sim.isOn(2));
        RecognizerDialog.setSpokenText("打开开关二");
        tap(BleDeviceListFragment.class);
        await(() -> sim.isOn(2));
        // This wait gives any stray command to switch 1 time to arrive before assertFalse checks
        // it.
        Host.idle(1000);
        assertFalse(sim.isOn(1));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unmatchedPhraseFailsAndMissingRecognizerAsksForTheStore() throws Exception {
        bleSwitch("Hall", "Switch one");
        openMain(false, true);
        // A phrase that matches no name or keyword gives the recognition-failure toast, and switch
        // 1 is still off a second later.
        say(BleDeviceListFragment.class, "What time is it");
        assertEquals(app.getString(R.string.toast_tip_recognition_failure), ShadowToast.getTextOfLatestToast());
        Host.idle(1000);
        assertFalse(sim.isOn(1));

        // Removed after the screen is open, so the recognizer check happens at tap time: the tap
        // shows the download toast and starts a VIEW of the store page.
        shadowOf(app.getPackageManager()).removeActivity(RECOGNIZER);
        tap(BleDeviceListFragment.class);
        assertEquals(app.getString(R.string.toast_download_google_voice), ShadowToast.getTextOfLatestToast());
        // This can only have started because openMain registered an https VIEW handler.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.voicesearch", store.getDataString());
        Host.idle(1000);
        assertFalse(sim.isOn(1));
    }

    /** A device's name without a switch's name switches all its switches; a cancelled recognizer fails. */
    @Test
    public void deviceNameSwitchesAllAndCancelFails() throws Exception {
        bleSwitch("Hall", "Switch one", "Switch two");
        openMain(false, true);
        // The device name "Hall" with an on phrase and no switch name turns on both switches; a
        // cancelled recognizer gives the failure toast; "close the hall" turns both off.
        say(BleDeviceListFragment.class, "Hall power on");
        await(() -> sim.isOn(1) && sim.isOn(2));
        say(BleDeviceListFragment.class, null);
        assertEquals(app.getString(R.string.toast_tip_recognition_failure), ShadowToast.getTextOfLatestToast());
        say(BleDeviceListFragment.class, "close the hall");
        await(() -> !sim.isOn(1) && !sim.isOn(2));
    }

    /** 开/关 before a switch's name switches that switch alone; the name alone, or nothing heard, fails. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseSwitchNameNeedsOnOrOff() throws Exception {
        // The switches are named 台灯 and 吊灯; 开台灯 must turn on only switch 1.
        bleSwitch("客厅", "台灯", "吊灯");
        openMain(false, false);
        RecognizerDialog.setSpokenText("开台灯");
        tap(BleDeviceListFragment.class);
        await(() -> sim.isOn(1));
        // A switch name with no on or off verb fails. The next tap presets no text, and its toast
        // is the dialog's no-speech message.
        RecognizerDialog.setSpokenText("吊灯");
        tap(BleDeviceListFragment.class);
        assertEquals(app.getString(R.string.toast_tip_recognition_failure), ShadowToast.getTextOfLatestToast());
        tap(BleDeviceListFragment.class);
        assertEquals("No speech was heard", ShadowToast.getTextOfLatestToast());
        // Waits so that a wrongly sent command to switch 2 would show before assertFalse.
        Host.idle(1000);
        assertFalse(sim.isOn(2));
    }
}
