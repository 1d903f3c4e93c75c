/*
 * Drives the Wi-Fi device screens against a simulated smart plug reachable through the test host's
 * LAN. Setup starts the host, adds the device, runs one discovery through the socket service and
 * stores the first full reply as a WifiBean in both the app map and the database. Each test then
 * opens a screen with a "deviceMac" extra and walks it the way a user would. The helpers move the
 * main looper and the sleep clock together, because device replies come in on real time while UI
 * work waits on the looper. Dialogs and toasts are read from Robolectric shadows, and the device's
 * state is checked through its own getters.
 */
package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sim.wifi.WifiDevice;

/**
 * The Wi-Fi device screens (timers, rename, power, firmware) with a simulated PC086_A answering
 * on the LAN: the device is found by the service's discovery and kept as WifiBindActivity keeps it,
 * then each screen is opened with the extras WifiControlActivity passes.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceScreensTest {
    /**
     * Every test finds the device by this key in app.wifiBeans and passes it as the "deviceMac"
     * extra.
     */
    private static final String MAC = "A0B1C2D3E4F5";
    private Host host;
    private WifiDevice device;
    private MyApplication app;
    private WifiSocketService service;

    /**
     * Each test gets a new host and a device named "Desk lamp" at firmware 1.0.0, so state never
     * carries over between tests.
     */
    @Before
    public void setUp() throws Exception {
        host = Host.start();
        device = host.lan.add(new WifiDevice(MAC, "PC086_A", "Desk lamp", "1.0.0"));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        service = host.wifiService;
        // Only a ten-part discovery reply from a MAC not yet in the map builds a bean, so a
        // repeated reply neither saves twice nor replaces the stored bean.
        service.setCallback((mac, parts) -> {
            if (parts.length == 10 && !app.wifiBeans.containsKey(mac)) {
                WifiBean bean = DeviceProtocol.buildWifiBean(app, parts);
                WifiBeanStore.saveWifiBean(bean);
                app.wifiBeans.put(mac, bean);
            }
        });
        service.searchDevices();
        // The discovery reply comes in asynchronously; without this wait the screens would open
        // with no bean for MAC.
        waitFor(() -> app.wifiBeans.containsKey(MAC));
        // Clearing the callback stops later replies on the shared service from touching the map
        // while the screens run.
        service.setCallback(null);
    }

    @After
    public void tearDown() {
        // Closing the host after every test keeps one test's LAN and service from answering in the
        // next.
        host.close();
    }

    /** Runs the main looper as the clock goes until done holds, for at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 250 turns sleeps 20 ms of real time and moves the looper 20 ms, so the wait
        // is about 5 s at most. If done still fails after the last turn, the assert below fails
        // the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Host.idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Resetting after a match matters because the same text can be expected twice in a row: "2
        // timers" after the second add and again after the edit would otherwise match the old
        // toast at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * setup() runs create, start and resume. The short idle then lets work that the screen posted
     * on resume run before the caller looks at it.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras) {
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup();
        Host.idle(10);
        return controller;
    }

    /** The screen that from started, with from paused as the system does. */
    private static ActivityController<? extends Activity> follow(ActivityController<?> from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once. Its extras are then passed straight into open.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause();
        // The class is loaded from the intent's component name, so this works for whatever screen
        // the caller started.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Closes a finished screen and resumes the one under it. */
    private static void back(ActivityController<?> closed, ActivityController<?> under) {
        // A precondition: the screen must already have finished itself. Otherwise the test fails
        // here, before any lifecycle calls.
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        under.resume();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void check(Activity screen, int id, boolean on) {
        ((CompoundButton) screen.findViewById(id)).setChecked(on);
    }

    private static void setTime(Activity screen, int picker, int hour, int minute) {
        ((TimePicker) screen.findViewById(picker)).setHour(hour);
        ((TimePicker) screen.findViewById(picker)).setMinute(minute);
    }

    /** Timer row i as shown: "on time|off time|days", "-" for a time that is hidden. */
    private static String row(ListView list, int i) {
        // A null convertView makes the adapter build a new row each time, so the text reflects the
        // adapter's current data and not a recycled view.
        View row = list.getAdapter().getView(i, null, list);
        // A hidden on or off layout is written as "-". So a timer with only the on time reads "06:
        // 00|-|Sat ".
        return (row.findViewById(R.id.layout_open).getVisibility() == View.VISIBLE ? text(row, R.id.open_time) : "-") + "|"
                + (row.findViewById(R.id.layout_close).getVisibility() == View.VISIBLE ? text(row, R.id.close_time) : "-") + "|"
                + ((TextView) row.findViewById(R.id.txt_weekday)).getText();
    }

    /** On the set-time screen that the list opened: edits, saves, and back on the list once the device took it. */
    private static void saveTimer(ActivityController<?> list, Consumer<Activity> edits) throws Exception {
        // The list must just have started the set-time screen, by the add button or a row tap, or
        // follow has no intent to take.
        ActivityController<?> set = follow(list);
        edits.accept(set.get());
        set.get().findViewById(R.id.text_submit).performClick();
        // The set screen finishes only once the device has accepted the timer, so this waits on
        // the device's answer and not just on the click.
        waitFor(set.get()::isFinishing);
        back(set, list);
    }

    @Test
    public void timers() throws Exception {
        // The screen loads the timers from the device on open and reports the count in a toast. "0
        // timers" is the sign that loading finished.
        ActivityController<WifiTimeListActivity> list =
                open(WifiTimeListActivity.class, new Intent().putExtra("deviceMac", MAC));
        ListView rows = list.get().findViewById(R.id.list_view);
        waitForToast("0 timers");

        // add: on at 07:30 and off at 22:15 on Monday and Sunday; then on at 06:00 on Saturday
        list.get().findViewById(R.id.img_addtime).performClick();
        // Both switches are on, so the row below shows both times. checkbox2 and checkbox1 are the
        // two days that the list later shows as "Mon Sun".
        saveTimer(list, screen -> {
            check(screen, R.id.switch_open, true);
            check(screen, R.id.switch_close, true);
            setTime(screen, R.id.timePicker1, 7, 30);
            setTime(screen, R.id.timePicker2, 22, 15);
            check(screen, R.id.checkbox2, true);
            check(screen, R.id.checkbox1, true);
        });
        waitForToast("1 timers");
        list.get().findViewById(R.id.img_addtime).performClick();
        // The off picker is set but switch_close stays off, so the second timer stores only its on
        // time and the row shows "-" for off.
        saveTimer(list, screen -> {
            check(screen, R.id.switch_open, true);
            setTime(screen, R.id.timePicker1, 6, 0);
            setTime(screen, R.id.timePicker2, 6, 30);
            check(screen, R.id.checkbox7, true);
        });
        waitForToast("2 timers");
        // Traced from the inputs: slot 0 has days 1000001 (Mon first, Sun last), mode 3 for on and
        // off, then 7:30 and 22:15. Slot 1 has 0000010 for Saturday, mode 1 for on only, then 6:00
        // and the unused 6:30.
        assertEquals("{0=1000001%3%7%30%22%15, 1=0000010%1%6%0%6%30}", device.timers().toString());
        // Rows show each time as hour, colon, space, two-digit minute, and day names each followed
        // by a space.
        assertEquals("07: 30|22: 15|Mon Sun ", row(rows, 0));
        assertEquals("06: 00|-|Sat ", row(rows, 1));

        // edit the first: the screen shows it; off only, at 23:05, Tuesday added
        rows.performItemClick(null, 0, 0);
        // The set screen opened from a row comes pre-filled with that timer; the asserts check
        // this before anything is edited.
        saveTimer(list, screen -> {
            assertTrue(((CompoundButton) screen.findViewById(R.id.switch_open)).isChecked());
            assertTrue(((CheckBox) screen.findViewById(R.id.checkbox1)).isChecked());
            assertFalse(((CheckBox) screen.findViewById(R.id.checkbox3)).isChecked());
            assertEquals(22, (int) ((TimePicker) screen.findViewById(R.id.timePicker2)).getHour());
            check(screen, R.id.switch_open, false);
            check(screen, R.id.checkbox3, true);
            setTime(screen, R.id.timePicker2, 23, 5);
        });
        waitForToast("2 timers");
        // Slot 0 becomes mode 2 for off only, with Tuesday added (1100001) and the off time 23:05.
        // Slot 1 is unchanged.
        assertEquals("{0=1100001%2%7%30%23%5, 1=0000010%1%6%0%6%30}", device.timers().toString());
        assertEquals("-|23: 05|Mon Tue Sun ", row(rows, 0));

        // long-press the first row, delete; then the one left, slot 1, first in the list now
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // The long-press opens a confirm dialog, and its positive button deletes the timer.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("1 timers");
        // Deleting slot 0 leaves key 1, so slots keep their numbers on the device while the list
        // closes the gap at position 0.
        assertEquals("{1=0000010%1%6%0%6%30}", device.timers().toString());
        assertEquals("06: 00|-|Sat ", row(rows, 0));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("0 timers");
        assertTrue(device.timers().isEmpty());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void timerRefusals() throws Exception {
        // An empty timeGroupIndex list is passed as the list screen passes it when no slot is in
        // use yet.
        Activity screen = open(WifiSetTimeActivity.class, new Intent().putExtra("deviceMac", MAC)
                .putExtra("timeGroupIndex", new ArrayList<Integer>())).get();
        // Equal on and off times are refused even though only the on switch is turned on.
        setTime(screen, R.id.timePicker1, 8, 0);
        setTime(screen, R.id.timePicker2, 8, 0);
        check(screen, R.id.switch_open, true);
        screen.findViewById(R.id.text_submit).performClick();
        assertEquals("On time and off time must differ", ShadowToast.getTextOfLatestToast());
        // With the times now different and both switches off, the next refusal is the one for no
        // switch on.
        setTime(screen, R.id.timePicker2, 9, 0);
        check(screen, R.id.switch_open, false);
        screen.findViewById(R.id.text_submit).performClick();
        assertEquals("Turn on the on-time or the off-time", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent anything to the device or closed the screen.
        assertTrue(device.timers().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void power() throws Exception {
        // Traced from the asserts: a load of 1500 shows as "1500.0W", and an energy count of 1234
        // shows as "12.34kW·h", the count divided by 100.
        device.setLoad(1500);
        device.setOn(true);
        device.setEnergy(1234);
        Activity screen = open(WifiPowerActivity.class, new Intent().putExtra("deviceMac", MAC)).get();
        View dial = screen.findViewById(R.id.power_dial_view);
        // The counter text is filled in from the device's reply, so the test waits on it; the dial
        // is then read through its private valueText field.
        waitFor(() -> "12.34kW·h".equals(text(screen.getWindow().getDecorView(), R.id.text_power_count)));
        assertEquals("1500.0W", ReflectionHelpers.getField(dial, "valueText"));

        device.setLoad(60);
        // 2000 becomes "20.0kW·h", not "20.00", so the value is printed as a plain double.
        device.setEnergy(2000);
        waitFor(() -> "20.0kW·h".equals(text(screen.getWindow().getDecorView(), R.id.text_power_count)));
        assertEquals("60.0W", ReflectionHelpers.getField(dial, "valueText"));

        // Clearing resets the device counter to 0, and the screen then shows "0.0kW·h".
        screen.findViewById(R.id.btn_cleared).performClick();
        waitFor(() -> device.energy() == 0 && "0.0kW·h".equals(text(screen.getWindow().getDecorView(), R.id.text_power_count)));
    }

    /** A tap on clear before the service has bound sends nothing and keeps the screen up. */
    @Test
    public void clearBeforeTheServiceHasBound() {
        device.setEnergy(1234);
        // Only create() runs, without start or resume, so the screen taps clear before the service
        // has bound.
        Activity screen = Robolectric.buildActivity(WifiPowerActivity.class,
                new Intent(app, WifiPowerActivity.class).putExtra("deviceMac", MAC)).create().get();
        screen.findViewById(R.id.btn_cleared).performClick();
        assertEquals(1234, device.energy());
        assertFalse(screen.isFinishing());
    }

    private static String message(Dialog dialog) {
        // AlertDialog puts its message in the view with the platform id android.R.id.message.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void firmware() throws Exception {
        // The device offers 1.1.0 as an update, and otaType 1 is passed as the control screen
        // passes it.
        device.setUpdate("1.1.0");
        Activity screen = open(WifiSetDeviceActivity.class,
                new Intent().putExtra("deviceMac", MAC).putExtra("otaType", 1)).get();
        // The device answers the two rounds differently: the first ends in "Update complete" and
        // the second in "Update failed". The firmware must read 1.1.0 after both.
        for (String answer : new String[]{"Update complete", "Update failed"}) {
            screen.findViewById(R.id.text_check_version).performClick();
            assertEquals("Update the device firmware?", message(latestAlert()));
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The instanceof check guards the cast, because another dialog can be the latest while
            // the update runs.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && answer.equals(message(latestAlert())));
            assertEquals("1.1.0", device.firmware());
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Posts a form to the stand-in server; returns the reply's "data". */
    private Object post(String path, String form) throws Exception {
        // opt gives null when the reply has no "data"; callers that cast it must expect a reply
        // that has it.
        return new JSONObject(host.api(path, form)).opt("data");
    }

    private JSONObject serverDevice() throws Exception {
        // Only one gateway is registered in these tests, so entry 0 is the device.
        return ((JSONArray) post("gateway/get_user_gateway_list", "")).getJSONObject(0);
    }

    /** Fills the rename screen: device name, then the first switch's name and its four keywords. */
    static void fill(ListView list, String... texts) {
        ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.edit_deviceName)).setText(texts[0]);
        // Row 0 of the rename list holds the device name and row 1 the first switch. texts[1] to
        // texts[5] go to its name and its on and off keywords in that order.
        View row = list.getAdapter().getView(1, null, list);
        int[] ids = {R.id.edit_switch1, R.id.edit_switch1_on_key1, R.id.edit_switch1_on_key2,
                R.id.edit_switch1_off_key1, R.id.edit_switch1_off_key2};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) row.findViewById(ids[i])).setText(texts[i + 1]);
        }
    }

    @Test
    public void rename() throws Exception {
        // registered at an address as AddressManagerActivity does it; the list load gives the bean its id
        post("address/add", "name=Home&province_code=110000&city_code=110100&district_code=110101");
        // The server assigns the address id, and the gateway is registered under it.
        String address = ((JSONArray) post("address/get_list", "")).getJSONObject(0).getString("id");
        post("gateway/add", "address_id=" + address + "&device_mac=" + MAC + "&device_name=Desk+lamp&type_id=1");
        // The device's server id goes onto the in-memory bean, as a list load would set it, so the
        // rename can reach the server.
        app.wifiBeans.get(MAC).id = serverDevice().getString("id");
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture is 120 by 90. The crop later turns it into the 90 by 90 avatar checked
            // below.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<WifiModifyNameActivity> rename =
                open(WifiModifyNameActivity.class, new Intent().putExtra("deviceMac", MAC));
        Activity screen = rename.get();
        ListView list = screen.findViewById(R.id.list_switch);
        // avatar: from the gallery, cropped
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_switch).performClick();
        // Item 1 of the picture chooser is the gallery choice; the gallery intent it starts is
        // answered below with the file's Uri.
        latestAlert().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // receiveResult hands the gallery result to the screen's onActivityResult, which then
        // starts the crop screen.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // peek leaves the crop intent in the queue for follow to take, while keeping it for
        // passing the result back below.
        Intent cropping = shadowOf(screen).peekNextStartedActivity();
        ActivityController<?> crop = follow(rename);
        // This view path reaches the crop screen's first bar. Its second child is tapped, and the
        // crop screen sets a result from that tap.
        ViewGroup bar = (ViewGroup) ((ViewGroup) crop.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        // The crop result is delivered back by hand, since Robolectric does not return it to the
        // caller by itself.
        shadowOf(screen).receiveResult(cropping, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        back(crop, rename);

        fill(list, "Bedroom lamp", "Lamp", "lights on", "", "lights off", "dark");
        screen.findViewById(R.id.text_submit).performClick();
        // "Saved" comes only after the server and the device have both accepted the new name.
        waitForToast("Saved");
        assertTrue(screen.isFinishing());
        // The new name is checked in each place it lives: the server, the device and the local
        // database.
        assertEquals("Bedroom lamp", serverDevice().getString("name"));
        assertEquals("Bedroom lamp", device.name());
        WifiBean stored = Realm.getDefaultInstance().where(WifiBean.class).equalTo("mac", MAC).findFirst();
        assertEquals("Bedroom lamp", stored.realmGet$name());
        SwitchModel model = stored.realmGet$models().get(0);
        // The empty second on-keyword is not checked; only the four filled values are.
        assertEquals("Lamp|lights on|lights off|dark", model.realmGet$switchName() + "|"
                + model.realmGet$custom_on1() + "|" + model.realmGet$custom_off1() + "|" + model.realmGet$custom_off2());
        Bitmap avatar = BitmapFactory.decodeStream(new FileInputStream(stored.realmGet$headPortrait()));
        // 120 by 90 cropped to a 90 by 90 square.
        assertEquals(90, avatar.getWidth());
        assertEquals(90, avatar.getHeight());

        // shown when the screen opens again
        list = open(WifiModifyNameActivity.class, new Intent().putExtra("deviceMac", MAC)).get().findViewById(R.id.list_switch);
        // The reopened screen reads the saved names and keywords back from storage.
        assertEquals("Bedroom lamp", text(list.getAdapter().getView(0, null, list), R.id.edit_deviceName));
        assertEquals("lights off", text(list.getAdapter().getView(1, null, list), R.id.edit_switch1_off_key1));
    }

    @Test
    public void renameRefusals() throws Exception {
        Activity screen = open(WifiModifyNameActivity.class, new Intent().putExtra("deviceMac", MAC)).get();
        ListView list = screen.findViewById(R.id.list_switch);
        // Each row holds the expected toast and then the six field texts in fill order. All but
        // the last are refused before anything is sent. The last passes the checks, but with no
        // address registered the server refuses it.
        String[][] refusals = {
                {"Names must not be empty", "", "Lamp", "", "", "", ""},
                {"Names must not contain digits", "Desk 2", "Lamp", "", "", "", ""},
                {"Names must not contain digits", "Desk", "Lamp2", "", "", "", ""},
                {"Keywords must not contain digits", "Desk", "Lamp", "", "on2", "", ""},
                {"Keywords must differ from each other and from the names", "Desk", "Lamp", "Desk", "", "", ""},
                {"Keywords must differ from each other and from the names", "Desk", "Lamp", "go", "", "", "go"},
                // not registered at an address: the server refuses the name
                {"Session expired, please try again", "Desk", "Lamp", "go", "", "", "stop"}};
        for (String[] refusal : refusals) {
            // copyOfRange(1, 7) drops the toast text and keeps the six field values.
            fill(list, Arrays.copyOfRange(refusal, 1, 7));
            screen.findViewById(R.id.text_submit).performClick();
            waitForToast(refusal[0]);
        }
        // No refusal reached the device, and the screen stays open for another try.
        assertEquals("Desk lamp", device.name());
        assertFalse(screen.isFinishing());
    }
}
