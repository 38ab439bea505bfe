/*
 * Plays a local URL in MediaPlayerActivity under Robolectric's video shadow. Before each test the
 * shadow's duration is set to 10000 ms and the position to 5000 ms. fling sends a down, a move and
 * an up across dx pixels to the activity's onTouchEvent. The tests read back the seek position,
 * the MediaController's visibility, the requested orientation and the playback state across pause
 * and resume.
 */
package com.lorrabex.canteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private static final String URL = "http://127.0.0.1/training.mp4";
    private ActivityController<MediaPlayerActivity> controller;
    private VideoView video;

    @Before
    public void play() {
        // The address goes in the URL extra. setup runs the activity through resume, so playback
        // has been started when each test begins.
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, new Intent().putExtra("URL", URL)).setup();
        video = controller.get().findViewById(R.id.video_view);
        // The shadow has no real media, so the duration that seeks are bounded by is set by hand.
        shadowOf(video).setDuration(10000);
        video.seekTo(5000);
    }

    /**
     * Down at x 400, a move halfway and up at 400 + dx, 20 ms in all and always at y 100, so only
     * the horizontal distance varies.
     */
    private void fling(float dx) {
        long t = SystemClock.uptimeMillis();
        MediaPlayerActivity activity = controller.get();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + dx / 2, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + dx, 100, 0));
    }

    @Test
    public void playsTheUrlInLandscape() {
        assertEquals(URL, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The activity requests landscape itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
    }

    @Test
    public void aFlingSeeksByItsPixelsWithinTheVideo() {
        fling(300);
        // One pixel seeks one millisecond: 5000 + 300 = 5300.
        assertEquals(5300, video.getCurrentPosition());
        fling(-6000);
        // 5300 − 6000 would be −700, so the position stops at 0.
        assertEquals(0, video.getCurrentPosition());
        fling(12000);
        // 0 + 12000 passes the 10000 ms duration, so the position stops at the end.
        assertEquals(10000, video.getCurrentPosition());
    }

    @Test
    public void aTouchTogglesTheControllerOnce() {
        // As the video view does once its player is prepared.
        MediaController mc = ReflectionHelpers.getField(controller.get(), "mc");
        // Without a player and an anchor the controller could not show, so isShowing would tell
        // nothing.
        mc.setMediaPlayer(video);
        mc.setAnchorView((View) video.getParent());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, not a fling.
        controller.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        controller.get().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 100, 0));
        // The tap toggles the controller once across its down and up, so it ends up showing.
        assertTrue(mc.isShowing());
        fling(300);
        // The fling that follows leaves the controller hidden.
        assertFalse(mc.isShowing());
    }

    @Test
    public void resumeReturnsToWherePauseLeftOffAndPlaysOn() {
        controller.pause();
        // Pause stops playback.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // Moving to 0 while paused shows that resume restores the position saved at pause, not the
        // one the view holds.
        video.seekTo(0);
        controller.resume();
        // 5000 is where the video stood when paused.
        assertEquals(5000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
