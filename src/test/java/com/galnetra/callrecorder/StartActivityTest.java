/*
 * Tests StartActivity's password gate under Robolectric. On a first start no password is stored,
 * so the confirm field is shown, and the two entries must match and be at least four characters
 * long. When a password is already stored, the confirm field is hidden and the entry is checked
 * against that value. PreferenceHelper is read or seeded with the SecurityUtils.encode form, which
 * ties each test's setup to what the screen sees. A successful login shows up as a started
 * MainActivity intent, and a failed one as an EditText error with no intent.
 */
package com.galnetra.callrecorder;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.activitys.StartActivity;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: the first password, later logins and "remember". */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        prefs = new PreferenceHelper(TestSupport.app());
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static void login(StartActivity a, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_pwd_confirm)).setText(confirm);
        a.findViewById(R.id.btn_login).performClick();
        // The idle gives the screen's delayed or posted work time to finish before errors or
        // started intents are checked.
        TestSupport.idle(1000);
    }

    private static Intent next(StartActivity a) {
        // The call consumes the recorded intent; null means nothing was started since the last
        // call.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String error(StartActivity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void firstPasswordTwiceEntersMain() {
        StartActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_pwd_confirm).getVisibility());
        login(a, "1234", "1234");
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(SecurityUtils.encode("1234"), prefs.getPwd());
        // Only the encoded form is stored, never the typed text.
        assertNotEquals("1234", prefs.getPwd());
    }

    @Test
    public void firstPasswordRules() {
        StartActivity a = start();
        login(a, "12", "12");
        assertEquals(a.getString(R.string.pwd_at_least_four), error(a, R.id.et_pwd));
        login(a, "1234", "1235");
        assertEquals(a.getString(R.string.input_same_pwd), error(a, R.id.et_pwd_confirm));
        // After both rejected attempts, nothing is saved and no screen is started.
        assertNull(prefs.getPwd());
        assertNull(next(a));
    }

    @Test
    public void laterStartAsksOnlyThePassword() {
        prefs.setPwd(SecurityUtils.encode("1234"));
        StartActivity a = start();
        // INVISIBLE hides the confirm field but keeps its layout space.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.et_pwd_confirm).getVisibility());
        // An empty confirm entry is fine here, because only et_pwd is compared.
        login(a, "4321", "");
        assertEquals(a.getString(R.string.pwd_error), error(a, R.id.et_pwd));
        assertNull(next(a));
        login(a, "1234", "");
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void rememberSkipsThePasswordNextTime() {
        prefs.setPwd(SecurityUtils.encode("1234"));
        StartActivity a = start();
        ((CheckBox) a.findViewById(R.id.cb_remember)).setChecked(true);
        login(a, "1234", "");
        StartActivity again = start();
        // With remember set, the next start hides the password view and opens MainActivity after
        // idling, without any input.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.pwd_view).getVisibility());
        TestSupport.idle(1000);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
