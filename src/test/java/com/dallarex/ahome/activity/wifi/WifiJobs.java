/*
 * Gives the Wi-Fi tests a shared base: a fresh host before each test, closed after, with the
 * shadowed ConnectivityManager reporting a connected Wi-Fi network as the active one. It also
 * gives a row getter that forces a RecyclerView to lay out, a looper wait with a chosen clock
 * step, and a helper that sends one form to the host's server and parses the reply with fastjson.
 */
package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the Wi-Fi tests share: the stand-ins running (Host), the phone on Wi-Fi, waits on the
 * main looper and calls to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WifiJobs {
    protected Host host;
    protected MyApplication app;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The Wi-Fi info is set both as the TYPE_WIFI network and as the active network, so checks
        // through either call see the phone on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The list is measured and laid out exactly at 1000 by 1000 first, or it would have no
     * children. The index is a child index, so only rows that fit in that height can be returned.
     */
    static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(index);
    }

    /**
     * A step of 0 keeps the looper clock still and only runs work that is already due, while
     * replies come in on real time.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        await(0, done);
    }

    /** Runs the main looper, its clock moving by step ms a turn, until done holds (replies come in real time). */
    static void await(long step, BooleanSupplier done) throws InterruptedException {
        // 1500 turns of 10 ms give about 15 s of real time. The looper clock moves by step on each
        // turn.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle(step);
        }
        assertTrue(done.getAsBoolean());
    }

    /** One call to the stand-in server, as the app makes it. */
    protected JSONObject api(String path, String form) throws Exception {
        // The reply is parsed as a fastjson object, so callers can read fields without a checked
        // JSON exception.
        return JSON.parseObject(host.api(path, form));
    }
}
