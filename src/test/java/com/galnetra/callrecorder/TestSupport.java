package com.galnetra.callrecorder;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.DatabaseHelper;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.utils.FileUtils;
import com.galnetra.callrecorder.service.PlayAudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/** Puts Robolectric's phone into the state the app expects on a real one. */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** External storage mounted, the database on it, and the permissions the user grants at start. */
    public static PlayAudioService phone() throws Exception {
        // EventBus outlives a test: drop the screens of earlier tests still subscribed to it.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One sdcard folder for every test (Constants reads it once), emptied before each test.
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        FileUtils.deleteAll(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        DatabaseHelper.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric hands a bound service's binder only when the host registers it.
        PlayAudioService player = Robolectric.buildService(PlayAudioService.class).create().get();
        SERVICES.clear();
        SERVICES.put(PlayAudioService.class, player);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlayAudioService.class),
                player.onBind(new Intent(app(), PlayAudioService.class)));
        return player;
    }

    /** Lets the main looper run for the given time, as the phone would. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Saves a record as the recorder does and puts its audio where the player reads it. */
    public static Record record(String number, int type, long start, int costMs) throws IOException {
        Record r = new Record();
        r.number = number;
        r.type = type;
        r.fileName = number + "_" + start + "_" + type;
        r.startTime = String.valueOf(start);
        r.endTime = String.valueOf(start + costMs);
        r.costTime = costMs;
        r.id = String.valueOf(RecordDao.getInstance().saveRecord(r));
        File file = new File(Constants.FILE_PATH, r.fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("audio of " + r.fileName).getBytes("UTF-8"));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(costMs, 0));
        return r;
    }

    /** The services the "system" has created in this test, one instance per class. */
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();
    private static int startId;

    /** Acts as the system: delivers every started service intent to its service, creating each once. */
    public static List<Intent> services() {
        List<Intent> delivered = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                component = new ComponentName(app(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
            }
            try {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                Service service = SERVICES.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls).create().get();
                    SERVICES.put(cls, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            delivered.add(intent);
        }
        return delivered;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        return (T) SERVICES.get(cls);
    }

    /** Idles the main looper until the condition holds or five seconds pass. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        return condition.call();
    }

    /** Lets time pass frame by frame and draws the screen each frame, which runs its view animations. */
    public static void frames(android.app.Activity activity, long ms) {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }
}
