package mn.btgt.navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Starts the app as the launcher does, with the backend stand-in, and waits for its replies. */
final class App {
    static final String IMEI = "356938035643809";
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    static final String NAME = "Бат-Эрдэнэ";

    private App() {
    }

    /**
     * The login screen opened from the launcher on a new device; the permission request that it
     * makes is answered "allow" while the screen is paused, as the system's dialog does.
     */
    static LoginActivity startLogin() {
        Backend.start("stubs/server/data.json");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoginActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        LoginActivity login = controller.get();
        String[] permissions = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        controller.pause();
        login.onRequestPermissionsResult(10, permissions, new int[permissions.length]);
        controller.resume();
        shadowOf(app).clearNextStartedActivities();
        return login;
    }

    /** Sends the registration request from its screen and waits for the backend's answer. */
    static void requestRegistration() {
        activity_register register = Robolectric.buildActivity(activity_register.class).setup().get();
        ((EditText) register.findViewById(R.id.fullname)).setText(NAME);
        ((EditText) register.findViewById(R.id.myphone)).setText("99112233");
        register.findViewById(R.id.btn_send).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(NAME));
    }

    /** A registered device: its request sent and approved, then its password fetched on the login screen. */
    static LoginActivity startRegistered() {
        return register(startLogin());
    }

    /** Registers the device of this login screen with the backend as it runs now. */
    static LoginActivity register(LoginActivity login) {
        requestRegistration();
        Backend.approve(IMEI);
        login.findViewById(R.id.btn_get_password).performClick();
        waitFor(() -> NAME.equals(text(login, R.id.txt_registration)));
        return login;
    }

    /** Taps the login button and opens the main screen it starts. */
    static MainActivity openMain(LoginActivity login) {
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the tracking service that the login screen started, as the system would. */
    static myLocation startTracker() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(myLocation.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the tracking service, then opens the main screen, which asks it for its state. */
    static MainActivity openMainWithTracker(LoginActivity login) {
        startTracker();
        return openMain(login);
    }

    /** The map that the screen's MapFragment hands over. */
    static GoogleMap mapOf(Activity activity, int fragmentId) {
        GoogleMap[] handed = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> handed[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return handed[0];
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("navigator_preferences", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock going on, until the condition holds (ten seconds at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a toast with the given text. */
    static void waitForToast(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
