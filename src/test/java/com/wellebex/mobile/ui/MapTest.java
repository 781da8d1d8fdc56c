/*
 * Checks the map tag and location lookups in the launched app, with fine and coarse location
 * granted before each test and the app stopped after. fix sets the location manager's last GPS
 * fix, tapAt sends a down and an up at one point, and page scripts write into hidden fields that
 * waitFor polls. The map test reads the activity's MapView overlays by position: markers first, my
 * location second, and the route last once a fix has come in.
 */
package com.wellebex.mobile.ui;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.activity;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.latestMessage;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.page;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.wellebex.mobile.hsbrowser.LaunchedApp;
import com.wellebex.mobile.jfm.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map tag and the device location, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		// Granted up front so the app's location requests are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/** Android's last GPS fix becomes lat, lon. */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A finger's tap at (x, y) of the map. */
	private static void tapAt(MapView map, float x, float y) {
		// Both events share one down time, making them one tap at a single instant.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
	}

	/**
	 * A 300x300 map fills its room; it pins the params' markers (a bad one skipped) around their
	 * average, a marker's popup runs its onclick, and the first fix shows my location, runs
	 * onlocated and draws the walking route from there to endpoint; a route answered after the map
	 * has left draws nothing.
	 */
	@Test
	public void mapPinsMarkersRunsThePopupsOnclickAndRoutesFromTheFixToEndpoint() throws Exception {
		launch(site("maptest/map.hsml", "<hsml><style src=\"map.css\"/><body>"
				+ "<map id=\"m\" showuserlocation=\"true\" endpoint=\"30.1,120.1\""
				+ " onlocated=\"setValue('located','1')\">"
				+ "<param value=\"30,120\" caption=\"A\" onclick=\"setValue('done','A')\"/>"
				+ "<param value=\"north,east\" caption=\"bad\"/>"
				+ "<param value=\"30.05,120.05\" caption=\"B\" onclick=\"setValue('done','B')\"/>"
				+ "</map><hidden id=\"done\"/><hidden id=\"located\"/></body></hsml>",
				"maptest/map.css", "map { width: 300px; height: 300px; }"), "maptest/map.hsml");
		// activity is LaunchedApp's running activity, which holds the MapView the map tag fills.
		MapView map = activity.mvMapView;
		assertEquals(300, map.getWidth());
		assertEquals(300, map.getHeight());
		// Two items, not three: the param north,east cannot be read as a point and is skipped.
		assertEquals(2, ((ItemizedOverlay<?>) map.getOverlays().get(0)).getAllItem().size());
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

		// Zoom 12 draws 256 * 4096 / 360 pixels a degree; A lies 0.025 degrees south-west of the
		// centre, its pin's foot at about (77, 223) and its popup 50 pixels above that.
		float d = (float) (0.025 * 256 * 4096 / 360);
		// d comes to about 72.8, so this tap lands 5 pixels above A's pin foot and the next 60
		// above it, on the popup, which runs A's onclick.
		tapAt(map, 150 - d, 150 + d - 5);
		tapAt(map, 150 - d, 150 + d - 60);
		waitFor(() -> "A".equals(value("done")));

		fix(30.0, 119.9);
		// Advances the main looper 5 s so scheduled location work runs and picks up the fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> "1".equals(value("located")));
		waitFor(() -> map.getOverlays().get(map.getOverlays().size() - 1) instanceof RouteOverlay);
		// The fix comes in Baidu coordinates, 0.006 north and 0.0065 east of the device's.
		GeoPoint centre = map.getController().getCenter();
		// 30.0 plus 0.006 is 30.006, or 30006000 in E6 units; 119.9 plus 0.0065 is 119.9065, or
		// 119906500.
		assertEquals(30006000, centre.getLatitudeE6());
		assertEquals(119906500, centre.getLongitudeE6());
		RouteOverlay route = (RouteOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		// The route spans from the shifted fix to endpoint 30.1,120.1: 94000 by 193500 in E6
		// units.
		assertEquals(30100000 - 30006000, route.getLatSpanE6());
		assertEquals(120100000 - 119906500, route.getLonSpanE6());

		// A route search still running when the map leaves the page answers into no map.
		Mapview mapview = (Mapview) page().getElementById("m").getView();
		// A route search is started and the view unbound right away, so the answer arrives with no
		// map bound; the idle below must not throw.
		mapview.walkSearch(false);
		mapview.unbindElement();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** With needlocation=true, getlocation() gives "" until the dialog's OK has located the device. */
	@Test
	@Config(shadows = LaunchedApp.Settings.class)
	public void needlocationDialogsOkLocatesAndGetlocationGivesTheFix() throws Exception {
		// LaunchedApp.Settings is installed as a shadow for this test, and more feeds it
		// needlocation=true.
		LaunchedApp.Settings.more = () -> "needlocation=true";
		launch(site("maptest/loc.hsml", "<hsml><style src=\"loc.css\"/><body>"
				+ "<hidden id=\"loc\" value=\"none\"/></body></hsml>",
				"maptest/loc.css", "hidden { width: 1px; }"), "maptest/loc.hsml");
		run("setValue('loc',getlocation())");
		// With needlocation set and no answer to the dialog yet, getlocation gives an empty
		// string.
		waitFor(() -> "".equals(value("loc")));
		fix(30.5, 120.25);
		// The fix is set before OK is pressed, so locating finds it at once; the message check
		// confirms the location dialog is the one shown.
		assertTrue(latestMessage().contains("要定位您的位置信息"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// The fix is handed over on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		run("setValue('loc',getlocation())");
		// The fix comes back as lat,lon just as set, without the shift the map's centre shows.
		waitFor(() -> "30.5,120.25".equals(value("loc")));
	}
}
