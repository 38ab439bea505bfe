/*
 * Stand-in for DCloud's web-container runtime (io.dcloud), a host program that no registry serves.
 * The real one loads the app's web pages; this one only gives the activity's window a WebView as
 * its content view, the place where the pages would show.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PandoraEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebView(this));
    }
}
