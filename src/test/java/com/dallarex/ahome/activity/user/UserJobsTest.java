/*
 * Address and person screens are driven from the Settings tab against the host's server API.
 * @Before starts Host, stores isFirst as false, builds SplashActivity and polls Host.follow until
 * the next activity appears, then selects the settings item; @After closes the host. Tests seed
 * addresses directly with store(), open the list from the intent that main started, and call
 * settle() after every request so its loading dialog is gone before rows are read. rows() forces a
 * layout first, since RecyclerView creates children only when laid out.
 */
package com.dallarex.ahome.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.SplashActivity;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.iosdialog.progress.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The address and person jobs, started from the Settings tab after SplashActivity has loaded the
 * settings, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    private Host host;
    private Activity main;

    @Before
    public void openSettings() throws Exception {
        host = Host.start();
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most 20 rounds of 200 ms idle; if the splash has started nothing by then, main stays
        // null and the next line throws.
        for (int i = 0; i < 20 && main == null; i++) {
            Host.idle(200);
            main = Host.follow(splash);
        }
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        Host.idle(100);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void addressListShowsStoredAddresses() throws Exception {
        // Seeded in order, so Home gets server id 1 and Office id 2, as deleteRemovesAddress
        // relies on.
        store("Home", "1 Garden Road");
        store("Office", "8 Harbour Street");
        RecyclerView list = openList().get().findViewById(R.id.recyclerView);
        // rows() writes each row's name and detail on separate lines, joining all rows with
        // newlines.
        assertEquals("Home\n1 Garden Road\nOffice\n8 Harbour Street", rows(list));
    }

    @Test
    public void addAddressWithPickedRegion() throws Exception {
        ActivityController<AddressManagerActivity> listScreen = openList();
        listScreen.get().findViewById(R.id.btn_add_address).performClick();
        // The list is paused while the form is open; resume() later re-runs its onResume, and only
        // then is the new row expected to show.
        listScreen.pause();
        Activity edit = Host.follow(listScreen.get());
        settle();
        edit.findViewById(R.id.layout_region).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof OptionsPickerView);
        List<View> views = views(picker.getWindow().getDecorView(), new ArrayList<View>());
        // views holds the three picker columns first, then the picker's button; each column gets
        // item 1 clicked, in order.
        for (int level = 0; level < 3; level++) {
            ListView column = (ListView) views.get(level);
            column.performItemClick(null, 1, 1);   // 广东省 → 深圳市 → 南山区
        }
        // The first Button after the lists confirms the pick; the region text joins the three
        // names with two spaces.
        views.get(3).performClick();
        assertEquals("广东省  深圳市  南山区", ((TextView) edit.findViewById(R.id.text_region)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_detailed_address)).setText("9 Science Park");
        edit.findViewById(R.id.text_submit).performClick();
        settle();
        // The name is still empty, so the submit is refused with cannot_empty and the form stays
        // open.
        assertEquals(edit.getString(R.string.cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.edit_address_name)).setText("Lab");
        edit.findViewById(R.id.text_submit).performClick();
        settle();
        assertTrue(edit.isFinishing());
        listScreen.resume();
        settle();
        // One row only: the refused submit sent nothing.
        assertEquals("Lab\n9 Science Park", rows(listScreen.get().findViewById(R.id.recyclerView)));
    }

    @Test
    public void deleteRemovesAddress() throws Exception {
        store("Home", "1 Garden Road");
        store("Office", "8 Harbour Street");
        RecyclerView list = openList().get().findViewById(R.id.recyclerView);
        // Deletes the first row, Home with id 1; afterwards both the list and the server's list
        // start with Office, id 2.
        list.getChildAt(0).findViewById(R.id.text_delete).performClick();
        settle();
        assertEquals("Office\n8 Harbour Street", rows(list));
        assertTrue(host.api("address/get_list", "").contains("\"data\":[{\"id\":\"2\""));
    }

    @Test
    public void refusedDeleteKeepsRowAndShowsReason() throws Exception {
        store("Home", "1 Garden Road");
        RecyclerView list = openList().get().findViewById(R.id.recyclerView);
        // The address is deleted on the server first, so the app's own delete is refused; the
        // server's message is shown and the row kept.
        host.api("address/del", "id=1");
        list.getChildAt(0).findViewById(R.id.text_delete).performClick();
        settle();
        assertEquals("no such address", ShadowToast.getTextOfLatestToast());
        assertEquals("Home\n1 Garden Road", rows(list));
    }

    @Test
    public void editOpensFilledForm() throws Exception {
        store("Home", "1 Garden Road");
        ActivityController<AddressManagerActivity> listScreen = openList();
        ((RecyclerView) listScreen.get().findViewById(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.text_edit).performClick();
        // Read right after following, without settle(), so the form must be filled when it is
        // created.
        Activity edit = Host.follow(listScreen.get());
        assertEquals(edit.getString(R.string.edit_address), text(edit, R.id.activity_title));
        assertEquals("Home", text(edit, R.id.edit_address_name));
        assertEquals("1 Garden Road", text(edit, R.id.edit_detailed_address));
        // The codes seeded by store() come back as names separated by single spaces.
        assertEquals("广东省 广州市 天河区", text(edit, R.id.text_region));
    }

    @Test
    public void personInfoShowsServerAnswer() throws Exception {
        store("Home", "1 Garden Road");
        main.findViewById(R.id.text_person).performClick();
        Activity person = Host.follow(main);
        assertTrue(person instanceof PersonInfoActivity);
        settle();
        String shown = ((TextView) person.findViewById(R.id.text_info)).getText().toString();
        // The server's counts are checked inside the shown text: one seeded address, no devices.
        assertTrue(shown, shown.contains("addresses: 1") && shown.contains("devices: 0"));
    }

    /**
     * The intent that main started is built into a controller by the test, so callers can pause
     * and resume the list screen.
     */
    private ActivityController<AddressManagerActivity> openList() throws Exception {
        main.findViewById(R.id.text_address).performClick();
        ActivityController<AddressManagerActivity> list = Robolectric.buildActivity(
                AddressManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        return list;
    }

    /** Runs the main looper until the request's loading dialog is gone (bounded). */
    private static void settle() throws InterruptedException {
        // The first idle lets the request start and its dialog show. Then up to 250 rounds of a 20
        // ms sleep plus idle, stopping as soon as the latest dialog is not a showing
        // LoadingDialog.
        Host.idle(50);
        for (int i = 0; i < 250; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof LoadingDialog) || !dialog.isShowing()) break;
            Thread.sleep(20);
            Host.idle(50);
        }
        // One more idle runs the UI work that followed the dismissal.
        Host.idle(50);
    }

    private static String rows(RecyclerView list) {
        // measure(0, 0) passes UNSPECIFIED specs; layout gives a 1000x2000 area, and only rows
        // that fit in it become children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(i == 0 ? "" : "\n").append(text(list.getChildAt(i), R.id.text_address_name))
                    .append('\n').append(text(list.getChildAt(i), R.id.text_detailed_address));
        }
        return text.toString();
    }

    private static String text(Object parent, int id) {
        // Takes an Activity or a View; any other parent type throws ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The picker's lists, then its button, in layout order. */
    private static List<View> views(View view, List<View> found) {
        // A ListView matches first, so its own children are never searched, and Buttons inside a
        // list are not collected.
        if (view instanceof ListView || view instanceof Button) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** An address stored on the server as the app stores one (in 广东省 广州市 天河区). */
    private void store(String name, String detail) throws Exception {
        // Name and detail are URL-encoded for the form body; the region codes are always the same
        // three.
        host.api("address/add", "name=" + URLEncoder.encode(name, "UTF-8") + "&detailed_address="
                + URLEncoder.encode(detail, "UTF-8") + "&province_code=440000&city_code=440100&district_code=440106");
    }
}
