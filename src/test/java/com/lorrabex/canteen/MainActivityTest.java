/*
 * Robolectric checks of MainActivity's lifecycle and permission results. The first test follows a
 * single activity from setup to destroy: it starts PandoraEntry only on a first show, and it turns
 * the keyboard workaround on while resumed, off on pause, and drops it on destroy. The others
 * check that a plain launch opens nothing and leaves one child under the content view. They also
 * check that permission results reach the page's grant only after one is set and only when
 * granted.
 */
package com.lorrabex.canteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import io.dcloud.PandoraEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstShowOpensTheWebContainerAndPauseDisablesTheWorkaround() {
        // The isFirstShow extra is what makes MainActivity start the web container.
        Intent launch = new Intent().putExtra("isFirstShow", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PandoraEntry.class.getName(), next.getComponent().getClassName());
        // Comparing the whole flag word requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        // setup has already resumed the activity, so the workaround is on.
        assertTrue(activity.workaround.isEnable);

        controller.pause();
        assertFalse(activity.workaround.isEnable);
        // Only the first show opens it.
        controller.resume();
        // Resuming a second time starts nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
        // Destroy clears the workaround field itself, not just its flag.
        assertNull(activity.workaround);
    }

    @Test
    public void plainResumeOpensNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The workaround resizes child 0 of the content view, so exactly one child is expected
        // there.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void onlyAGrantedRequestReachesThePagesGrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] permissions = {"android.permission.CAMERA"};
        // No grant set yet: the result is dropped.
        activity.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED});

        final List<Integer> granted = new ArrayList<>();
        // granted::add serves as the PermissionGrant and boxes each request code into the list.
        activity.setPermissionGrant(granted::add);
        activity.onRequestPermissionsResult(8, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(9, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Request 7 came before the grant was set and request 8 was denied, so only 9 is recorded.
        assertEquals(Collections.singletonList(9), granted);
    }
}
