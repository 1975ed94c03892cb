package mn.btgt.navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Starts the app as the launcher does, with the backend stand-in, and waits for its replies. */
final class App {
    static final String IMEI = "356938035643809";
    static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private App() {
    }

    /** The login screen opened from the launcher, its permission request answered "allow". */
    static LoginActivity startLogin() {
        Backend.start("stubs/server/data.json");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoginActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        String[] permissions = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        login.onRequestPermissionsResult(10, permissions, new int[permissions.length]);
        return login;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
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
