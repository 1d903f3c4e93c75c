/*
 * Drives the app's start path under Robolectric as a person would: SplashActivity, then
 * GuidePageActivity on a first run or straight to DeviceSaveActivity with its tabs, plus the
 * Settings tab. start() launches the splash with the launcher intent, requires it to finish and
 * returns the activity it opened. settingsTab sets "isFirst" to false so the splash skips the
 * guide, then selects the Settings tab. Preferences and stored records persist between two start()
 * calls within one test, which is how the tests check that choices are read back on the next
 * start. Each test gets a fresh Host and closes it afterwards.
 */
package com.dallarex.ahome.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The start (splash, guide, main screen and its tabs) and the Settings tab, as a person goes through them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;
    /**
     * Created with each test instance, so every test sees the application Robolectric set up for
     * it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Launches SplashActivity as the launcher does and returns the screen it opens. */
    private static Activity start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash moves on after a delay; if it has not finished by then, the assertion fails.
        Host.idle(500);
        assertTrue(splash.isFinishing());
        return Host.follow(splash);
    }

    /** A later start, on the Settings tab. */
    private DeviceSaveActivity settingsTab() throws Exception {
        // Without this the splash would open the guide instead of the main screen.
        PrefsUtils.putValue(app, "isFirst", false);
        DeviceSaveActivity main = (DeviceSaveActivity) start();
        click(main, R.id.navigation_setting);
        return main;
    }

    /** The page that the QuestionActivity started from there shows. */
    private static String page(Activity from) throws Exception {
        // The help page is a WebView placed as the first child of this layout, and its last loaded
        // URL identifies the page.
        LinearLayout layout = Host.follow(from).findViewById(R.id.linear_layout);
        return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after every click so handlers and the work they post have run.
        Host.idle(300);
    }

    /**
     * One switch with state and model both true, so a test can see the start reset them.
     */
    private static RealmList<SwitchModel> switchedOn(String name) {
        SwitchModel model = new SwitchModel();
        model.realmSet$switch_id(1);
        model.realmSet$switchName(name);
        model.realmSet$switchState(true);
        model.realmSet$switchModel(true);
        RealmList<SwitchModel> models = new RealmList<>();
        models.add(model);
        return models;
    }

    private static void assertOff(RealmList<SwitchModel> models, String name) {
        assertEquals(name, models.get(0).realmGet$switchName());
        assertFalse(models.get(0).realmGet$switchState());
        assertFalse(models.get(0).realmGet$switchModel());
    }

    /**
     * Hidden tabs stay in the fragment manager, so the shown tab is the first fragment not hidden;
     * its class name is paired with the title text, and null means none is shown.
     */
    private static String shownTab(DeviceSaveActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment.getClass().getSimpleName() + " " + ((TextView) main.findViewById(R.id.txt_title)).getText();
            }
        }
        return null;
    }

    @Test
    public void firstStartListsStoredDevicesThenGuidesToTheMainScreenAndLaterStartsGoStraightThere() throws Exception {
        DeviceInfo device = new DeviceInfo();
        // The device is keyed in app.devices by the value passed to setName.
        device.setName("C8:FD:19:00:00:01");
        device.setAddress("Kitchen");
        device.setSwitches(switchedOn("Lamp"));
        DeviceStore.saveDevice(device);
        WifiBean bean = new WifiBean("g1", "A0B1C2D3E4F5", "192.168.4.1", 8899, "Desk", true, true, true);
        bean.realmSet$models(switchedOn("Plug"));
        WifiBeanStore.saveWifiBean(bean);

        // "isFirst" was never set, so this first start must lead to the guide.
        Activity guide = start();
        DeviceInfo listed = app.devices.get("C8:FD:19:00:00:01");
        // The loaded copies must not be managed by Realm.
        assertFalse(RealmObject.isManaged(listed));
        assertEquals("Kitchen", listed.getAddress());
        assertTrue(listed.isVisible());
        assertEquals((byte) 0x81, listed.type);
        assertOff(listed.getSwitches(), "Lamp");
        WifiBean listedBean = app.wifiBeans.get("A0B1C2D3E4F5");
        assertFalse(RealmObject.isManaged(listedBean));
        assertEquals("Desk", listedBean.realmGet$name());
        // Stored ip, connection flag and switch states are all reset on load, whatever was saved.
        assertEquals("0.0.0.0", listedBean.ip);
        assertFalse(listedBean.isConnectState);
        assertOff(listedBean.realmGet$models(), "Plug");

        assertTrue(guide instanceof GuidePageActivity);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        Host.idle(300);
        click(guide, R.id.guide_btn_into);
        // Leaving the guide records that the first run is over.
        assertFalse((boolean) PrefsUtils.getValue(app, "isFirst", true));
        assertTrue(guide.isFinishing());
        DeviceSaveActivity main = (DeviceSaveActivity) Host.follow(guide);
        assertEquals("WifiListFragment " + app.getString(R.string.tab_label_wifi), shownTab(main));
        click(main, R.id.navigation_ble);
        assertEquals("BleDeviceListFragment " + app.getString(R.string.tab_label_ble), shownTab(main));
        click(main, R.id.navigation_setting);
        assertEquals("SettingFragment " + app.getString(R.string.tab_label_me), shownTab(main));
        main.finish();

        main = (DeviceSaveActivity) start();
        // Back on the main screen asks before exiting and also offers minimizing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_minimize), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertTrue(main.isFinishing());
        // Confirming exit stops the socket service, then the BLE service, in that order, and kills
        // the process.
        assertEquals(WifiSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** On a phone that has not granted them yet, the start asks for its permissions and goes on once they are granted. */
    @Test
    public void theStartAsksForItsPermissionsAndGoesOnOnceTheyAreGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Built without the launcher intent; the permission check runs regardless.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(500);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Both permissions are asked for in one request.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        assertFalse(splash.isFinishing());
        // The grant results follow the order of the requested permissions.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.idle(500);
        // With permissions granted and no first run recorded, the splash goes on to the guide.
        assertEquals(GuidePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreStoredAndReadBackOnTheNextStartAndOpenTheirPages() throws Exception {
        DeviceSaveActivity main = settingsTab();
        click(main, R.id.txt_connect_tip);
        Dialog ring = ShadowDialog.getLatestDialog();
        // Picking a ring closes the dialog at once.
        ring.findViewById(R.id.rb_ring3).performClick();
        Host.idle(300);
        assertFalse(ring.isShowing());
        // Choosing BLE here decides the tab the next start opens on.
        click(main, R.id.rb_ble);
        click(main, R.id.switch_orientation);

        click(main, R.id.text_question);
        // Each help entry opens QuestionActivity on its own bundled page.
        assertEquals("file:///android_asset/help_en.html", page(main));
        click(main, R.id.text_use_help);
        assertEquals("file:///android_asset/introduce_en.html", page(main));
        click(main, R.id.text_shop);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.text_version);
        // The about dialog joins the app name and version with two spaces.
        assertEquals(app.getString(R.string.app_name) + "  1.0", version.getText().toString());
        main.finish();

        // The next start opens on the BLE tab because BLE was chosen above.
        main = (DeviceSaveActivity) start();
        assertEquals("BleDeviceListFragment " + app.getString(R.string.tab_label_ble), shownTab(main));
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_ble)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.switch_orientation)).isChecked());
        click(main, R.id.txt_connect_tip);
        assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_ring3)).isChecked());
    }

    @Test
    public void aConfirmedLogoutForgetsTheStoredLogin() throws Exception {
        // Stored before the start, so the app loads them into uid, token and userName as it
        // starts.
        String[] keys = {"user_uid", "user_token", "user_name"};
        for (String key : keys) {
            PrefsUtils.putValue(app, key, key + "-value");
        }
        DeviceSaveActivity main = settingsTab();
        assertEquals(Arrays.asList("user_uid-value", "user_token-value", "user_name-value"),
                Arrays.asList(app.uid, app.token, app.userName));
        click(main, R.id.text_login_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        for (String key : keys) {
            // The non-empty default makes the check fail unless an empty string is read back for
            // each key.
            assertEquals("", PrefsUtils.getValue(app, key, "kept"));
        }
        // The in-memory copies are cleared as well as the stored ones.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(app.uid, app.token, app.userName));
    }
}
