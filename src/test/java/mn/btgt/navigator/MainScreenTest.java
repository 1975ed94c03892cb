package mn.btgt.navigator;

import static mn.btgt.navigator.App.prefs;
import static mn.btgt.navigator.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.database.Place;
import mn.btgt.navigator.database.Road;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NavigatorDB db = new NavigatorDB(app);
    /**
     * Fixes fed so far in this test; it sets their timestamps and where drive's next step starts.
     */
    private int fixes;

    /** A user's tap: only an enabled button can be tapped. */
    private static void tap(MainActivity main, int id) {
        // performClick runs the listener even on a disabled view, so this check is what makes it a
        // tap a user could make.
        assertTrue("enabled", main.findViewById(id).isEnabled());
        main.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix ten seconds after the last one, going 10 m/s at 1350.5 m. */
    private void fix(double lat, double lng, float accuracy) {
        fixes++;
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(accuracy);
        loc.setSpeed(10f);
        loc.setAltitude(1350.5);
        // Wall time and elapsed time both grow by ten seconds per fix: the third fix is at 30 s of
        // elapsed time.
        loc.setTime(1_700_000_000_000L + fixes * 10_000L);
        loc.setElapsedRealtimeNanos(fixes * 10_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // Runs the work the fix posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** n good fixes going north, step degrees of latitude apart. */
    private void drive(int n, double step) {
        // Latitude is computed from the count before fix raises it, so in a fresh test the first
        // point is 47.9188, and each step of 0.002 degrees adds about 222 m.
        for (int i = 0; i < n; i++) fix(47.9188 + fixes * step, 106.9176, 10f);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void mainScreenShowsPositionDistanceAndTrackerStateAndOpensMapAndAddPlace() {
        LoginActivity login = App.startLogin();
        MainActivity main = App.openMainWithTracker(login);
        assertEquals("0", text(main, R.id.txt_base_date));
        // Both show 0 until a data update has run.
        assertEquals("0", text(main, R.id.txt_base_cc));
        tap(main, R.id.btn_power);
        fix(47.9188, 106.9176, 10f);
        fix(47.9288, 106.9176, 10f);
        // SPD is 10 m/s times 3.6, 36.0 km/h, and DISTANCE is the 0.01 degrees of latitude between
        // the two fixes, about 1.11 km.
        assertEquals(main.getString(R.string.label_my_location).replace("LNG", "106.9176")
                .replace("LAT", "47.9288").replace("SPD", "36.0").replace("ALTITUDE", "1350.5")
                .replace("DISTANCE", "1.11"), text(main, R.id.txt_my_location));

        // A main screen opened later asks the service and shows that the tracker is on.
        MainActivity again = App.openMain(login);
        // This screen did not turn the tracker on; its checked state comes from the running
        // service.
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_power)).isChecked());

        tap(again, R.id.btn_show_map);
        assertEquals(MapActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        tap(again, R.id.btn_add_place);
        assertEquals(NavActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingThatStartsWhereTheFirstFixPairedWithItselfRoundsAboveOneShowsItsLength() {
        MainActivity main = App.openMainWithTracker(App.startLogin());
        tap(main, R.id.btn_power);
        fix(49.40236, 105.90, 10f);
        fix(49.41236, 105.90, 10f);
        fix(49.42236, 105.90, 10f);
        // Three fixes 0.01 degrees apart give two legs of about 1.11 km each, 2.22 km.
        assertTrue(text(main, R.id.txt_my_location), text(main, R.id.txt_my_location).endsWith("Зам: 2.22 км"));
    }

    @Test
    public void uploadSendsNewPlacesAndRecordedRoadsAndStoresTheirServerIds() {
        MainActivity main = App.openMainWithTracker(App.startRegistered());
        db.addPlace(new Place("Миний гэр", "", "Шинэ цэг", 47.92, 106.91, 1300, 5, 15, 1, 16, System.currentTimeMillis()));
        tap(main, R.id.btn_power);
        drive(4, 0.002);
        tap(main, R.id.btn_power);
        // The added place and the road made when tracking stopped are both waiting to be uploaded.
        assertEquals(1, db.getNewPoints().size());
        assertEquals(1, db.getNewRoads().size());

        tap(main, R.id.buttonupload5);
        App.waitForToast(main, R.string.upload_data_successful);
        // A successful upload stores the id the server gave each place.
        assertTrue(db.getAllPoints().stream().anyMatch(p -> p.get_name().equals("Миний гэр") && p.get_server_id() > 0));
        assertTrue(db.getNewPoints().isEmpty());
        // The uploaded road stays stored but is no longer new.
        assertEquals(1, db.getRowCount("roads"));
        assertTrue(db.getNewRoads().isEmpty());

        // Nothing is new any more.
        ShadowToast.reset();
        tap(main, R.id.buttonupload5);
        // With nothing new the toast is checked right after the tap, without waiting.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.empty_data_upload)));
    }

    @Test
    public void getDataReplacesPlacesRoadsAndAreasAndUpdatesDateAndCount() {
        MainActivity main = App.openMain(App.startRegistered());
        db.addPlace(new Place("Миний гэр", "", "Шинэ цэг", 47.92, 106.91, 1300, 5, 15, 1, 16, 0L));
        tap(main, R.id.buttonupdate);
        App.waitForToast(main, R.string.get_data_successful);
        // The update replaces local data: the 473 seeded places plus the added one become the
        // server's 4, and 4 + 2 + 2 rows match the count of 8 shown below.
        assertEquals(4, db.getRowCount("points"));
        assertEquals(2, db.getRowCount("roads"));
        assertEquals(2, db.getRowCount("areas"));
        assertEquals("Энхтайваны өргөн чөлөө", db.getRoadByKey("road_201").get_name());
        assertTrue(db.getNewPoints().isEmpty());
        // The date now takes the yyyy-MM-dd HH:mm form in place of 0.
        assertTrue(text(main, R.id.txt_base_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("8", text(main, R.id.txt_base_cc));
    }

    @Test
    public void aServerFailingOnABadPointFailsTheUpdateAndKeepsLocalData() {
        LoginActivity login = App.startLogin();
        // The stand-in cannot encode a point without a latitude and answers HTTP 500.
        Backend.start("src/test/resources/backend/bad-point.json");
        // The device registers against this second backend, so the failing update reaches it.
        MainActivity main = App.openMain(App.register(login));
        tap(main, R.id.buttonupdate);
        App.waitForToast(main, R.string.get_data_error);
        // The failed update leaves the 473 seeded places and the 0 date.
        assertEquals(473, db.getRowCount("points"));
        assertEquals("0", text(main, R.id.txt_base_date));
    }

    @Test
    public void uploadAndUpdateThatTheServerRefusesFailAndKeepLocalData() {
        MainActivity main = App.openMain(App.startRegistered());
        db.addPlace(new Place("Миний гэр", "", "Шинэ цэг", 47.92, 106.91, 1300, 5, 15, 1, 16, 0L));
        Backend.start("stubs/server/data.json"); // restarted, it knows the device no more: -11
        tap(main, R.id.buttonupload5);
        App.waitForToast(main, R.string.upload_data_error);
        assertFalse(ShadowToast.showedToast(main.getString(R.string.upload_data_successful)));
        // The refused upload leaves the place marked new.
        assertEquals(1, db.getNewPoints().size());
        tap(main, R.id.buttonupdate);
        App.waitForToast(main, R.string.get_data_error);
        // 474 is the 473 seeded places plus the one added here.
        assertEquals(474, db.getRowCount("points"));
        assertEquals("0", text(main, R.id.txt_base_date));
    }

    @Test
    public void uploadAndUpdateNeedAConnection() {
        MainActivity main = App.openMain(App.startRegistered());
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.buttonupload5, R.id.buttonupdate}) {
            ShadowToast.reset();
            tap(main, id);
            // Each button refuses with no_internet right after the tap.
            assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void demoModeDisablesUploadAndUpdate() {
        MainActivity main = App.openMain(App.startLogin());
        assertFalse(main.findViewById(R.id.buttonupload5).isEnabled());
        assertFalse(main.findViewById(R.id.buttonupdate).isEnabled());
        // Recording is still allowed in demo mode.
        assertTrue(main.findViewById(R.id.btn_power).isEnabled());
    }

    @Test
    public void stopTurnsTheRecordedFixesIntoASavedRoad() {
        MainActivity main = App.openMainWithTracker(App.startLogin());
        tap(main, R.id.btn_power);
        drive(4, 0.002);
        assertEquals(4, db.getRowCount("locations"));
        tap(main, R.id.btn_power);
        // Stopping moves the four stored fixes into one road and empties the table.
        assertEquals(0, db.getRowCount("locations"));
        List<Road> roads = db.getNewRoads();
        assertEquals(1, roads.size());
        assertTrue(roads.get(0).get_name().startsWith("Бичлэг "));
        // Three legs of 0.002 degrees, about 222 m each, make 0.67 km.
        assertEquals("0.67км", roads.get(0).get_size());
        // The road keeps every fix, separated by |.
        assertEquals(4, roads.get(0).get_points().split("\\|").length);
    }

    @Test
    public void stopWithTooShortATrackKeepsItsFixesForTheNextRoad() {
        MainActivity main = App.openMainWithTracker(App.startLogin());
        tap(main, R.id.btn_power);
        drive(3, 0.002); // three fixes, 444 m
        tap(main, R.id.btn_power);
        // A 444 m track is too short, so its fixes stay and no road is made.
        assertEquals(3, db.getRowCount("locations"));
        assertEquals(0, db.getRowCount("roads"));
        tap(main, R.id.btn_power);
        drive(1, 0.002); // the kept fixes go into the next road
        tap(main, R.id.btn_power);
        assertEquals(0, db.getRowCount("locations"));
        // The three kept fixes and the new one, about 667 m in all, make one road and clear the
        // table.
        assertEquals(1, db.getRowCount("roads"));

        tap(main, R.id.btn_power);
        drive(4, 0.0002); // four fixes, 67 m
        tap(main, R.id.btn_power);
        // At 0.0002 degrees the four fixes cover about 67 m, too short again.
        assertEquals(4, db.getRowCount("locations"));
        assertEquals(1, db.getRowCount("roads"));
    }

    @Test
    public void eachFixIsStoredAndAnnouncedAndRecordedWhileTrackingWithANotification() {
        MainActivity main = App.openMainWithTracker(App.startLogin());
        fix(47.9188, 106.9176, 10f);
        // The last position is stored as degrees times a million in a long: 47.9188 gives
        // 47918800.
        assertEquals(47918800, prefs().getLong("current_lat", 0));
        assertEquals(106917600, prefs().getLong("current_lng", 0));
        assertTrue(text(main, R.id.txt_my_location).contains("47.9188"));
        assertEquals(0, db.getRowCount("locations"));
        // Before the power button is on, a fix is shown but not recorded and no notification is
        // posted.
        assertEquals(0, notifications());

        tap(main, R.id.btn_power);
        // Turning tracking on posts one notification.
        assertEquals(1, notifications());
        fix(47.9200, 106.9176, 10f);
        assertEquals(1, db.getRowCount("locations"));
        assertTrue(text(main, R.id.txt_my_location).contains("47.92"));
        tap(main, R.id.btn_power);
        // Stopping removes it again.
        assertEquals(0, notifications());
    }

    @Test
    public void theTrackerStartedTwiceListensOnceAndLetsTheGpsGoWhenDestroyed() {
        App.startLogin();
        ServiceController<myLocation> tracker = Robolectric.buildService(myLocation.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        // Two start commands reach the same service instance, yet only one tracker receiver is
        // registered.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("mn.btgt.navigator.TRACKER")).count());
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The second start adds no second GPS listener either.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        tracker.destroy();
        // Destroying the service removes its GPS listener.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aWeakFixIsNotRecordedAndWarns() {
        MainActivity main = App.openMainWithTracker(App.startLogin());
        tap(main, R.id.btn_power);
        fix(47.9188, 106.9176, 49.9f);
        assertFalse(ShadowToast.showedToast(main.getString(R.string.low_gps_signal)));
        fix(47.9200, 106.9176, 50f);
        assertEquals(1, db.getRowCount("locations"));
        // An accuracy of 49.9 m is recorded without a warning; 50 m is not recorded and warns,
        // leaving one row.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.low_gps_signal)));
    }
}
