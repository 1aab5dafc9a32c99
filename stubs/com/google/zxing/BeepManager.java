// Stand-in for the ZXing Android app's BeepManager (in no ZXing artifact): the beep and vibration
// after a scan. This one makes no sound; it keeps the setting of the app's preferences.
package com.google.zxing;

import android.app.Activity;
import android.preference.PreferenceManager;

public final class BeepManager {
    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        playBeep = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferences_play_beep", true);
    }

    public synchronized void playBeepSoundAndVibrate() {
    }

    public synchronized void close() {
    }
}
