/*
 * A Wi-Fi bind is run from the main screen's Wi-Fi tab. Three simulated LAN devices are added, and
 * one of them, Known, is registered on the server first. The bind list must show only the other
 * two: Bare, which has no firmware version, leads to WifiSetDeviceActivity with otaType 2, and
 * Lamp is stored, registered at address 1 through the address screen, and opened in
 * WifiControlActivity. The test then forwards the registration result to the main screen, waits
 * for the server id, and renames the device.
 */
package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.ble.scan.WifiListFragment;
import com.dallarex.ahome.database.WifiBeanDao;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sim.wifi.WifiDevice;

/**
 * Binding a discovered device from the Wi-Fi tab stores it, registers it at an address and opens
 * it; the list then loads the server's id, so the device can be renamed. No firmware goes to the update.
 */
public class WifiBindTest extends WifiJobs {

    @Test
    public void bind() throws Exception {
        host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Lamp", "1.0.0"));
        host.lan.add(new WifiDevice("D0B1C2D3E4F5", "PC086_B", "Bare", null));
        host.lan.add(new WifiDevice("E0B1C2D3E4F5", "PC086_B", "Known", "1.0.0"));
        api("address/add", "name=Home&province_code=110000&city_code=110100&district_code=110101");
        api("gateway/add", "address_id=1&type_id=0&device_mac=E0B1C2D3E4F5&device_name=Known");
        app.wifiFirst = true;
        FragmentActivity main = Robolectric.buildActivity(DeviceSaveActivity.class).setup().get();
        await(() -> app.wifiBeans.containsKey("E0B1C2D3E4F5"));
        main.getSupportFragmentManager().findFragmentByTag(WifiListFragment.class.getName()).getView()
                .findViewById(R.id.text_bind).performClick();
        // Peeked, not removed, so Host.follow can still open it, and the same intent is kept for
        // receiveResult later.
        Intent binding = shadowOf(main).peekNextStartedActivity();

        Activity activity = Host.follow(main);
        ListView found = activity.findViewById(R.id.list_bind);
        // The wait ends when two rows show; the extra sleep and idle confirm that Known never
        // arrives as a third.
        await(() -> found.getAdapter().getCount() == 2);
        Thread.sleep(500);
        Host.idle(100);
        assertEquals(2, found.getAdapter().getCount());
        click(found, "Bare");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiSetDeviceActivity.class.getName(), update.getComponent().getClassName());
        // The dialog's positive button sends Bare to WifiSetDeviceActivity with otaType 2.
        assertEquals(2, update.getIntExtra("otaType", 0));

        Thread.sleep(410);
        click(found, "Lamp");
        // Lamp is in Realm as soon as it is clicked, before any address is picked.
        assertNotNull(new WifiBeanDao(Realm.getDefaultInstance()).findWifiBean("A0B1C2D3E4F5"));
        Activity addresses = Host.follow(activity);
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        await(addresses::isFinishing);
        // Index 1, because Known was registered first and holds index 0.
        JSONObject device = api("gateway/get_user_gateway_list", "").getJSONArray("data").getJSONObject(1);
        assertEquals("A0B1C2D3E4F5", device.getString("mac"));
        assertEquals("Lamp", device.getString("name"));
        assertEquals("1", device.getString("address_id"));
        assertEquals(WifiControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the registration's result reaches the list past the bind screen, as the system forwards it
        shadowOf(main).receiveResult(binding, shadowOf(addresses).getResultCode(), null);
        // The id is only set after that result, once the list reloads from the server.
        await(() -> app.wifiBeans.get("A0B1C2D3E4F5").id != null);
        Activity rename = Robolectric.buildActivity(WifiModifyNameActivity.class,
                new Intent().putExtra("deviceMac", "A0B1C2D3E4F5")).setup().get();
        WifiDeviceScreensTest.fill(rename.findViewById(R.id.list_switch), "Bedroom lamp", "Lamp", "", "", "", "");
        rename.findViewById(R.id.text_submit).performClick();
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The rename reaches the server: the same list entry now has the new name.
        assertEquals("Bedroom lamp", api("gateway/get_user_gateway_list", "").getJSONArray("data").getJSONObject(1).getString("name"));
    }

    /**
     * Builds each row fresh (no convertView) to read its item_name, and clicks the first row that
     * matches. Throws AssertionError if none match.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) item.findViewById(R.id.item_name)).getText().toString())) {
                list.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
