/*
 * Plays the video named by the "URL" intent extra in a full-screen, landscape VideoView with a
 * MediaController, and keeps the screen on. IsStart records that setup in onCreate finished
 * without throwing. Only then does onPause save the position and stop playback, onResume seek back
 * and restart, and a touch toggle the controller and feed the gesture detector. A horizontal fling
 * seeks by its pixel distance, taken as milliseconds and clamped to the video. onDestroy cancels
 * httpHandler if one is set and stops playback.
 */
package com.lorrabex.canteen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

public class MediaPlayerActivity extends Activity implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {

    private static final String Tag = "MediaPlayerActivity";
    private VideoView vv;
    private MediaController mc;
    /**
     * Set in onPause and consumed by onResume, which resets it to -1. A value of zero or less
     * means no seek.
     */
    private int videoposition;// 播放位置
    private GestureDetector gestureDetector;
    private final int NUMBER_CODE = 1;
    private String url = "", path = "";
    private HttpHandler<File> httpHandler;
    private boolean IsStart = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 横屏，不锁屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mediaplayer);
        vv = (VideoView) findViewById(R.id.video_view);
        mc = new MediaController(this);
        vv.setMediaController(mc);


        try {
            // A missing extra makes Uri.parse throw. The catch below then leaves IsStart false, so
            // the lifecycle and touch code never touch the player.
            url = getIntent().getStringExtra("URL");
            vv.setVideoURI(Uri.parse(url));
            vv.start();
            vv.requestFocus();
            IsStart = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The horizontal distance in pixels is used directly as a millisecond offset. At
                // 10000 ms, a 300 px fling to the right seeks to 10300, and a -12000 px fling
                // seeks to 0.
                float x = e2.getX() - e1.getX();
                final int current = vv.getCurrentPosition();//当前播放时长
                final int total = vv.getDuration();//视频时长
                // A dead zone of 5 px either way makes small drags leave the position alone.
                if (x < -5.0f || x > 5.0f) {
                    int position = (int) x;
                    if (vv != null) {
                        if (current + position <= 0) {
                            vv.seekTo(0);
                        } else if (current + position > 0 && current + position <= total) {
                            vv.seekTo(current + position);
                            Log.i(Tag, "视频跳转" + (int) x);
                        } else if (current + position > total) {
                            vv.seekTo(total);
                        }
                    }
                }

                if (x > 5.0f) {
                    Log.i(Tag, "Right -->" + x);
                } else if (x < -5.0f) {
                    Log.i(Tag, "Left -->" + x);
                }

                // onTouchEvent returns this value, so a fling reports the event as unconsumed.
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the detector report the down event as consumed.
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    protected void onResume() {
        super.onResume();
        // 准备好继续主面时，把播放主面到原来的位置
        if (IsStart) {
            // A value of 0 means play from the start, and -1 means the position was already
            // restored, so neither case seeks.
            if ((videoposition > 0)) {
                vv.seekTo(videoposition);
                videoposition = -1;
            }
            // onPause released the player: open it again (at once, or when the surface comes
            // back) and play on.
            vv.resume();
            vv.start();
        }
    }

    protected void onPause() {
        super.onPause();
        // 当主面失去焦点时，保存主面播放的位置，已备后面继续播放
        if (IsStart) {
            // The position is read before stopPlayback, which releases the player.
            videoposition = vv.getCurrentPosition();
            if (vv != null) {
                if (vv.isShown()) {
                    vv.stopPlayback();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request only if one was assigned and has not already been cancelled.
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();
        }
        if (vv != null) {
            if (vv.isPlaying()) {
                vv.stopPlayback();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before playback has started, every touch is consumed with no effect. Each touch toggles
        // the controller once, when the finger goes down.
        if (IsStart) {
            if (mc != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mc.isShowing()) {
                        mc.show();
                    } else {
                        mc.hide();
                    }
                }
                // The detector's result becomes this method's result.
                return gestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * These OnGestureListener methods do nothing or return false. The detector built in onCreate
     * reports to its own anonymous listener, not to this activity.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
