package mn.btgt.navigator;

import static mn.btgt.navigator.App.prefs;
import static mn.btgt.navigator.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import mn.btgt.navigator.database.NavigatorDB;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginThatShowsTheImeiOncePermitted() {
        LoginActivity login = App.startLogin();
        // The title carries the version name, 1.0 here.
        assertEquals("Навигатор 1.0", login.getTitle().toString());
        assertEquals(App.IMEI, text(login, R.id.txt_my_imei));
        assertEquals(login.getString(R.string.not_registred_device), text(login, R.id.txt_registration));
        assertEquals(App.ANDROID_ID, prefs().getString("device_androidID", ""));
        // The screen starts the tracking service by itself, before any login.
        assertEquals(myLocation.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());

        // Opened with nothing stored but every permission already granted: no request, the same screen.
        prefs().edit().clear().commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Permissions granted in the first start stay granted, so the screen asks for none.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(App.IMEI, text(again, R.id.txt_my_imei));
        // With no stored counter the demo allows ten logins.
        assertEquals("Нэвтрэх (10)", ((Button) again.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void demoLoginCountsDownAndRefusesAtTheEnd() {
        LoginActivity login = App.startLogin();
        Button btn = login.findViewById(R.id.btn_login);
        assertEquals("Нэвтрэх (10)", btn.getText().toString());
        btn.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // One demo login lowers the stored counter from 10 to 9.
        assertEquals(9, prefs().getInt("app_demo_open", -1));

        // Setting the counter to zero reaches the limit without ten taps; the tap then starts
        // nothing.
        prefs().edit().putInt("app_demo_open", 0).commit();
        btn.performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(login.getString(R.string.demo_open_limited)));
    }

    @Test
    public void getPasswordRegistersTheDeviceAndShowsItsLogo() {
        LoginActivity login = App.startRegistered();
        // The password fetched from the backend is stored as eight characters.
        assertEquals(8, prefs().getString("password", "").length());
        assertTrue(ShadowToast.showedToast(login.getString(R.string.imei_successful_registered)));
        ImageView logo = login.findViewById(R.id.MyLogo);
        // The logo arrives asynchronously, so the test polls rather than asserting at once.
        App.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

        // A registered device logs in without counting, and its stored logo shows on the next start.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // -1 is the default, so a registered login never writes the demo counter.
        assertEquals(-1, prefs().getInt("app_demo_open", -1));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(App.NAME, text(again, R.id.txt_registration));
        App.waitFor(() -> ((ImageView) again.findViewById(R.id.MyLogo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void getPasswordOfAnUnknownOrUnapprovedDeviceOrOfflineIsRefused() {
        LoginActivity login = App.startLogin();
        login.findViewById(R.id.btn_get_password).performClick();
        // An unknown device is answered with the refusal that shows imei_register_error11, and no
        // password is stored.
        App.waitForToast(login, R.string.imei_register_error11);
        assertEquals("0", prefs().getString("password", "0"));

        // A sent request is not enough: until the company approves it, the device stays in demo mode.
        App.requestRegistration();
        // showedToast searches every toast since the last reset, so clearing them makes the next
        // wait prove a new refusal.
        ShadowToast.reset();
        login.findViewById(R.id.btn_get_password).performClick();
        App.waitForToast(login, R.string.imei_register_error11);
        assertEquals("0", prefs().getString("password", "0"));
        assertEquals(login.getString(R.string.not_registred_device), text(login, R.id.txt_registration));
        // The demo counter is still at its full ten.
        assertEquals("Нэвтрэх (10)", ((Button) login.findViewById(R.id.btn_login)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails before any request, so the toast is there right
        // after the tap, without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_get_password).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.no_internet)));
    }

    @Test
    public void clearDataNeedsTheAdminCode() {
        LoginActivity login = App.startLogin();
        NavigatorDB db = new NavigatorDB(login);
        // The stub data seeds 473 places.
        assertEquals(473, db.getRowCount("points"));

        enterAdminCode(login, "ABCD");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.login_clearDB_error)));
        // A wrong code keeps the stored IMEI.
        assertEquals(App.IMEI, prefs().getString("device_myImei", ""));

        enterAdminCode(login, "BTGT");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.myall_db_cleated)));
        assertEquals("", prefs().getString("device_myImei", ""));
        // The right code empties both the preferences and the places table, then the screen
        // finishes and opens a new login screen.
        assertEquals(0, db.getRowCount("points"));
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The dialog's view is taken as a LinearLayout whose second child is the code field; idling
     * the main looper runs the work the positive button posts.
     */
    private static void enterAdminCode(LoginActivity login, String code) {
        login.findViewById(R.id.btn_clear_db).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(1)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannersAreFetchedStoredAndShownInTurn() {
        LoginActivity login = App.startLogin();
        NavigatorDB db = new NavigatorDB(login);
        // Both stub banners get stored and one is shown, each checked by polling.
        App.waitFor(() -> db.getRowCount("banners") == 2);
        ImageView banner = login.findViewById(R.id.imageViewBanner);
        App.waitFor(() -> banner.getDrawable() != null);
    }

    @Test
    public void registrationScreenOpensAndSendsTheRequest() {
        LoginActivity login = App.startLogin();
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(activity_register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        activity_register register = Robolectric.buildActivity(activity_register.class).setup().get();
        String info = text(register, R.id.imeiInfo);
        assertTrue(info.contains("Ver: 1.0") && info.contains(App.IMEI) && info.contains(App.ANDROID_ID));
        // Both entries are refused with medeelel_dutuu: this short name, then a four-digit phone,
        // while the full name with eight digits passes later.
        send(register, "Бат", "99112233");
        assertEquals(register.getString(R.string.medeelel_dutuu), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        send(register, App.NAME, "9911");
        assertEquals(register.getString(R.string.medeelel_dutuu), ShadowToast.getTextOfLatestToast());
        // Refused input stores no name.
        assertFalse(prefs().contains("fullname"));
        Backend.stop(); // a request that fails can be sent again
        send(register, App.NAME, "99112233");
        App.waitForToast(register, R.string.imei_register_error);
        // After a failed send the button is enabled again, so the same request can be retried once
        // the backend is back.
        assertTrue(register.findViewById(R.id.btn_send).isEnabled());
        Backend.start("stubs/server/data.json");

        send(register, App.NAME, "99112233");
        // The success toast includes the phone number sent.
        App.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("99112233"));
        assertEquals(App.NAME, prefs().getString("fullname", ""));

        register.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is exactly the device info shown on the screen.
        assertEquals(info, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        register.findViewById(R.id.btn_close).performClick();
        assertTrue(register.isFinishing());
    }

    private static void send(activity_register register, String name, String phone) {
        ((EditText) register.findViewById(R.id.fullname)).setText(name);
        ((EditText) register.findViewById(R.id.myphone)).setText(phone);
        register.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void registrationScreenWithoutImeiCloses() {
        // Without App.startLogin no IMEI is set for this test, so the screen closes at once with
        // imei_read_error.
        activity_register register = Robolectric.buildActivity(activity_register.class).setup().get();
        assertTrue(register.isFinishing());
        assertTrue(ShadowToast.showedToast(register.getString(R.string.imei_read_error)));
    }
}
