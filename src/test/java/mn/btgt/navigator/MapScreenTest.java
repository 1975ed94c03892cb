/*
 * Robolectric tests that drive the map screen the way a user reaches it. Each test opens the main
 * screen through the App helpers, clicks its map button and builds MapActivity from the intent
 * that click recorded. The tests then read the activity's public maps of markers, polygons and
 * polylines, and its labels. Time moves only when a test idles the main looper, so polls, GPS
 * fixes and posted work happen only when a test advances the clock. The private helpers feed GPS
 * fixes, touches and options-menu clicks, and each relies on earlier steps, such as tracking being
 * switched on before fixes are sent.
 */
package mn.btgt.navigator;

import static mn.btgt.navigator.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mn.btgt.navigator.database.Place;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Keys under which carmarkers holds the vehicle markers; they pick out the same vehicle again
     * on a later poll.
     */
    private static final String PORTER = "356938035643809";
    private static final String KAMAZ = "356938035643811";

    @Test
    public void mapDrawsTheStoredDataAndPathAtTheKeptCameraAndLayer() {
        // Get data runs before the map opens, so the map draws the backend's places, roads and
        // areas in place of the seeded ones.
        MainActivity main = getData(App.openMainWithTracker(App.startRegistered()));
        main.findViewById(R.id.btn_power).performClick(); // tracking on: the fixes make the path
        // The two fixes are 0.01° of latitude apart; at about 111.2 km per degree that is the 1.11
        // km path asserted below.
        fix(47.90, 106.90);
        fix(47.91, 106.90);

        // The first opening sets the layer and pans the camera; the second opening checks that
        // both survive into a new MapActivity.
        MapActivity first = showMap(main);
        ((Spinner) first.findViewById(R.id.layers_spinner)).setSelection(2);
        // Idling delivers the spinner's selection callback, which setSelection only posts.
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, App.mapOf(first, R.id.mapPanel).getMapType());
        App.mapOf(first, R.id.mapPanel).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.91, 106.92), 13)); // a pan

        MapActivity map = showMap(main); // opened again
        GoogleMap g = App.mapOf(map, R.id.mapPanel);
        assertEquals(new LatLng(47.91, 106.92), g.getCameraPosition().target);
        assertEquals(13f, g.getCameraPosition().zoom, 0f);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        // Only the 4 places brought by Get data have markers, since those replaced the stored
        // places.
        assertEquals(4, map.place_markers.size());
        assertEquals("Зайсан толгой", map.place_markers.get("point_103").getTitle());
        // Areas are stored "lng,lat;…", roads "lat,lng|…".
        Polygon area = map.areas_map.get("area_301");
        assertEquals(5, area.getPoints().size());
        // LatLng takes latitude first, so this point proves that the area's stored lng,lat pairs
        // were swapped when read.
        assertEquals(new LatLng(47.925, 106.905), area.getPoints().get(0));
        Polyline road = map.roads_map.get("road_202");
        assertEquals(Arrays.asList(new LatLng(47.9189, 106.9176), new LatLng(47.9050, 106.9165),
                new LatLng(47.8950, 106.9155), new LatLng(47.8857, 106.9150)), road.getPoints());
        // The recorded path holds just the two fixes, in the order they came.
        assertEquals(Arrays.asList(new LatLng(47.90, 106.90), new LatLng(47.91, 106.90)), map.line.getPoints());
        // The 1.11 km comes from the two fixes; 12.5 m/s × 3.6 gives the 45.0 km/h label, and the
        // altitude is the last fix's 1350.5 m.
        assertEquals("Зам: 1.11км.", text(map, R.id.lbl_map_distance));
        assertEquals("Хурд: 45.0 км/ц.", text(map, R.id.lbl_my_speed));
        assertEquals("Өндөр: 1350.5 метр.", text(map, R.id.lbl_my_alti));
    }

    @Test
    public void placeMarkersHideBelowTheirZoomAndOutsideTheView() {
        MapActivity map = showMap(App.openMain(App.startLogin()));
        GoogleMap g = App.mapOf(map, R.id.mapPanel);
        Marker zuunMod = map.place_markers.get("point_6984"); // zoom 4
        Marker manzushir = map.place_markers.get("point_6985"); // zoom 8, 9 km away
        // Zoom 5 reaches the first marker's zoom 4 but not the second's zoom 8, so only the first
        // shows.
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(zuunMod.getPosition(), 5));
        assertTrue(zuunMod.isVisible());
        assertFalse(manzushir.isVisible());
        // At zoom 13 both zoom thresholds are met, yet the second marker, 9 km away, lies outside
        // the view, so the visible bounds also decide visibility.
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(zuunMod.getPosition(), 13));
        assertTrue(zuunMod.isVisible());
        assertFalse(manzushir.isVisible());
        // Centred on the second marker at zoom 8, both thresholds are met and the first marker, 9
        // km away, is inside the wider view.
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(manzushir.getPosition(), 8));
        assertTrue(zuunMod.isVisible());
        assertTrue(manzushir.isVisible());
    }

    @Test
    public void searchFindsPlacesByNameOrDescriptionInEitherAlphabetAndCaseAndMovesThere() {
        MapActivity map = showMap(App.openMain(App.startLogin()));
        AutoCompleteTextView box = map.findViewById(R.id.MapSearchBox);
        box.setText("BAYAN-AGT"); // "Danjin" by its description "Bulgan, Bayan-Agt", "Баян-агт" by its name
        ListAdapter found = box.getAdapter();
        // The adapter filters off the typing call, so the test waits for both matches; the Latin
        // query also matched a Cyrillic name.
        App.waitFor(() -> found.getCount() == 2);
        assertEquals("Danjin", ((Place) found.getItem(0)).get_name());
        assertEquals("Баян-агт", ((Place) found.getItem(1)).get_name());

        // The widget opens its list itself only in a visible window; Robolectric keeps the window GONE.
        box.showDropDown();
        idle();
        // Row 0 is Danjin; completing with it writes the name into the box and moves the camera.
        box.setListSelection(0);
        box.performCompletion();
        assertEquals("Danjin", box.getText().toString());
        // The camera lands on the chosen place at zoom 9, and that place's marker opens its info
        // window.
        assertEquals(new LatLng(49.168188737928, 102.35490985215), App.mapOf(map, R.id.mapPanel).getCameraPosition().target);
        assertEquals(9f, App.mapOf(map, R.id.mapPanel).getCameraPosition().zoom, 0f);
        assertTrue(map.place_markers.get("point_10470").isInfoWindowShown());
    }

    @Test
    public void tappingAMarkerShowsItsInfoWithTheDistanceInMetresOrKilometres() {
        MapActivity map = showMap(App.openMainWithTracker(App.startRegistered()));
        App.waitFor(() -> map.carmarkers != null); // the first poll, 5 s after the map opened
        Marker porter = map.carmarkers.get(PORTER);
        LatLng at = porter.getPosition();
        fix(at.latitude + 0.003, at.longitude); // 334 m north of the vehicle
        GoogleMap g = App.mapOf(map, R.id.mapPanel);
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));

        // With no hold this press is a tap on the vehicle's screen point, and the tap opens the
        // info panel.
        press(map, g.getProjection().toScreenLocation(at), 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.marketInfo).getVisibility());
        assertEquals("Портер 12-34 УБА", text(map, R.id.txt_point_name));
        assertEquals("Бараа түгээлт", text(map, R.id.txt_point_desc));
        assertEquals(String.format("%.6f, %.6f", at.latitude, at.longitude), text(map, R.id.lbl_coordinat));
        assertEquals("40 км/ц", text(map, R.id.lbl_speed));
        // The distance runs from the last fix to the vehicle and is shown in metres while under a
        // kilometre.
        assertEquals("330.0м", text(map, R.id.lbl_distance));
        fix(at.latitude + 0.1, at.longitude); // 11.12 km north: the shown distance follows
        // 0.1° × 111.2 km is about 11.12 km, shown in kilometres with two decimals; the new fix
        // updated the open panel without another tap.
        assertEquals("11.12км", text(map, R.id.lbl_distance));
        press(map, g.getProjection().toScreenLocation(porter.getPosition()), 0); // tapped again
        assertEquals("11.12км", text(map, R.id.lbl_distance));
    }

    @Test
    public void longPressAddsNumberedPoints() {
        MapActivity map = showMap(App.openMain(App.startLogin()));
        GoogleMap g = App.mapOf(map, R.id.mapPanel);
        View view = mapFragment(map).getView();
        // The centre and the quarter-way point of the map view, in the view pixels that press
        // takes.
        Point centre = new Point(view.getWidth() / 2, view.getHeight() / 2);
        Point corner = new Point(view.getWidth() / 4, view.getHeight() / 4);
        // A hold as long as the long-press timeout makes this gesture a long press.
        press(map, centre, ViewConfiguration.getLongPressTimeout());
        press(map, corner, ViewConfiguration.getLongPressTimeout());
        press(map, corner, 0); // a tap adds nothing

        // 475 is the 473 seeded places plus the two long-pressed points; the plain tap added
        // nothing.
        assertEquals(475, map.place_markers.size());
        assertEquals("цэг 1", map.place_markers.get("tmp1").getTitle());
        assertNear(g.getCameraPosition().target, map.place_markers.get("tmp1").getPosition());
        assertEquals("цэг 2", map.place_markers.get("tmp2").getTitle());
        assertNear(g.getProjection().fromScreenLocation(corner), map.place_markers.get("tmp2").getPosition());
    }

    @Test
    public void optionsMenuHidesAndShowsEachLayer() {
        // Get data supplies point_101, area_301 and road_201, and the vehicle poll fills
        // carmarkers, so every layer has something to hide.
        MapActivity map = showMap(getData(App.openMain(App.startRegistered())));
        App.waitFor(() -> map.carmarkers != null);
        GoogleMap g = App.mapOf(map, R.id.mapPanel);
        Menu menu = optionsMenu(map);
        int[] items = {R.id.itm_show_areas, R.id.itm_show_places, R.id.itm_show_place_names,
                R.id.itm_show_vehicles, R.id.itm_my_location, R.id.itm_show_roads};
        // All layers start shown, so one click on each item hides its layer.
        for (int item : items) {
            click(map, menu, item);
        }
        Marker place = map.place_markers.get("point_101");
        Marker car = map.carmarkers.get(KAMAZ);
        assertFalse(map.areas_map.get("area_301").isVisible());
        assertFalse(place.isVisible());
        // Hiding place names clears a place marker's title, while a hidden vehicle marker keeps
        // its title.
        assertNull(place.getTitle());
        assertEquals("Камаз 90-12 УБЕ", car.getTitle());
        assertFalse(car.isVisible());
        assertFalse(g.isMyLocationEnabled());
        assertFalse(map.roads_map.get("road_201").isVisible());

        // A second click on each item shows the layer again and brings the place title back.
        for (int item : items) {
            click(map, menu, item);
        }
        assertTrue(map.areas_map.get("area_301").isVisible());
        assertTrue(place.isVisible());
        assertEquals("Сүхбаатарын талбай", place.getTitle());
        assertTrue(car.isVisible());
        assertTrue(g.isMyLocationEnabled());
        assertTrue(map.roads_map.get("road_201").isVisible());
    }

    @Test
    public void vehiclesArePolledListedFollowedAndMovedOnALaterPoll() {
        MapActivity map = showMap(App.openMain(App.startRegistered()));
        App.waitFor(() -> map.carmarkers != null);
        // The poll gives three vehicles, and the spinner has four entries, one more than the
        // vehicles, with the Kamaz at position 3.
        assertEquals(3, map.carmarkers.size());
        Marker porter = map.carmarkers.get(PORTER);
        Marker kamaz = map.carmarkers.get(KAMAZ);
        assertEquals("Портер 12-34 УБА", porter.getTitle());
        Spinner cars = map.findViewById(R.id.cars_spinner);
        assertEquals(4, cars.getCount());
        assertEquals("Камаз 90-12 УБЕ", cars.getItemAtPosition(3));

        // Once idling delivers it, the selection centres the camera on that vehicle at zoom 14 and
        // opens its info window.
        cars.setSelection(3);
        idle();
        assertEquals(kamaz.getPosition(), App.mapOf(map, R.id.mapPanel).getCameraPosition().target);
        assertEquals(14f, App.mapOf(map, R.id.mapPanel).getCameraPosition().zoom, 0f);
        assertTrue(kamaz.isInfoWindowShown());

        LatLng before = porter.getPosition();
        App.waitFor(() -> !before.equals(porter.getPosition())); // the next poll, 6 s after the reply
        runFor(1000);
        assertTrue(porter.getPosition().longitude > before.longitude); // heading 87°: east
    }

    @Test
    public void aVehicleReplyThatComesWhileTheMapIsPausedSchedulesNoPoll() {
        MainActivity main = App.openMain(App.startRegistered());
        // The activity is built by hand, not through showMap, so the test keeps the controller it
        // needs to pause and resume the screen.
        main.findViewById(R.id.btn_show_map).performClick();
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MapActivity map = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first poll goes out
        // Pausing before the reply comes means the reply lands on a paused screen.
        screen.pause();
        // Even while paused the reply is applied, and carmarkers fills in.
        App.waitFor(() -> map.carmarkers != null);
        // While paused, no next poll is queued.
        assertFalse(map.my_handler.hasCallbacks(map.getCarLocations));
        screen.resume();
        // Resuming queues the poll that the paused reply skipped.
        assertTrue(map.my_handler.hasCallbacks(map.getCarLocations));
    }

    @Test
    public void demoModeAsksForNoVehiclesAndItsVehicleSwitchStillWorks() {
        MapActivity map = showMap(App.openMain(App.startLogin()));
        Menu menu = optionsMenu(map);
        // Turning vehicles off and back on must not start polling in demo mode.
        click(map, menu, R.id.itm_show_vehicles);
        click(map, menu, R.id.itm_show_vehicles);
        // 12 s covers the first poll 5 s after opening and a follow-up 6 s after a reply.
        runFor(12000);
        // Any reply, even the backend's refusal of this unregistered device, would have made carmarkers.
        assertNull(map.carmarkers);
    }

    /** "Get data": the backend's 4 places, 2 roads and 2 areas replace the stored ones. */
    private static MainActivity getData(MainActivity main) {
        // The update button starts the download, and the success toast marks that it has finished.
        main.findViewById(R.id.buttonupdate).performClick();
        App.waitForToast(main, R.string.get_data_successful);
        return main;
    }

    /** Opens the map from the main screen and waits for its places, areas and roads (2 s). */
    private static MapActivity showMap(MainActivity main) {
        main.findViewById(R.id.btn_show_map).performClick();
        // Robolectric starts no activity by itself, so the map is built from the intent the main
        // screen recorded.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // place_markers stays null until the map has loaded its places, so it serves as the map's
        // ready signal.
        App.waitFor(() -> map.place_markers != null);
        return map;
    }

    private static MapFragment mapFragment(MapActivity map) {
        // The panel is a framework MapFragment, so it is looked up through the activity's
        // framework FragmentManager.
        return (MapFragment) map.getFragmentManager().findFragmentById(R.id.mapPanel);
    }

    /** A finger down and up at a point of the map view, held for the given time. */
    private static void press(MapActivity map, Point p, long heldMs) {
        View view = mapFragment(map).getView();
        // Both events share one down time; the up event's later time, not any real wait, sets how
        // long the press lasts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + heldMs, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * The options menu as the map fills it. Robolectric opens no options panel here, and
     * clickMenuItem passes a new unchecked item each time, so a checkable item would never turn off.
     */
    private static Menu optionsMenu(MapActivity map) {
        // PopupMenu is used only for an empty Menu instance; no popup is shown.
        Menu menu = new PopupMenu(map, null).getMenu();
        map.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Clicks a menu item as the window passes it on. */
    private static void click(MapActivity map, Menu menu, int id) {
        // The test fails unless onMenuItemSelected reports the item as handled.
        assertTrue(map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)));
    }

    /** A GPS fix 5 s after the last (the service asks for fixes 5 s apart): 12.5 m/s, 1350.5 m up. */
    private static void fix(double lat, double lng) {
        // Idling 5 s first puts each fix 5 s after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // This speed and altitude give the 45.0 km/h and 1350.5 m labels checked in the first
        // test.
        l.setSpeed(12.5f);
        l.setAltitude(1350.5);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        // The fix goes to listeners registered with the shadow LocationManager; the idle that
        // follows runs any work they posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private static void runFor(long ms) {
        // The end time is computed once, so the wait lasts exactly ms of uptime from this call.
        long end = SystemClock.uptimeMillis() + ms;
        App.waitFor(() -> SystemClock.uptimeMillis() >= end);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // 1e-4° is about 11 m of latitude, room for the round trip through integer screen points.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }
}
