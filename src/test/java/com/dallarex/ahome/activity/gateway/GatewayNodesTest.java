/*
 * Drives the gateway screens under Robolectric against a simulated gateway that Host puts on a
 * simulated LAN. setUp stores the gateway's bean with a placeholder ip and lets the socket
 * service's discovery fill in the real address, so every test starts from a gateway that has
 * already been found. Each test opens GatewayListActivity with the gateway's mac, then walks the
 * node list, the add-node scan and bind, the node control screen or the node's timers. Host.pass
 * advances time so the simulated gateway's replies arrive before anything is asserted. The
 * assertions check both the UI and the simulated gateway's own node state, and tearDown closes the
 * host so the next test starts fresh.
 */
package com.dallarex.ahome.activity.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.swdevice.wifi.WifiBean;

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

import sim.ble.SimulatedSwitch;
import sim.wifi.Gateway;

/** A gateway's BLE nodes, from GatewayListActivity on, with the simulated gateway answering. */
@RunWith(RobolectricTestRunner.class)
public class GatewayNodesTest {
    /**
     * Key for app.wifiBeans and value of the "gatewayMac" extra; it must match the mac the
     * simulated Gateway is built with, or the list screen finds no gateway.
     */
    private static final String GW = "A4C138001206";
    private Host host;
    private Gateway gateway;
    /**
     * Kept so tests can read switch state and timers straight from the simulated node instead of
     * trusting the UI.
     */
    private Gateway.Node hall;
    private MyApplication app;
    /**
     * Set by addNodeWithPassword so the tests that call it can check whether the add screen
     * finished.
     */
    private Activity add;

    /** The gateway as WifiListFragment leaves it: stored, found by discovery, the service running. */
    @Before
    public void setUp() throws Exception {
        host = Host.start();
        gateway = host.lan.add(new Gateway(GW, "Gateway", "1.0.0"));
        // Nodes keep insertion order: Hall is row 0 and online, Porch is row 1; the list test
        // depends on this order.
        hall = gateway.addNode(new Gateway.Node("C8FD19000A01", "PC069_V1.0", "V1.0", "Hall", 2));
        // Marking Porch offline is what makes its row read "Offline" and refuse a tap.
        gateway.addNode(new Gateway.Node("C8FD19000A02", "PC085_A_V1.0.0", "V1.0", "Porch", 1)).online = false;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        WifiBean bean = new WifiBean();
        bean.realmSet$mac(GW);
        // A placeholder address; the assertion below only passes if discovery overwrote it with
        // the simulated LAN's ".10" host, proving the service found the gateway.
        bean.ip = "0.0.0.0";
        app.wifiBeans.put(GW, bean);
        host.wifiService.searchDevices();
        // Discovery answers asynchronously, so time must pass before the bean's ip changes.
        Host.pass(600);
        assertEquals(host.lan.prefix + ".10", bean.ip);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The gateway's screen with the extra WifiListFragment passes. */
    private ActivityController<GatewayListActivity> openList() throws InterruptedException {
        // setup() runs the activity through create, start and resume.
        ActivityController<GatewayListActivity> list = Robolectric.buildActivity(GatewayListActivity.class,
                new Intent(app, GatewayListActivity.class).putExtra("gatewayMac", GW)).setup();
        // Lets the gateway answer the node-list request before rows are read.
        Host.pass(600);
        return list;
    }

    private static View row(Activity activity, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // helper only works for visible positions.
        return ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler and any work it posts run before the caller
        // continues.
        Host.idle(10);
    }

    @Test
    public void listShowsNodesAndDeletesOne() throws Exception {
        Activity list = openList().get();
        RecyclerView nodes = list.findViewById(R.id.recyclerView);
        assertEquals(2, nodes.getAdapter().getItemCount());
        assertEquals("Hall", text(row(list, R.id.recyclerView, 0), R.id.text_device_name));
        assertEquals("Online", text(row(list, R.id.recyclerView, 0), R.id.text_connect_state));
        assertEquals("Offline", text(row(list, R.id.recyclerView, 1), R.id.text_connect_state));
        // A tap on an offline node must show the network toast and start no activity.
        row(list, R.id.recyclerView, 1).performClick();
        assertEquals(list.getString(R.string.toast_error_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // A long-click opens the delete confirmation; only after the gateway answers is the node
        // gone and the list down to one row.
        row(list, R.id.recyclerView, 1).performLongClick();
        confirm();
        Host.pass(600);
        assertNull(gateway.node("C8FD19000A02"));
        assertEquals(1, nodes.getAdapter().getItemCount());
    }

    /**
     * From the list's add button: the scan lists the simulated switch (not the one already on the
     * gateway), a tap links it, the password goes in.
     */
    private ActivityController<GatewayListActivity> addNodeWithPassword(String password) throws Exception {
        // Two switches are in radio range, but Attic is also added to the gateway, so the scan
        // must hide it and list only Stairs.
        new SimulatedSwitch("C8:FD:19:00:12:FF", "Stairs", 1, "654321", "v2", false).setInRange(true);
        new SimulatedSwitch("C8:FD:19:01:12:FF", "Attic", 1, "654321", "v2", false).setInRange(true);
        gateway.addNode(new Gateway.Node("C8FD190112FF", "PC069_V1.0", "v2", "Attic", 1));
        gateway.inRange(new Gateway.Node("C8FD190012FF", "PC069_V1.0", "v2", "Stairs", 1));
        ActivityController<GatewayListActivity> list = openList();
        list.get().findViewById(R.id.btn_add_node_device).performClick();
        // Paused as the system would when the add screen starts; the caller resumes it later to
        // see the reload.
        list.pause();
        add = Host.follow(list.get());
        // Gives the scan time to report the in-range switch.
        Host.pass(1500);
        ListView found = add.findViewById(R.id.list_bind);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Waits for the password dialog that the tap opens.
        Host.pass(1000);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editName)).setText(password);
        confirm();
        // The bind and the gateway's answer take this long before its result is shown.
        Host.pass(1500);
        return list;
    }

    @Test
    public void addNodeFindsBindsAndAddsIt() throws Exception {
        // Uses the same password the Stairs switch was built with, so the bind succeeds.
        ActivityController<GatewayListActivity> list = addNodeWithPassword("654321");
        assertNotNull(gateway.node("C8FD190012FF"));
        assertEquals("Device added to the gateway", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.R.id.message));
        confirm();
        // Confirming the success dialog closes the add screen.
        assertTrue(add.isFinishing());

        // Resuming the list reloads it from the gateway: Hall, Porch, Attic and the new Stairs
        // make 4 rows.
        list.resume();
        Host.pass(600);
        assertEquals(4, ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void addNodeWithWrongPasswordIsRefused() throws Exception {
        addNodeWithPassword("111111");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(gateway.node("C8FD190012FF"));
        // After a refusal the add screen stays open so another password can be tried.
        assertFalse(add.isFinishing());
    }

    /** A code that once passed any device goes to the device's own check, which refuses it. */
    @Test
    public void addNodeWithFormerMasterCodeIsRefused() throws Exception {
        // The switch itself checks the code and refuses it, so nothing reaches the gateway.
        addNodeWithPassword("112358");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(gateway.node("C8FD190012FF"));
    }

    /** Leaving the node's screen lets go of the service that it bound. */
    @Test
    public void nodeControlUnbindsWhenLeft() throws Exception {
        Activity list = openList().get();
        // Counted first so the check does not depend on how many connections the list screen
        // already holds.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        row(list, R.id.recyclerView, 0).performClick();
        // Built from the started intent rather than followed, so the test keeps the controller and
        // can drive the lifecycle.
        ActivityController<GatewayNodeControlActivity> control = Robolectric.buildActivity(
                GatewayNodeControlActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Host.pass(600);
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
        // Tearing the screen down must release exactly the one connection it made.
        control.pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void controlSwitchesNodeThroughGateway() throws Exception {
        Activity list = openList().get();
        row(list, R.id.recyclerView, 0).performClick();
        Activity control = Host.follow(list);
        Host.pass(600);
        assertEquals("Hall", text(control.getWindow().getDecorView(), R.id.activity_title));
        assertEquals(2, ((RecyclerView) control.findViewById(R.id.recyclerView_light)).getAdapter().getItemCount());
        assertEquals("Switch one", text(row(control, R.id.recyclerView_light, 0), R.id.txt_switch));

        // Tapping row 1 must turn on Hall's switch 2 on the gateway and change that row's icon.
        row(control, R.id.recyclerView_light, 1).performClick();
        Host.pass(600);
        assertTrue(hall.isOn(2));
        assertEquals(R.drawable.ic_light_on, shadowOf(((ImageView) row(control,
                R.id.recyclerView_light, 1).findViewById(R.id.img_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nodeTimersListAddAndDelete() throws Exception {
        Activity list = openList().get();
        row(list, R.id.recyclerView, 0).performClick();
        Activity control = Host.follow(list);
        Host.pass(600);
        // Opens the timer list for the first switch row.
        row(control, R.id.recyclerView_light, 0).findViewById(R.id.img_set_time).performClick();
        ActivityController<GatewayNodeTimeListActivity> times = Robolectric.buildActivity(
                GatewayNodeTimeListActivity.class, shadowOf(control).getNextStartedActivity()).setup();
        Host.pass(600);
        // The toast reports how many timers were loaded for that switch; Hall has none yet.
        assertEquals("0 timers", ShadowToast.getTextOfLatestToast());

        times.get().findViewById(R.id.img_addtime).performClick();
        // Paused before following, so resuming it later triggers a reload.
        times.pause();
        Activity set = Host.follow(times.get());
        Host.pass(300);
        ((TimePicker) set.findViewById(R.id.timePicker1)).setHour(7);
        ((TimePicker) set.findViewById(R.id.timePicker1)).setMinute(30);
        ((TimePicker) set.findViewById(R.id.timePicker2)).setHour(22);
        ((TimePicker) set.findViewById(R.id.timePicker2)).setMinute(15);
        ((CheckBox) set.findViewById(R.id.checkbox2)).setChecked(true);
        ((CheckBox) set.findViewById(R.id.checkbox1)).setChecked(true);
        ((CompoundButton) set.findViewById(R.id.switch_open)).setChecked(true);
        ((CompoundButton) set.findViewById(R.id.switch_close)).setChecked(true);
        // Submitting sends the chosen times, days and on/off actions to the gateway.
        set.findViewById(R.id.text_submit).performClick();
        Host.pass(600);
        // Checked on the simulated node, so the test fails if the UI shows a timer the gateway
        // never stored.
        assertEquals("{1:0=7:30-22:15 65 3}", hall.timers().toString());
        assertTrue(set.isFinishing());

        // Resuming reloads from the gateway, giving the one new row.
        times.resume();
        Host.pass(600);
        ListView timers = times.get().findViewById(R.id.list_view);
        assertEquals(1, timers.getAdapter().getCount());
        // The weekday text ends in a space after each day.
        assertEquals("Mon Sun ", text(timers.getChildAt(0), R.id.txt_weekday));

        // Calls the long-click listener directly with row 0, which opens the delete confirmation.
        timers.getOnItemLongClickListener().onItemLongClick(timers, timers.getChildAt(0), 0, 0);
        confirm();
        Host.pass(600);
        assertTrue(hall.timers().isEmpty());
        // The same adapter empties in place once the gateway confirms the deletion.
        assertEquals(0, timers.getAdapter().getCount());
    }
}
