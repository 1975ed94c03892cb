/*
 * Robolectric tests for the add-place screen and for the NavigatorDB store. The screen tests open
 * NavActivity from the main screen's add-place button. They check that camera moves fill the
 * coordinate fields, that typed coordinates move the camera and that a save writes a new place
 * only when both name and description are given. The store tests call NavigatorDB directly,
 * starting from its seeded rows (473 points), and check lookups by key, status tables, banners,
 * vehicles and the location log.
 */
package mn.btgt.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mn.btgt.navigator.database.Area;
import mn.btgt.navigator.database.Banners;
import mn.btgt.navigator.database.LocationRow;
import mn.btgt.navigator.database.NavigatorDB;
import mn.btgt.navigator.database.Place;
import mn.btgt.navigator.database.Road;
import mn.btgt.navigator.database.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class NavAndStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened on the test's application; the tests assume it starts with the 473 seeded points and
     * no added ones.
     */
    private final NavigatorDB db = new NavigatorDB(context);

    /** The add-place screen as the main screen opens it, with the map it was handed. */
    private static NavActivity openAddPlace() {
        LoginActivity login = App.startLogin();
        MainActivity main = App.openMain(login);
        main.findViewById(R.id.btn_add_place).performClick();
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling runs posted work, such as the map's setup, before the tests read the map.
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    @Test
    public void addPlaceFollowsTheCameraGoesToPointsAndSavesThePlace() {
        NavActivity nav = openAddPlace();
        GoogleMap map = App.mapOf(nav, R.id.map);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        Place stored = db.getAllPoints().get(0);
        // Each stored point has a marker under its key, placed at the point's stored position.
        assertEquals(new LatLng(stored.get_lat(), stored.get_lng()), nav.place_markers.get(stored.get_key()).getPosition());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.9212345678, 106.9187654321), 12));
        // Moving the camera writes its target into both fields with six decimals.
        assertEquals("47.921234", App.text(nav, R.id.inp_lat));
        assertEquals("106.918765", App.text(nav, R.id.inp_long));
        // The last camera latitude is also kept in preferences; comparing the first 9 characters
        // (two digits, the point and six decimals) ignores any further digits.
        assertEquals("47.921234", App.prefs().getString("LAST_LAT", "").substring(0, 9));

        ((EditText) nav.findViewById(R.id.inp_lat)).setText("46.5");
        ((EditText) nav.findViewById(R.id.inp_long)).setText("105.25");
        nav.findViewById(R.id.btn_go_point).performClick();
        assertEquals(new LatLng(46.5, 105.25), map.getCameraPosition().target);
        // The jump keeps the zoom of 12 set by the camera move before it.
        assertEquals(12f, map.getCameraPosition().zoom, 0f);

        ((Spinner) nav.findViewById(R.id.spin_loc_type)).setSelection(nav.loc_types.indexOfKey(27));
        ((EditText) nav.findViewById(R.id.inp_loc_name)).setText("Шинэ буудал");
        ((EditText) nav.findViewById(R.id.inp_loc_desc)).setText("Хөдөөгийн нисэх буудал");
        // With every field valid, saving closes the screen and adds a new point.
        nav.findViewById(R.id.btn_save_location).performClick();
        assertTrue(nav.isFinishing());
        List<Place> added = db.getNewPoints();
        assertEquals(1, added.size());
        Place p = added.get(0);
        assertEquals("Шинэ буудал", p.get_name());
        // Type 27 matches the spinner position chosen through loc_types.indexOfKey(27); the zoom
        // is the camera's 12.
        assertEquals(27, p.get_type());
        assertEquals(46.5, p.get_lat(), 0);
        assertEquals(105.25, p.get_lng(), 0);
        assertEquals(12f, p.get_zoom(), 0f);
    }

    @Test
    public void aPlaceNeedsNameAndDescription() {
        NavActivity nav = openAddPlace();
        // The name is checked before the description, and each failed check shows a toast and
        // keeps the screen open.
        nav.findViewById(R.id.btn_save_location).performClick();
        assertEquals("Цэгийн нэрийг бичнэ үү!", ShadowToast.getTextOfLatestToast());
        ((EditText) nav.findViewById(R.id.inp_loc_name)).setText("Худаг");
        nav.findViewById(R.id.btn_save_location).performClick();
        assertEquals("Цэгийн тайлбар бичнэ үү!", ShadowToast.getTextOfLatestToast());
        assertFalse(nav.isFinishing());
        // A failed save writes no row.
        assertTrue(db.getNewPoints().isEmpty());
    }

    @Test
    public void vehiclesAreAddedListedByNameAndDeleted() {
        db.addVehicle(new Vehicle(7, "Зил-130", 1, "ачааны"));
        db.addVehicle(new Vehicle(3, "Ланд крузер", 1, null));
        List<Vehicle> all = db.getAllVehicles();
        // In name order, Зил-130 comes before Ланд крузер; the null extra of the second vehicle
        // was stored without error.
        assertEquals("Зил-130", all.get(0).get_name());
        assertEquals("Ланд крузер", all.get(1).get_name());
        assertEquals("ачааны", all.get(0).get_extra());
        // delete_byID removes the vehicle with id 7, leaving only id 3.
        db.delete_byID(7);
        all = db.getAllVehicles();
        assertEquals(1, all.size());
        assertEquals(3, all.get(0).get_id());
    }

    @Test
    public void areaAndRoadByKeyTheLastRowOfARepeatedKeyAndEmptyForAMissingOne() {
        // Both rows share the key area_1, and the lookup returns the one added second.
        db.addAreaMultiple(Arrays.asList(
                new Area("Богд хан уул", "area_1", "", "00FF00", "", "106.9,47.8;107.0,47.8;107.0,47.9", 1, ""),
                new Area("Богд хан уул (шинэ)", "area_1", "", "00AA00", "", "106.8,47.8;107.0,47.8;107.0,47.9", 1, "")));
        Area area = db.getAreaByKey("area_1");
        assertEquals("Богд хан уул (шинэ)", area.get_name());
        assertEquals("106.8,47.8;107.0,47.8;107.0,47.9", area.get_points());
        // A missing key gives an empty Area, not null, so only its name is null.
        assertNull(db.getAreaByKey("area_2").get_name());

        db.addRoadMultiple(Arrays.asList(new Road("Зайсан", "road_5", "0000FF", "2км", "47.88,106.91|47.90,106.92", 5)));
        Road road = db.getRoadByKey("road_5");
        assertEquals("Зайсан", road.get_name());
        assertEquals("47.88,106.91|47.90,106.92", road.get_points());
        assertNull(road.get_extra()); // not its server id
        assertNull(db.getAllRoads().get(0).get_extra());
        // A missing road key also gives an empty object, with id 0.
        assertEquals(0, db.getRoadByKey("road_6").get_id());
    }

    @Test
    public void statusesCountsRandomBannerAndTheLocationLog() {
        Place seeded = db.getAllPoints().get(0);
        SparseIntArray byId = db.getAllStatusById("points");
        assertEquals(473, byId.size());
        // Each seeded point has a row in the status table; the first one's status is 1.
        assertEquals(1, byId.get(seeded.get_id()));
        HashMap<String, Integer> byKey = db.getAllStatusByKey("points");
        assertEquals(Integer.valueOf(1), byKey.get(seeded.get_key()));
        assertEquals(1, db.getStatusById("points", "" + seeded.get_id()));
        // An id that is not in the table gives -1.
        assertEquals(-1, db.getStatusById("points", "99999"));
        assertEquals(473, db.getRowCount("points"));

        // With no banners stored the random pick is null; with exactly one stored, it has to
        // return that one.
        assertNull(db.getRandomBanner());
        db.addBanners(Arrays.asList(new Banners(4, "http://www.tracker.example/assets/a.png", "a.png", "Тал нутаг", "99001122", 5)));
        Banners banner = db.getRandomBanner();
        assertEquals(4, banner.get_id());
        assertEquals("Тал нутаг", banner.get_info());

        // The rows are added out of time order (2000, then 1000), and the log comes back oldest
        // first: index 0 is the 1000 row and index 1 the 2000 row with speed 12.5.
        assertTrue(db.addLocation(new LocationRow(47.92, 106.91, 2000L, 12.5f, 8f, 1350)));
        assertTrue(db.addLocation(new LocationRow(47.91, 106.90, 1000L, 10f, 6f, 1340)));
        List<LocationRow> log = db.getAllLocations();
        assertEquals(2, log.size());
        assertEquals(47.91, log.get(0).get_latitude(), 0);
        assertEquals(12.5f, log.get(1).get_speed(), 0f);
    }
}
