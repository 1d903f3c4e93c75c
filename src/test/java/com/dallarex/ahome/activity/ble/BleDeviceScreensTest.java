/*
 * Drives the BLE device screens as a person does and checks both what the screens show and what a
 * SimulatedSwitch received. Each test first calls connect, which starts a Host, stores a bound
 * switch and has BluetoothLeService link to it; the @After method closes the Host. fromControl
 * opens BleControlActivity and clicks through to one screen. next builds whatever a screen started
 * from a parcelled copy of its intent, and back resumes the earlier screen once the started one
 * has finished. The switch and the servers answer on other threads, so the waits either idle the
 * main looper or, in await and Host.pass, also sleep.
 */
package com.dallarex.ahome.activity.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.ble.scan.BleDeviceListFragment;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.yalantis.ucrop.UCropActivity;
import io.realm.Realm;

import sim.ble.SimulatedSwitch;
import sim.server.ApiServer;

/**
 * The BLE device screens (schedules, rename, power, device settings), each from its screen with
 * a simulated switch answering.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceScreensTest {
    /**
     * One MAC serves the simulated switch and the stored device. It is the device's key in
     * app.devices and the "name" value that stored() queries.
     */
    private static final String MAC = "C8:FD:19:00:11:22";

    private Host host;
    private BluetoothLeService service;
    private SimulatedSwitch sim;
    private DeviceInfo device;
    /**
     * The manifest's application. Its devices map is what the screens look the device up in.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * A bound switch (stored as BleBindActivity stores it, loaded as SplashActivity loads it) that
     * BluetoothLeService connects to and hands shakes with, as the list screen's tap does.
     */
    private void connect(String version, int switches) throws Exception {
        host = Host.start();
        // The switch is in range before the service connects to it in reconnect().
        sim = new SimulatedSwitch(MAC, "Hall", switches, "123456", version, false).setInRange(true);
        device = Host.switchDevice(MAC, "Hall", version, switches);
        service = host.bleService;
        service.setReconnectEnabled(false);
        reconnect();
    }

    private void reconnect() {
        // Stores the device first, then sets the in-memory flags and puts it into app.devices.
        // deviceSettings calls this again to bring the device back after an unbind removed it from
        // the map and the store.
        DeviceStore.saveDevice(device);
        device.setLocked(false);
        device.setVisible(true);
        device.connected = false;
        app.devices.put(MAC, device);
        // The switch is told this phone's address before connect, as it would be for a phone
        // already bound to it.
        sim.bindPhone(service.getPhoneAddress());
        service.connect(MAC);
        Host.idle(1000);
        // Fails if the link and handshake did not complete within one second of looper time.
        assertTrue(device.connected);
    }

    /** Runs the main looper until the condition holds, while other threads work (bounded). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Bounded at 200 rounds, each of 20 ms sleep and 100 ms looper time: up to about 4 s real
        // and 20 s looper time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Host.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's row in the BLE list of the main screen, once its avatar has loaded. */
    private View listRow() throws Exception {
        // A fresh main screen whose BLE fragment is found by its class-name tag; position 0 takes
        // the first device row.
        FragmentActivity main = Robolectric.buildActivity(DeviceSaveActivity.class).setup().get();
        Host.idle(500);
        RecyclerView devices = main.getSupportFragmentManager()
                .findFragmentByTag(BleDeviceListFragment.class.getName()).getView().findViewById(R.id.recyclerView_save);
        View row = devices.findViewHolderForAdapterPosition(0).itemView;
        ImageView avatar = row.findViewById(R.id.img_head_portrait);
        Drawable placeholder = avatar.getDrawable();
        // Stops when the drawable is no longer the placeholder, or after 100 rounds (about 5 s). A
        // row whose avatar never loaded is still returned and fails the caller's checks.
        for (int i = 0; i < 100 && avatar.getDrawable() == placeholder; i++) {
            Thread.sleep(50); // Glide decodes on its own threads
            Host.idle(50);
        }
        return row;
    }

    @After
    public void stop() {
        // host is null when connect threw before Host.start returned, so there is nothing to
        // close.
        if (host != null) host.close();
    }

    /**
     * The control screen as the list opens it, then the screen that the view with that id opens,
     * in the switch row (1-based) or, for row 0, on the screen itself.
     */
    private static ActivityController<? extends Activity> fromControl(int row, int id) throws Exception {
        // The "deviceMac" extra tells the control screen which entry of app.devices to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleControlActivity.class)
                .putExtra("deviceMac", MAC);
        ActivityController<BleControlActivity> control = Robolectric.buildActivity(BleControlActivity.class, intent).setup();
        Host.idle(500);
        View screen = control.get().getWindow().getDecorView();
        if (row > 0) {
            RecyclerView switches = screen.findViewById(R.id.recyclerView_light);
            // RecyclerView positions count from 0, so row 2 is position 1, the second switch.
            screen = switches.findViewHolderForAdapterPosition(row - 1).itemView;
        }
        // performClick runs the listener even on a hidden view, so visibility is checked to be
        // sure a person could reach it.
        assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        screen.findViewById(id).performClick();
        return next(control);
    }

    /**
     * The screen that one started, as the system starts it: the intent goes out as a copy, then
     * the first screen pauses.
     */
    private static ActivityController<? extends Activity> next(ActivityController<?> from) throws Exception {
        // Parcelling copies the intent, so the new screen gets only what survives parcelling and
        // shares no objects with the sender.
        Parcel parcel = Parcel.obtain();
        shadowOf(from.get()).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        // The sender pauses before the new screen is created, in the order the system uses.
        from.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Host.idle(500);
        return controller;
    }

    private static void back(ActivityController<?> to, Activity from) {
        // The started screen must have called finish. Resuming the earlier screen lets its
        // onResume refresh what it shows.
        assertTrue(from.isFinishing());
        // the finished screen leaves
        to.resume();
        Host.idle(1000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog; the cast fails if it is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void setTime(Activity screen, int picker, int hour, int minute) {
        TimePicker timePicker = screen.findViewById(picker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    @Test
    public void schedules() throws Exception {
        connect("", 2);
        // Opens the schedules of the second switch of a two-switch device.
        ActivityController<? extends Activity> list = fromControl(2, R.id.img_set_time);
        ListView rows = list.get().findViewById(R.id.list_view);
        assertEquals(0, rows.getCount());
        assertEquals("0 timers", ShadowToast.getTextOfLatestToast());

        // add: on 06:30, off 22:15, Monday and Sunday
        list.get().findViewById(R.id.img_addtime).performClick();
        Activity edit = next(list).get();
        setTime(edit, R.id.timePicker1, 6, 30);
        setTime(edit, R.id.timePicker2, 22, 15);
        // These clicks switch the on-time and the off-time on; clicking again switches one off, as
        // the edit below does.
        edit.findViewById(R.id.switch_open).performClick();
        edit.findViewById(R.id.switch_close).performClick();
        ((CheckBox) edit.findViewById(R.id.checkbox2)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.checkbox1)).setChecked(true);
        edit.findViewById(R.id.text_submit).performClick();
        Host.idle(500);
        back(list, edit);
        // The last entry traces the times in use: 3 with both times on, 2 once the on-time is off
        // (below), and 1 for an on-time alone (scheduleSlotsAndRefusals). The day entry is 0x41
        // with both boxes ticked and 0x01 once checkbox1 is cleared, shown as "Mon ".
        assertArrayEquals(new int[]{0, 6, 30, 22, 15, 0x41, 3}, sim.getSchedules(2).get(0));
        assertEquals(1, rows.getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // Times are shown with a space after the colon.
        assertEquals("06: 30", text(row, R.id.open_time));
        assertEquals("22: 15", text(row, R.id.close_time));
        assertEquals("Mon Sun ", text(row, R.id.txt_weekday));

        // edit: the editor shows it; off only at 23:05 on Monday
        shadowOf(rows).performItemClick(0);
        edit = next(list).get();
        assertEquals(22, ((TimePicker) edit.findViewById(R.id.timePicker2)).getHour());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox1)).isChecked());
        setTime(edit, R.id.timePicker2, 23, 5);
        edit.findViewById(R.id.switch_open).performClick();
        ((CheckBox) edit.findViewById(R.id.checkbox1)).setChecked(false);
        edit.findViewById(R.id.text_submit).performClick();
        Host.idle(500);
        back(list, edit);
        assertArrayEquals(new int[]{0, 6, 30, 23, 5, 0x01, 2}, sim.getSchedules(2).get(0));
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.layout_open).getVisibility());
        assertEquals("23: 05", text(row, R.id.close_time));
        assertEquals("Mon ", text(row, R.id.txt_weekday));

        // delete by long-press
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        // Confirms the delete dialog that the long-press opened.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        assertEquals(0, rows.getCount());
        assertTrue(sim.getSchedules(2).isEmpty());
        // A pause and resume must not bring the deleted schedule back.
        list.pause().resume();
        Host.idle(1000);
        assertEquals(0, rows.getCount());
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Picks an image in the gallery and crops it in uCrop, as the person does. */
    private static void pickAvatar(Activity screen, Bitmap picked) throws Exception {
        // img_switch opens a chooser whose second item (index 1) starts the gallery pick. The
        // picked image is written to the cache as a JPEG and returned as the gallery's result,
        // which starts uCrop. The crop is then confirmed through the second child of its toolbar,
        // and uCrop's result is handed back to the screen.
        screen.findViewById(R.id.img_switch).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        File file = new File(screen.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // getNextStartedActivityForResult takes starts in order: the gallery first, then the crop,
        // which the gallery's result started.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ViewGroup bar = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rename() throws Exception {
        connect("", 2);
        Activity screen = fromControl(0, R.id.btn_modify_device_name).get();
        ListView list = screen.findViewById(R.id.list_switch);
        // The list has header views, so the wrapped adapter is used to get rows by switch index.
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
        assertEquals("Hall", text(screen.getWindow().getDecorView(), R.id.edit_deviceName));
        assertEquals("Switch one", text(first, R.id.edit_switch1));

        // a keyword used twice is refused
        type(screen.getWindow().getDecorView(), R.id.edit_deviceName, "Living room ceiling");
        type(first, R.id.edit_switch1, "Ceiling");
        type(first, R.id.edit_switch1_on_key1, "lights on");
        type(second, R.id.edit_switch1_off_key2, "lights on");
        screen.findViewById(R.id.text_submit).performClick();
        // The same keyword on two switches is refused. After 600 ms the switch still has its old
        // name, so nothing was sent.
        assertEquals("Keywords must differ from each other and from the names", ShadowToast.getTextOfLatestToast());
        Host.idle(600);
        assertEquals("Hall", sim.getName());

        // a two-packet name, switch names, keywords and an avatar
        type(second, R.id.edit_switch1_off_key2, "desk off");
        type(second, R.id.edit_switch1, "Desk");
        Bitmap picked = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 40, 40));
        pickAvatar(screen, picked);
        screen.findViewById(R.id.text_submit).performClick();
        // The toast shows at once on submit, before the looper sends anything.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Host.idle(600);
        assertTrue(screen.isFinishing());
        assertEquals("Living room ceiling", sim.getName());
        Realm realm = Realm.getDefaultInstance();
        // The stored row is found by MAC in the "name" column, and its address holds the new shown
        // name.
        DeviceInfo stored = realm.where(DeviceInfo.class).equalTo("name", MAC).findFirst();
        assertEquals("Living room ceiling", stored.getAddress());
        Bitmap avatar = BitmapFactory.decodeStream(new FileInputStream(stored.getRemark()));
        // The 800×600 pick comes back from the crop as a 500×500 file at the path held in the
        // remark.
        assertEquals(500, avatar.getWidth());
        assertEquals(500, avatar.getHeight());
        assertEquals("Ceiling", stored.getSwitches().get(0).realmGet$switchName());
        assertEquals("lights on", stored.getSwitches().get(0).realmGet$custom_on1());
        assertEquals("Desk", stored.getSwitches().get(1).realmGet$switchName());
        assertEquals("desk off", stored.getSwitches().get(1).realmGet$custom_off2());
        realm.close();

        // a one-packet name
        screen = fromControl(0, R.id.btn_modify_device_name).get();
        type(screen.getWindow().getDecorView(), R.id.edit_deviceName, "Hallway");
        screen.findViewById(R.id.text_submit).performClick();
        Host.idle(600);
        assertEquals("Hallway", sim.getName());
        // A new main screen must show the new name and the red avatar in its first row.
        View row = listRow();
        assertEquals("Hallway", text(row, R.id.txt_item_device_name));
        Drawable shown = ((ImageView) row.findViewById(R.id.img_head_portrait)).getDrawable();
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A tolerance of 8 allows for the colour shifts of JPEG compression.
        assertEquals(200, Color.red(pixel), 8);
        assertEquals(40, Color.green(pixel), 8);
    }

    @Test
    public void power() throws Exception {
        connect("", 1);
        // The screen shows these values as "300.0W", a dial angle of 33.75 and "12.34kW·h".
        sim.setPower(300, 1234);
        Activity screen = fromControl(0, R.id.btn_power).get();
        Host.idle(1000);
        View dial = screen.findViewById(R.id.power_dial_view);
        assertEquals("300.0W", ReflectionHelpers.getField(dial, "valueText"));
        assertEquals(33.75f, (float) ReflectionHelpers.getField(dial, "currentAngle"), 0.01f);
        assertEquals("12.34kW·h", text(screen.getWindow().getDecorView(), R.id.text_power_count));

        screen.findViewById(R.id.btn_cleared).performClick();
        Host.idle(500);
        // Clearing resets the switch's energy count, and the screen then shows 0.0.
        assertEquals(0, sim.getEnergy());
        assertEquals("0.0kW·h", text(screen.getWindow().getDecorView(), R.id.text_power_count));
    }

    private static int shownResource(View view) {
        // Names the drawable resource the background was loaded from, which tells which switch
        // image is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Types into the password dialog and confirms. */
    private static void password(Activity screen, String password) {
        screen.findViewById(R.id.text_modify_pass).performClick();
        AlertDialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.editName)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    /** Firmware update: confirmed, then run until the toast that ends it. */
    private static void update(Activity screen, String toast) throws InterruptedException {
        // Reset first, so an earlier toast with the same text cannot satisfy the wait at once.
        ShadowToast.reset();
        confirm(screen, R.id.text_check_version);
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm(Activity screen, int id) {
        screen.findViewById(id).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    /**
     * Opens and closes its own Realm instance, so the check sees the store as saved by the
     * screens.
     */
    private boolean stored() {
        Realm realm = Realm.getDefaultInstance();
        boolean stored = realm.where(DeviceInfo.class).equalTo("name", MAC).findFirst() != null;
        realm.close();
        return stored;
    }

    @Test
    public void deviceSettings() throws Exception {
        connect("", 2);
        Activity screen = fromControl(0, R.id.btn_unbind_device).get();
        View timing = screen.findViewById(R.id.img_btn_time), connectedTime = screen.findViewById(R.id.img_btn_time2);
        assertEquals(R.drawable.ic_switch_false, shownResource(timing));
        // The second option cannot be clicked until the first is on.
        assertTrue(!connectedTime.isClickable());

        // the two option switches
        timing.performClick();
        Host.idle(500);
        assertTrue(sim.isTimingOn());
        assertEquals(R.drawable.ic_switch_true, shownResource(timing));
        assertTrue(connectedTime.isClickable());
        connectedTime.performClick();
        Host.idle(500);
        assertTrue(sim.isConnectedTimeOn());
        assertEquals(R.drawable.ic_switch_true, shownResource(connectedTime));

        // change password: 6 characters or refused
        password(screen, "12345");
        assertEquals("The password must have 6 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", sim.getPassword());
        password(screen, "654321");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", sim.getPassword());

        // firmware update from the server, in chunks until the device acknowledges the end
        update(screen, "Update complete");
        // A device of version "" receives Update2.bin, while version "V2" receives Update1.bin
        // (versionedSettingsAndFirmware).
        assertArrayEquals(ApiServer.FIRMWARE.get("/SmartSwitchBin/Update2.bin"), sim.getFirmware());

        // clear all bindings, then (bound again) unbind this phone: the device goes from here
        sim.bindPhone("112233445566");
        confirm(screen, R.id.text_clear_bind);
        assertTrue(sim.getBoundPhones().isEmpty());
        assertEquals("Device unbound", ShadowToast.getTextOfLatestToast());
        assertTrue(!app.devices.containsKey(MAC) && !stored());
        reconnect();
        sim.bindPhone("112233445566");
        confirm(screen, R.id.text_unbind_device);
        assertEquals(Collections.singleton("112233445566"), sim.getBoundPhones());
        assertTrue(!app.devices.containsKey(MAC) && !stored());
        // opened again for the device now gone, the screen just closes
        Activity gone = Robolectric.buildActivity(BleSetDeviceActivity.class,
                new Intent(app, BleSetDeviceActivity.class).putExtra("deviceMac", MAC)).setup().get();
        Host.idle(500);
        assertTrue(gone.isFinishing());

        // the switch closed this phone's link: the bind screen finds it again and binds it
        Activity bind = Robolectric.buildActivity(BleBindActivity.class).setup().get();
        Host.idle(1000);
        ListView found = bind.findViewById(R.id.list_bind);
        assertEquals(1, found.getCount());
        shadowOf(found).performItemClick(0);
        Host.idle(500);
        ((TextView) dialog().findViewById(R.id.editName)).setText("654321");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        // The switch stores the phone's address without colons.
        assertTrue(sim.getBoundPhones().contains(service.getPhoneAddress().replace(":", "")));
        assertTrue(app.devices.containsKey(MAC) && stored());
    }

    @Test
    public void scheduleSlotsAndRefusals() throws Exception {
        connect("", 1);
        // Slots 0 to 9 are filled directly through the service, except slot 3, each with a last
        // argument of 3. The list therefore opens with 9 rows.
        for (int slot = 0; slot < 10; slot++) {
            if (slot != 3) {
                service.writeData(CommandBuilder.buildScheduleCommand("", 1, slot, 7, 0, 8, 0, (byte) 1, 3), MAC);
            }
        }
        ActivityController<? extends Activity> list = fromControl(1, R.id.img_set_time);
        ListView rows = list.get().findViewById(R.id.list_view);
        assertEquals(9, rows.getCount());
        list.get().findViewById(R.id.img_addtime).performClick();
        Activity edit = next(list).get();
        // neither an on nor an off time: refused
        edit.findViewById(R.id.text_submit).performClick();
        assertEquals("Turn on the on-time or the off-time", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        // a new schedule takes the lowest free slot
        edit.findViewById(R.id.switch_close).performClick();
        edit.findViewById(R.id.text_submit).performClick();
        Host.idle(500);
        back(list, edit);
        assertEquals(10, sim.getSchedules(1).size());
        assertEquals(2, sim.getSchedules(1).get(3)[6]);
        assertEquals(10, rows.getCount());
        // no eleventh
        list.get().findViewById(R.id.img_addtime).performClick();
        assertEquals("At most 10 timers can be added", ShadowToast.getTextOfLatestToast());
        // With 10 schedules the add is refused before any editor starts.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        // one deleted: a new one takes its slot, and slot 0 keeps its own
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 5, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        list.get().findViewById(R.id.img_addtime).performClick();
        edit = next(list).get();
        edit.findViewById(R.id.switch_open).performClick();
        edit.findViewById(R.id.text_submit).performClick();
        Host.idle(500);
        back(list, edit);
        assertEquals(3, sim.getSchedules(1).get(0)[6]);
        assertArrayEquals(new int[]{5, 1}, new int[]{sim.getSchedules(1).get(5)[0], sim.getSchedules(1).get(5)[6]});
    }

    @Test
    public void renameRefusals() throws Exception {
        connect("", 1);
        // A second device in app.devices owns the keyword "porch on". Keywords are checked against
        // every device in the map, so reusing it is refused.
        DeviceInfo other = DeviceProtocol.createSwitchDevice("Porch", "C8:FD:19:00:11:33");
        SwitchModel porch = new SwitchModel();
        porch.realmSet$custom_on1("porch on");
        other.getSwitches().add(porch);
        app.devices.put(other.getName(), other);
        Activity screen = fromControl(0, R.id.btn_modify_device_name).get();
        ListView list = screen.findViewById(R.id.list_switch);
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // Each entry holds the device name, the switch name, the on keyword and the expected
        // toast. A lone space counts as empty, and digits are refused in names and keywords.
        String[][] refusals = {
                {"", "Lamp", "", "Names must not be empty"},
                {"Hall", " ", "", "Names must not be empty"},
                {"Hall 2", "Lamp", "", "Names must not contain digits"},
                {"Hall", "Lamp 1", "", "Names must not contain digits"},
                {"Hall", "Lamp", "on 1", "Keywords must not contain digits"},
                {"Hall", "Lamp", "porch on", "Keywords must differ from each other and from the names"}};
        for (String[] refusal : refusals) {
            type(screen.getWindow().getDecorView(), R.id.edit_deviceName, refusal[0]);
            type(row, R.id.edit_switch1, refusal[1]);
            type(row, R.id.edit_switch1_on_key1, refusal[2]);
            screen.findViewById(R.id.text_submit).performClick();
            assertEquals(refusal[3], ShadowToast.getTextOfLatestToast());
        }
        Host.idle(600);
        // After every refusal the screen stays open and the switch keeps its name.
        assertTrue(!screen.isFinishing());
        assertEquals("Hall", sim.getName());
    }

    @Test
    public void versionedSettingsAndFirmware() throws Exception {
        connect("V2", 1);
        Activity screen = fromControl(0, R.id.btn_unbind_device).get();
        View timing = screen.findViewById(R.id.img_btn_time), connectedTime = screen.findViewById(R.id.img_btn_time2);
        timing.performClick();
        Host.idle(500);
        connectedTime.performClick();
        Host.idle(500);
        assertTrue(sim.isTimingOn() && sim.isConnectedTimeOn());
        assertEquals(R.drawable.ic_switch_true, shownResource(timing));
        assertEquals(R.drawable.ic_switch_true, shownResource(connectedTime));

        update(screen, "Update complete");
        assertArrayEquals(ApiServer.FIRMWARE.get("/SmartSwitchBin/Update1.bin"), sim.getFirmware());
        // the device has it now
        update(screen, "The firmware is up to date");
        // the server lacks it
        ApiServer.FIRMWARE.remove("/SmartSwitchBin/Update1.bin");
        update(screen, "Download failed");
    }

    /**
     * A firmware server that sends 16 KB at 1 KB every 100 ms, with its length or, chunked,
     * without; the app's server setting points at it.
     */
    private HttpServer slowFirmware(AtomicBoolean chunked) throws IOException {
        // A random loopback address of the form 127.0.x.80, listening on port 80. The app's
        // "server_host" setting is pointed at it below.
        String ip = "127.0." + new Random().nextInt(256) + ".80";
        HttpServer files = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length;
            // otherwise the length is exactly 16 KB.
            exchange.sendResponseHeaders(200, chunked.get() ? 0 : 16 * 1024);
            byte[] kilobyte = new byte[1024];
            Arrays.fill(kilobyte, (byte) 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sixteen 1 KB writes with 100 ms pauses take about 1.6 s for the whole file.
                for (int i = 0; i < 16; i++) {
                    out.write(kilobyte);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // the app stopped reading
            }
        });
        files.start();
        PrefsUtils.putValue(app, "server_host", ip);
        return files;
    }

    /** Updates that don't go through: not confirmed, no length, cancelled, or the screen left. */
    @Test
    public void firmwareUpdatesThatStop() throws Exception {
        connect("", 1);
        AtomicBoolean chunked = new AtomicBoolean(true);
        HttpServer files = slowFirmware(chunked);
        ActivityController<? extends Activity> settings = fromControl(0, R.id.btn_unbind_device);
        Activity screen = settings.get();
        // not confirmed: switch one turned on at the device starts nothing
        screen.findViewById(R.id.text_check_version).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        sim.press(1);
        Host.idle(1500);

        // The chunked reply has no length, so the update ends in "Download failed".
        update(screen, "Download failed");

        // cancelled while downloading: no update follows
        chunked.set(false);
        confirm(screen, R.id.text_check_version);
        Dialog download = ShadowDialog.getLatestDialog();
        download.cancel();
        // Four seconds of real and looper time outlast the 1.6 s download. No newer dialog appears
        // and no firmware reaches the switch.
        Host.pass(4000);
        assertEquals(download, ShadowDialog.getLatestDialog());
        assertEquals(0, sim.getFirmware().length);

        // left while downloading: the screen does not wait for the rest
        confirm(screen, R.id.text_check_version);
        long left = System.nanoTime();
        // Tearing down must take under 0.8 s, less than the remaining download, so the screen does
        // not wait for it.
        settings.pause().stop().destroy();
        assertTrue(System.nanoTime() - left < 800_000_000L);
        // Stops the server with no delay, closing any transfer still running.
        files.stop(0);
    }
}
