/*
 * Checks the Wi-Fi tab of the main screen: it merges devices stored on the phone with those
 * registered on the server, drops stored ones the server no longer has, and marks devices online
 * when a scan finds them on the LAN. Taps open the control screen for a plug, the gateway list for
 * a hub, or a network toast for an offline device. A long-press deletes a device after a confirm
 * dialog. A second test checks that the delete dialog keeps the device that was pressed even after
 * a reload reorders the list.
 */
package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.gateway.GatewayListActivity;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.ble.scan.WifiListFragment;
import com.dallarex.ahome.database.WifiBeanDao;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sim.wifi.Gateway;
import sim.wifi.WifiDevice;

/** The Wi-Fi tab lists stored and server devices, marks those that answer, opens, warns and deletes. */
public class WifiListTest extends WifiJobs {

    @Test
    public void list() throws Exception {
        // Only the lamp and the hub are on the LAN; the fan is registered but never answers.
        host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Lamp", "1.0.0"));
        host.lan.add(new Gateway("B0B1C2D3E4F5", "Hub", "1.0.0"));
        api("address/add", "name=Home&province_code=110000&city_code=110100&district_code=110101");
        // Each string finishes the device_mac field and adds its name, so three devices are
        // registered at address 1.
        for (String device : new String[]{"A0B1C2D3E4F5&device_name=Lamp", "B0B1C2D3E4F5&device_name=Hub",
                "C0B1C2D3E4F5&device_name=Fan"}) {
            api("gateway/add", "address_id=1&type_id=0&device_mac=" + device);
        }
        // D0B1C2D3E4F5 is stored on the phone but not on the server. After the load it is expected
        // to be gone from both the list and the store.
        for (String mac : new String[]{"A0B1C2D3E4F5", "D0B1C2D3E4F5"}) { // the second is not registered
            WifiBean stored = new WifiBean(null, mac, "0.0.0.0", 0, mac.startsWith("A") ? "Lamp" : "Old", false, false, false);
            stored.realmGet$models().add(new SwitchModel());
            WifiBeanStore.saveWifiBean(stored);
            app.wifiBeans.put(mac, stored);
        }
        // wifiFirst is set so that the main screen builds the Wi-Fi list fragment.
        app.wifiFirst = true;

        FragmentActivity activity = Robolectric.buildActivity(DeviceSaveActivity.class).setup().get();
        WifiListFragment fragment = (WifiListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WifiListFragment.class.getName());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_save);
        // Three rows are expected: the lamp, hub and fan from the server, with D dropped.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertNull(new WifiBeanDao(Realm.getDefaultInstance()).findWifiBean("D0B1C2D3E4F5"));
        fragment.getView().findViewById(R.id.text_scan).performClick();
        await(() -> app.wifiBeans.get("A0B1C2D3E4F5").isConnectState && app.wifiBeans.get("B0B1C2D3E4F5").isConnectState);
        // The idle gives the list time to redraw after the state flags change.
        Host.idle(400);
        assertEquals(app.getString(R.string.wifi_state_online), state(list, "Lamp"));
        assertEquals(app.getString(R.string.wifi_state_online), state(list, "Hub"));
        assertEquals(app.getString(R.string.wifi_state_offline), state(list, "Fan"));

        row(list, "Lamp").performClick();
        // getNextStartedActivity takes the intent, so later checks see only what the next tap
        // starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A0B1C2D3E4F5", next.getStringExtra("deviceMac"));
        // The sleeps put each tap outside the adapter's fast-click window, or the next tap would
        // be ignored.
        Thread.sleep(410);
        row(list, "Hub").performClick();
        assertEquals(GatewayListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(410);
        row(list, "Fan").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The offline fan starts nothing and only shows the network error toast.
        assertEquals(app.getString(R.string.toast_error_network), ShadowToast.getTextOfLatestToast());

        row(list, "Fan").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // Deleting removes the fan from the app map, the list and the store, and leaves the hub in
        // place.
        assertFalse(app.wifiBeans.containsKey("C0B1C2D3E4F5"));
        assertEquals(2, list.getAdapter().getItemCount());
        WifiBeanDao store = new WifiBeanDao(Realm.getDefaultInstance());
        assertNull(store.findWifiBean("C0B1C2D3E4F5"));
        assertNotNull(store.findWifiBean("B0B1C2D3E4F5"));
    }

    /** A server load that reorders the list while the delete dialog is open: the pressed device is the one deleted. */
    @Test
    public void deleteAfterReload() throws Exception {
        api("address/add", "name=Home&province_code=110000&city_code=110100&district_code=110101");
        api("gateway/add", "address_id=1&type_id=0&device_mac=A0B1C2D3E4F5&device_name=Lamp");
        api("gateway/add", "address_id=1&type_id=0&device_mac=C0B1C2D3E4F5&device_name=Fan");
        app.wifiFirst = true;
        FragmentActivity activity = Robolectric.buildActivity(DeviceSaveActivity.class).setup().get();
        WifiListFragment fragment = (WifiListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WifiListFragment.class.getName());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_save);
        await(() -> list.getAdapter().getItemCount() == 2);
        row(list, "Fan").performLongClick();
        // The dialog is kept before the reload, so its button is pressed after the list has
        // changed under it.
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        api("gateway/add", "address_id=1&type_id=0&device_mac=B0B1C2D3E4F5&device_name=Hub");
        // Adding the hub and reloading puts a third row into the list, which can move the fan to
        // another position.
        fragment.loadData();
        await(() -> list.getAdapter().getItemCount() == 3);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The fan, not whatever row now sits at its old position, is the one deleted; the hub
        // stays.
        assertFalse(app.wifiBeans.containsKey("C0B1C2D3E4F5"));
        assertNotNull(app.wifiBeans.get("B0B1C2D3E4F5"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Rows are matched by the shown name and not by position, since the order depends on the load.
     * An AssertionError is thrown when no row matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View child = row(list, i);
            if (name.equals(((TextView) child.findViewById(R.id.txt_item_device_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String state(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.txt_item_state)).getText().toString();
    }
}
