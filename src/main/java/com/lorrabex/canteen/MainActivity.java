/*
 * Hosts the app's entry activity on top of the DCloud PandoraEntryActivity and ties shared helpers
 * to this instance. onCreate attaches the keyboard-resize workaround and registers the activity
 * with PermissionUtils and PictureCompressUtil, and onDestroy clears those registrations. onResume
 * enables the workaround and then either starts PandoraEntry, when the launching intent carries
 * isFirstShow, or reports the resume to JPush. onPause disables the workaround and reports the
 * pause. Permission results reach PermissionUtils only after setPermissionGrant has supplied a
 * listener.
 */
package com.lorrabex.canteen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.lorrabex.canteen.util.AndroidBug5497Workaround;
import com.lorrabex.canteen.util.PermissionUtils;

import io.dcloud.PandoraEntry;

import net.zalvovan.util.PictureCompressUtil;

public class MainActivity extends io.dcloud.PandoraEntryActivity {

    AndroidBug5497Workaround workaround;

    private PermissionUtils.PermissionGrant mPermissionGrant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workaround = AndroidBug5497Workaround.assistActivity(this);
        PermissionUtils.setMainActivity(this);
        PictureCompressUtil.setActivity(this);
    }

    @Override
    public void onResume() {
        // The workaround is enabled only while the activity is resumed, and onPause turns it off
        // again.
        workaround.isEnable = true;
        super.onResume();
        if (getIntent().getBooleanExtra("isFirstShow", false)) {
            openWebViewActivity();
            // Only the first show opens it; later resumes report to JPush.
            getIntent().removeExtra("isFirstShow");
        } else {
            JPushInterface.onResume(this);
        }
    }

    private void openWebViewActivity() {
        Intent intent = new Intent(this, PandoraEntry.class);
        // With SINGLE_TOP, an instance already on top of its task gets the intent through
        // onNewIntent instead of a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        workaround.isEnable = false;
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onDestroy() {
        workaround = null;
        // Clearing the static registrations stops these helpers from reaching an activity that is
        // being destroyed.
        PermissionUtils.setMainActivity(null);
        PictureCompressUtil.setActivity(null);
        super.onDestroy();
    }

    Handler mHandler = new Handler();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive before setPermissionGrant has been called are dropped.
        if (mPermissionGrant != null) {
            PermissionUtils.requestPermissionsResult(this, requestCode,
                    permissions, grantResults,
                    mPermissionGrant);
        }
    }

    public void setPermissionGrant(PermissionUtils.PermissionGrant permissionGrant) {
        this.mPermissionGrant = permissionGrant;
    }


}
