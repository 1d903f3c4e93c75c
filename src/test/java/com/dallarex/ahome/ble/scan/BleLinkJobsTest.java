/*
 * Runs the BLE part of the app against simulated switches: the device list and its connect, scan
 * and delete actions, binding with a password, the control screens, and the background service.
 * Devices are put into the store before the app starts from its splash screen. The service picked
 * up from the host then reconnects them, and the tests watch both the UI rows and the simulated
 * switches' own state. Real-time sleeps go with looper idles, because the service's reconnect loop
 * and the switches run on the wall clock. Taps are spaced out to get past the adapters' fast-click
 * guard.
 */
package com.dallarex.ahome.ble.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.ble.BleControlActivity;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.activity.main.SplashActivity;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.util.AppInfo;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.swdevice.ble2.BleDevice;
import com.dallarex.swdevice.ble2.DeviceInfo;


import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import sim.ble.SimulatedSwitch;

/**
 * The BLE list and connect, bind, control and background service, each from its screen with
 * simulated switches answering, and BluetoothLeService running as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkJobsTest {
    /**
     * Four fixed addresses. Each test gives them names and states of its own.
     */
    private static final String HALL = "C8:FD:19:00:11:22", LAMP = "C8:FD:19:00:11:33", PORCH = "C8:FD:19:00:11:44",
            KITCHEN = "C8:FD:19:00:11:55";

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private Host host;
    private BluetoothLeService ble;

    /**
     * Both first-run preferences are set to false before the app starts; with isWifiFirst false
     * the main screen opens on its BLE tab.
     */
    @Before
    public void setUp() throws Exception {
        host = Host.start();
        PrefsUtils.putValue(app, "isFirst", false);
        PrefsUtils.putValue(app, "isWifiFirst", false);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A switch stored as BleBindActivity stores it; bound: the switch knows this phone. */
    private SimulatedSwitch stored(String mac, String name, String version, int switches, boolean bound) {
        // The device goes into the store as binding would save it, while the simulated switch is
        // made separately with the password "123456". A bound switch also has this phone's address
        // added, so it accepts this phone when it connects.
        DeviceStore.saveDevice(Host.switchDevice(mac, name, version, switches));
        SimulatedSwitch sim = new SimulatedSwitch(mac, name, switches, "123456", version, false);
        return bound ? sim.bindPhone(AppInfo.getMacAddress()) : sim;
    }

    /**
     * Devices are stored with their MAC in the "name" field, so the lookup uses "name". The Realm
     * instance is closed before returning.
     */
    private static boolean inStore(String mac) {
        Realm realm = Realm.getDefaultInstance();
        boolean found = realm.where(DeviceInfo.class).equalTo("name", mac).findFirst() != null;
        realm.close();
        return found;
    }

    /** The app as the launcher starts it, on its BLE tab, with the services Host runs. */
    private FragmentActivity start() throws Exception {
        // The splash screen is set up first and given 500 ms to start the services and ask for the
        // next screen; follow then opens that main screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(500);
        ble = host.bleService;
        return (FragmentActivity) Host.follow(splash);
    }

    private static BleDeviceListFragment list(FragmentActivity main) {
        return (BleDeviceListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(BleDeviceListFragment.class.getName());
    }

    /** The list's row showing that name, or null. */
    private static View row(FragmentActivity main, String name) {
        // Only rows that are laid out are searched, and null comes back when none shows the name,
        // which the delete checks rely on.
        RecyclerView rows = list(main).getView().findViewById(R.id.recyclerView_save);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(text(row, R.id.txt_item_device_name))) return row;
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // The drawable's resource id is compared, not its pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the wall clock (the service's reconnect loop runs on it) and the looper go on until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 turns of 25 ms give about 10 s, with real time and the looper moving together.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            Host.idle(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap as a person makes it: not within the adapters' fast-click window of the last one. */
    private static void tap(View view) throws InterruptedException {
        // The 410 ms sleep puts each tap outside the fast-click window; the idle after it lets the
        // tap's work run.
        Thread.sleep(410);
        view.performClick();
        Host.idle(100);
    }

    /**
     * The 500 ms idle lets the work started by the positive button run before the caller checks
     * anything.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    @Test
    public void listAndConnect() throws Exception {
        // Hall is bound and in range, Lamp is out of range and not bound, and Porch is bound but
        // out of range; only Hall can reconnect at start.
        SimulatedSwitch hall = stored(HALL, "Hall", "V2", 3, true).setInRange(true);
        SimulatedSwitch lamp = stored(LAMP, "Lamp", "", 2, false);
        stored(PORCH, "Porch", "", 1, true);
        // the service reconnects Hall as the app starts; the others are away
        FragmentActivity main = start();
        await(() -> app.devices.get(HALL).connected);
        Host.idle(100);
        // The connected row shows the connected text; the two away devices show disconnected with
        // the lowest signal icon.
        assertEquals(app.getString(R.string.txt_connect_statue_sure), text(row(main, "Hall"), R.id.txt_item_state));
        for (String name : new String[]{"Lamp", "Porch"}) {
            assertEquals(app.getString(R.string.txt_disconnect_statue), text(row(main, name), R.id.txt_item_state));
            assertEquals(R.drawable.ic_signal0, image(row(main, name), R.id.img_signal));
        }
        tap(row(main, "Porch"));
        // Tapping a device that no scan has seen shows the not-scanned tip instead of connecting.
        assertEquals(app.getString(R.string.txt_not_scan_tip), ShadowToast.getTextOfLatestToast());

        // Lamp comes in range; a scan finds it, the service connects; it no longer knows this phone
        lamp.setInRange(true);
        View scan = list(main).getView().findViewById(R.id.text_scan);
        // The 4.5 s idle lets the scan run and the service connect to Lamp. Lamp does not know
        // this phone, so the app asks to bind again and drops Lamp from the map and the store.
        scan.performClick();
        Host.idle(4500);
        assertEquals(app.getString(R.string.toast_rebind_device), ShadowToast.getTextOfLatestToast());
        assertNull(app.devices.get(LAMP));
        assertFalse(inStore(LAMP));

        // long-press disconnects; switch two is then pressed on the device; a scan sees it
        row(main, "Hall").performLongClick();
        // Confirming the long-press dialog on a connected device disconnects it and keeps it in
        // the list.
        confirm();
        assertFalse(hall.isConnected());
        assertEquals(app.getString(R.string.txt_disconnect_statue), text(row(main, "Hall"), R.id.txt_item_state));
        // The press and the stronger signal reach the app through the scan alone: Hall stays
        // disconnected, yet its row shows ic_signal4 at -50 and switch two (index 1) shows on.
        hall.press(2);
        hall.setRssi(-50);
        scan.performClick();
        Host.idle(4500);
        assertFalse(hall.isConnected());
        assertEquals(R.drawable.ic_signal4, image(row(main, "Hall"), R.id.img_signal));
        assertTrue(app.devices.get(HALL).getSwitches().get(1).realmGet$switchState());

        // tap: connect, handshake, control screen
        tap(row(main, "Hall"));
        // The tap connects, and the extra second of idle lets the handshake finish before the
        // control screen is followed.
        Host.idle(1000);
        assertTrue(hall.isConnected());
        Activity control = Host.follow(main);
        assertTrue(control instanceof BleControlActivity);
        assertEquals("Hall", text(control.getWindow().getDecorView(), R.id.activity_title));

        // long-press a disconnected device deletes it
        row(main, "Porch").performLongClick();
        // On a disconnected device the same long-press and confirm delete it from the list, the
        // map and the store.
        confirm();
        assertNull(row(main, "Porch"));
        assertNull(app.devices.get(PORCH));
        assertFalse(inStore(PORCH));
    }

    @Test
    public void bind() throws Exception {
        // Hall is stored before it comes into range, so the bind list, which shows only devices
        // not yet stored, finds just Kitchen.
        SimulatedSwitch hall = stored(HALL, "Hall", "", 3, true);
        SimulatedSwitch kitchen = new SimulatedSwitch(KITCHEN, "Kitchen", 3, "123456", "V2", false);
        // Switch one is pressed before binding, which is why the control screen below shows the
        // first switch on and the second off.
        kitchen.press(1);
        kitchen.setInRange(true);
        FragmentActivity main = start();
        list(main).getView().findViewById(R.id.text_bind).performClick();
        Activity bind = Host.follow(main);
        hall.setInRange(true);
        Host.idle(1000);
        ListView found = bind.findViewById(R.id.list_bind);
        assertEquals(1, found.getCount());
        assertEquals("Kitchen", ((BleDevice) found.getItemAtPosition(0)).name);

        // a wrong password
        shadowOf(found).performItemClick(0);
        Host.idle(500);
        enterPassword("654321");
        // A wrong password neither stores the device nor puts it in the map.
        assertEquals(app.getString(R.string.toast_pwd_error), ShadowToast.getTextOfLatestToast());
        assertNull(app.devices.get(KITCHEN));
        assertFalse(inStore(KITCHEN));
        // a code that once passed any device is checked by the device like any other
        shadowOf(found).performItemClick(0);
        Host.idle(500);
        // This code is refused like any other wrong one; only the device's own password binds.
        enterPassword("112358");
        assertEquals(app.getString(R.string.toast_pwd_error), ShadowToast.getTextOfLatestToast());
        assertNull(app.devices.get(KITCHEN));

        // again, with the right one
        shadowOf(found).performItemClick(0);
        Host.idle(500);
        enterPassword("123456");
        assertEquals(app.getString(R.string.toast_bind_success), ShadowToast.getTextOfLatestToast());
        // The switch records this phone's address without colons.
        assertTrue(kitchen.getBoundPhones().contains(AppInfo.getMacAddress().replace(":", "")));
        assertTrue(inStore(KITCHEN));
        // The bind screen finishes and starts the control screen for the new device.
        assertTrue(bind.isFinishing());
        Activity control = Host.follow(bind);
        assertEquals("Kitchen", text(control.getWindow().getDecorView(), R.id.activity_title));
        RecyclerView switches = control.findViewById(R.id.recyclerView_light);
        // All three switch rows are shown, and the third is labelled with the switch3 string.
        assertEquals(3, switches.getChildCount());
        assertEquals(app.getString(R.string.switch3), text(switches.getChildAt(2), R.id.txt_switch));
        assertEquals(R.drawable.ic_light_on, image(switches.getChildAt(0), R.id.img_switch));
        assertEquals(R.drawable.ic_light_off, image(switches.getChildAt(1), R.id.img_switch));
    }

    /** A full device refuses; an empty password restarts a device; a legacy one binds after a versioned one. */
    @Test
    public void bindRefusalsAndVariants() throws Exception {
        SimulatedSwitch kitchen = new SimulatedSwitch(KITCHEN, "Kitchen", 3, "123456", "V2", false).setInRange(true);
        // With room for no phones, Kitchen refuses a correct password with the bind_size toast.
        kitchen.setMaxPhones(0);
        SimulatedSwitch plug = new SimulatedSwitch(PORCH, "Plug", 1, "123456", "", true).setInRange(true);
        // The weaker signal is set on the plug; the test then taps it as the second item.
        plug.setRssi(-80);
        FragmentActivity main = start();
        list(main).getView().findViewById(R.id.text_bind).performClick();
        Activity bind = Host.follow(main);
        Host.idle(1000);
        ListView found = bind.findViewById(R.id.list_bind);
        shadowOf(found).performItemClick(0);
        Host.idle(500);
        enterPassword("123456");
        assertEquals(app.getString(R.string.toast_bind_size), ShadowToast.getTextOfLatestToast());

        shadowOf(found).performItemClick(1);
        Host.idle(500);
        // An empty password gives the disconnect toast, and the plug is no longer connected.
        enterPassword("");
        assertFalse(plug.isConnected());
        assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        shadowOf(found).performItemClick(1);
        Host.idle(500);
        enterPassword("123456");
        assertTrue(inStore(PORCH));
        // The plug is stored after the right password, but its entry in the app reports isEnabled
        // as false.
        assertFalse(app.devices.get(PORCH).isEnabled());
        Activity control = Host.follow(bind);
        // With one switch, the plug's only row is labelled with the socket1 string and not a light
        // switch name.
        assertEquals(app.getString(R.string.txt_socket1),
                text(((RecyclerView) control.findViewById(R.id.recyclerView_light)).getChildAt(0), R.id.txt_switch));
        // The failed Kitchen bind left no trace of this phone on that switch.
        assertFalse(kitchen.getBoundPhones().contains(AppInfo.getMacAddress().replace(":", "")));
    }

    private static void enterPassword(String password) {
        // The password goes into the dialog's editName field; confirm then presses OK and idles.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editName)).setText(password);
        confirm();
    }

    @Test
    public void control() throws Exception {
        SimulatedSwitch kitchen = stored(KITCHEN, "Kitchen", "V2", 3, true).setInRange(true);
        FragmentActivity main = start();
        // The control screen is opened only after the service has reconnected Kitchen, so taps
        // there reach the switch.
        await(() -> app.devices.get(KITCHEN).connected);
        tap(row(main, "Kitchen"));
        // The control screen is built from the intent the list tap started, so the
        // ActivityController can pause and resume it later.
        ActivityController<BleControlActivity> control = Robolectric.buildActivity(BleControlActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Host.idle(500);
        RecyclerView rows = control.get().findViewById(R.id.recyclerView_light);
        // For each switch a tap on the row turns it on and a tap on switchButton1 turns auto on.
        // Both show on the simulated switch and in the row's icons.
        for (int sw = 1; sw <= 3; sw++) {
            tap(rows.getChildAt(sw - 1));
            tap(rows.getChildAt(sw - 1).findViewById(R.id.switchButton1));
            assertTrue(kitchen.isOn(sw) && kitchen.isAuto(sw));
            assertEquals(R.drawable.ic_light_on, image(rows.getChildAt(sw - 1), R.id.img_switch));
            assertEquals(R.drawable.ic_light_auto_press, shadowOf(
                    rows.getChildAt(sw - 1).findViewById(R.id.switchButton1).getBackground()).getCreatedFromResId());
        }
        // Tapping switch two's icon and its auto button again turns both off.
        tap(rows.getChildAt(1).findViewById(R.id.img_switch));
        tap(rows.getChildAt(1).findViewById(R.id.switchButton1));
        assertFalse(kitchen.isOn(2) || kitchen.isAuto(2));
        assertEquals(R.drawable.ic_light_off, image(rows.getChildAt(1), R.id.img_switch));

        // all off and all auto on the global screen
        control.get().findViewById(R.id.img_setting).performClick();
        // The control screen is paused by hand because Host.follow opens the next screen without
        // pausing the one under it.
        control.pause();
        Activity all = Host.follow(control.get());
        // All off and then all auto leave every switch off with auto on; all on then turns the
        // three on again.
        all.findViewById(R.id.rb_close_state).performClick();
        all.findViewById(R.id.rb_open_auto).performClick();
        Host.idle(500);
        for (int sw = 1; sw <= 3; sw++) assertTrue(!kitchen.isOn(sw) && kitchen.isAuto(sw));
        all.findViewById(R.id.rb_open_state).performClick();
        Host.idle(500);
        assertTrue(kitchen.isOn(1) && kitchen.isOn(2) && kitchen.isOn(3));
        all.finish();
        // Resuming the control screen lets it read the switch states again before the device-side
        // press.
        control.resume();
        Host.idle(500);
        // switch two is pressed on the device: the screen follows
        kitchen.press(2);
        // The switch reports the press to the app, and the screen shows switch two off while auto
        // stays on for all three.
        Host.idle(500);
        for (int sw = 1; sw <= 3; sw++) {
            assertEquals(sw == 2 ? R.drawable.ic_light_off : R.drawable.ic_light_on,
                    image(rows.getChildAt(sw - 1), R.id.img_switch));
            assertEquals(R.drawable.ic_light_auto_press, shadowOf(
                    rows.getChildAt(sw - 1).findViewById(R.id.switchButton1).getBackground()).getCreatedFromResId());
        }
    }

    /** The control screen tells of a lost link and leads back to the list. */
    @Test
    public void controlLosesLink() throws Exception {
        SimulatedSwitch hall = stored(HALL, "Hall", "", 3, true).setInRange(true);
        FragmentActivity main = start();
        // The link is lost while the control screen is open, which brings up the disconnect dialog
        // on that screen.
        await(() -> app.devices.get(HALL).connected);
        tap(row(main, "Hall"));
        Activity control = Host.follow(main);
        hall.setInRange(false);
        Host.idle(500);
        AlertDialog lost = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals(app.getString(R.string.dialog_disConnect_tip),
                ((TextView) lost.findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Confirming closes the control screen and starts the main screen with the list.
        assertTrue(control.isFinishing());
        assertEquals(DeviceSaveActivity.class.getName(),
                shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void background() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player the app creates is collected, so the rings played can be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // connectRing 2 picks the ring2 sound, and rings counts players made from it.
        PrefsUtils.putValue(app, "connectRing", 2);
        SimulatedSwitch hall = stored(HALL, "Hall", "", 3, true).setInRange(true);
        SimulatedSwitch porch = stored(PORCH, "Porch", "", 1, true);
        FragmentActivity main = start();
        // The service runs in the foreground. Its notification shows the app_notification text and
        // opens the main screen when tapped.
        Notification notification = shadowOf(ble).getLastForegroundNotification();
        assertEquals(0x112, shadowOf(ble).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_notification), shadowOf(notification).getContentText());
        assertEquals(DeviceSaveActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        await(() -> app.devices.get(HALL).connected);
        // One ring for Hall's first connection.
        assertEquals(1, rings(players));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int[] clock = hall.getClock();
        // The switch gets the phone's time in GMT+8. Calendar's DAY_OF_WEEK, with Sunday as 1, is
        // turned into Monday 1 to Sunday 7: Wednesday's 4 becomes 3 and Sunday's 1 becomes 7.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1, clock[0]);
        // The minutes of the day may differ by 1, in case the clock passes a minute boundary
        // between the switch write and this read.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), clock[1] * 60 + clock[2], 1);

        // Hall leaves and comes back: the service reconnects on its own
        hall.setInRange(false);
        // After Hall leaves, the row shows disconnected until the reconnect loop finds it again.
        Host.idle(500);
        assertEquals(app.getString(R.string.txt_disconnect_statue), text(row(main, "Hall"), R.id.txt_item_state));
        hall.setInRange(true);
        await(() -> app.devices.get(HALL).connected);
        Host.idle(100);
        assertEquals(app.getString(R.string.txt_connect_statue_sure), text(row(main, "Hall"), R.id.txt_item_state));
        // The reconnect plays the ring a second time.
        assertEquals(2, rings(players));

        // Porch comes in range; with the orientation setting on, a tilt to the side and back
        // toggles the nearest device
        porch.setInRange(true);
        list(main).getView().findViewById(R.id.text_scan).performClick();
        Host.idle(4500);
        assertTrue(porch.isConnected());
        // Porch gets the stronger signal, so it is the nearest device when the tilt comes.
        hall.setRssi(-80);
        porch.setRssi(-45);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to be added to the shadow SensorManager, or the app would find no
        // sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        // The orientation switch sits in the Settings tab, so the test switches there to tap it
        // and then goes back to the BLE tab.
        tabs.setSelectedItemId(R.id.navigation_setting);
        Host.idle(100);
        main.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName()).getView()
                .findViewById(R.id.switch_orientation).performClick();
        tabs.setSelectedItemId(R.id.navigation_ble);
        Host.idle(100);
        // Gravity moves from the y axis to the x axis and back: upright, on its side, upright.
        // Each event gets 300 ms of idle to be handled.
        for (float[] gravity : new float[][]{{0, 9.8f, 0}, {9.8f, 0, 0}, {0, 9.8f, 0}}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
            Host.idle(300);
        }
        // Only the nearest device, Porch, is toggled; none of Hall's three switches turns on.
        assertTrue(porch.isOn(1));
        assertFalse(hall.isOn(1) || hall.isOn(2) || hall.isOn(3));
    }

    /**
     * The main screen closed at once, before its tabs have views or their services have answered,
     * closes cleanly; closed after ring picks in Settings and a scan started from the BLE tab, no
     * tone player is left unreleased and no scan runs on.
     */
    @Test
    public void mainScreenCloses() throws Exception {
        // Creating and destroying at once, before any resume, must not throw even though the tabs
        // have no views yet.
        Robolectric.buildActivity(DeviceSaveActivity.class).create().destroy();

        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<DeviceSaveActivity> main = Robolectric.buildActivity(DeviceSaveActivity.class).setup();
        BottomNavigationView tabs = main.get().findViewById(R.id.navigation);
        tabs.setSelectedItemId(R.id.navigation_setting);
        // Each ring pick in the dialog plays a sample through a new player; three players in all
        // are expected.
        for (int ring : new int[]{R.id.rb_ring2, R.id.rb_ring3}) {
            main.get().findViewById(R.id.txt_connect_tip).performClick();
            ShadowDialog.getLatestDialog().findViewById(ring).performClick();
            Host.idle(300);
        }
        assertEquals(3, players.size());
        tabs.setSelectedItemId(R.id.navigation_ble);
        list(main.get()).getView().findViewById(R.id.text_scan).performClick();
        // Destroying the main screen must leave no LE scan callback registered and every player
        // released, in the END state.
        main.destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /** The service, when destroyed, stops its scan and closes its links; created again, it reconnects. */
    @Test
    public void aDestroyedServiceLetsGoOfTheRadio() throws Exception {
        // The host's service stops reconnecting, so only the service built below touches Hall.
        host.bleService.setReconnectEnabled(false);
        SimulatedSwitch hall = new SimulatedSwitch(HALL, "Hall", 3, "123456", "", false)
                .bindPhone(AppInfo.getMacAddress()).setInRange(true);
        DeviceInfo device = Host.switchDevice(HALL, "Hall", "", 3);
        // The device is marked disconnected and put in the map by hand, so the new service must
        // make the connection itself.
        device.connected = false;
        app.devices.put(HALL, device);
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class).create();
        await(hall::isConnected);
        service.get().startScan();
        // Destroying the service closes the link, clears the connected flag and stops the scan
        // started just before.
        service.destroy();
        assertFalse(hall.isConnected());
        assertFalse(device.connected);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // A new service built after the old one was destroyed connects to Hall again.
        service = Robolectric.buildService(BluetoothLeService.class).create();
        await(hall::isConnected);
        service.destroy();
    }

    private static int rings(List<ShadowMediaPlayer> players) {
        int n = 0;
        for (ShadowMediaPlayer player : players) {
            // Only players whose source is R.raw.ring2 count, so other sounds do not change the
            // ring count.
            if (player.getSourceResId() == R.raw.ring2) n++;
        }
        return n;
    }
}
