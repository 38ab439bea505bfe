/*
 * Stand-in for DCloud's web-container entry activity, which the launcher opens on a first show.
 * It shows nothing of its own here.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
