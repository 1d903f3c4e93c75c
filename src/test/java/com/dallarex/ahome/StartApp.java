/*
 * Runs the app once, end to end, to show the screen it settles on. A Host supplies the
 * surroundings, and one Wi-Fi device and one BLE switch are added before SplashActivity is
 * launched. The chain of started activities is then followed, with the looper run in half-second
 * steps. Afterwards the window's view tree is drawn into a bitmap under native graphics and saved
 * as a PNG.
 */
package com.dallarex.ahome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dallarex.ahome.activity.main.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sim.ble.SimulatedSwitch;
import sim.wifi.WifiDevice;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp; the default test run leaves it out):
 * the stand-in server, a simulated Wi-Fi LAN with the cloud's end and a BLE switch in range run on
 * this machine; the real MyApplication from the manifest starts, SplashActivity is launched as the
 * launcher would with its permissions granted, each activity it starts is followed and the main
 * looper runs until the screen settles; prints the activity showing and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the Host, so the servers and service threads stop even when a
        // step throws.
        try (Host host = Host.start()) {
            host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Desk lamp", "1.0.0"));
            new SimulatedSwitch("C4:7C:8D:00:11:22", "Hall switch", 3, "123456", "", false).setInRange(true);
            Activity activity = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // A follow resets i to 0, and the loop's i++ then makes it 1. The run therefore ends
            // after 9 rounds, 4.5 s of looper time, with no new start. A chain that keeps starting
            // screens never ends.
            for (int i = 0; i < 10; i++) {
                Host.idle(500);
                Activity next = Host.follow(activity);
                if (next != null) {
                    activity = next;
                    i = 0;
                }
            }
            View root = activity.getWindow().getDecorView();
            // The decor view's size comes from the layout that setup() ran. A zero width or height
            // makes createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. FileOutputStream throws
            // FileNotFoundException if the target directory does not exist.
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Showing: " + activity.getClass().getName() + ", window in " + png.getAbsolutePath());
        }
    }
}
