package com.galnetra.callrecorder;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.galnetra.callrecorder.database.DatabaseHelper;
import com.galnetra.callrecorder.service.PlayAudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Puts Robolectric's phone into the state the app expects on a real one. */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** External storage mounted, the database on it, and the permissions the user grants at start. */
    public static PlayAudioService phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseHelper.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric hands a bound service's binder only when the host registers it.
        PlayAudioService player = Robolectric.buildService(PlayAudioService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlayAudioService.class),
                player.onBind(new Intent(app(), PlayAudioService.class)));
        return player;
    }

    /** Lets the main looper run for the given time, as the phone would. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
