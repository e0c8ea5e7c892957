/*
 * Runs the app under Robolectric as a smoke run. It sets up the simulated phone and starts
 * StartActivity from the launcher intent. It types the same password in both fields and logs in,
 * then builds MainActivity from the intent StartActivity recorded and opens the contacts and
 * settings menus in turn. Between steps TestSupport.idle advances time so delayed work runs, and
 * shot renders each screen to a PNG. Nothing is asserted, so only an exception marks a failure.
 */
package com.galnetra.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.activitys.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the phone's launcher does (storage mounted, permissions
 * granted), creates the first password, reaches the main screen and writes a PNG of each screen
 * into target/. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.phone();
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        TestSupport.idle(1000);
        shot(start, "start");

        ((EditText) start.findViewById(R.id.et_pwd)).setText("1234");
        ((EditText) start.findViewById(R.id.et_pwd_confirm)).setText("1234");
        start.findViewById(R.id.btn_login).performClick();
        TestSupport.idle(1000);

        // Robolectric only records the started intent, so the next activity has to be built from
        // it by hand.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle(2000);
        shot(main, "main");
        main.findViewById(R.id.iv_indicator).performClick();
        TestSupport.idle(500);
        shot(main, "main_contacts");
        main.findViewById(R.id.iv_indicator).performClick();
        main.findViewById(R.id.iv_more).performClick();
        TestSupport.idle(500);
        shot(main, "main_settings");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // This needs NATIVE graphics mode and a decor view that has been laid out, because
        // createBitmap throws on a zero width or height. FileOutputStream also needs target/ to
        // exist already.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
