/*
 * Checks AppInfo's phone id: twelve uppercase hex digits, the same from a second AppInfo on the
 * same application, and equal to getMacAddress with its colons removed.
 */
package com.dallarex.ahome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone id is made once, kept, and given in both forms the devices are sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoTest {

    @Test
    public void phoneIdIsStableHexAndMatchesMacForm() {
        Application app = RuntimeEnvironment.getApplication();
        String id = new AppInfo(app).getPhoneId();
        assertTrue(id, id.matches("[0-9A-F]{12}"));
        // A second AppInfo giving the same id shows the id is kept rather than made anew per
        // instance.
        assertEquals(id, new AppInfo(app).getPhoneId());
        assertEquals(id, AppInfo.getMacAddress().replaceAll(":", ""));
        // For example, an id 0123456789AB would read 01:23:45:67:89:AB in this form.
        assertTrue(AppInfo.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }
}
