/*
 * Feeds accelerometer readings through Robolectric's sensor shadow and checks when the page's body
 * onshake runs and the shake sound plays. setUp registers the sensor before launching so the app
 * can find it, then sends a zero reading as the baseline. Each onshake run appends one 'x' to
 * hidden 'shaken', so its length counts the runs. shakenAfterQueuedScripts reads that count only
 * after a later marker script has run.
 */
package com.wellebex.mobile.hsbrowser;

import static com.wellebex.mobile.hsbrowser.LaunchedApp.launch;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.run;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.site;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.value;
import static com.wellebex.mobile.hsbrowser.LaunchedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The accelerometer's shakes run the open page's body onshake, with the shake sound. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * A shadow-built accelerometer; it must be added to the sensor manager before launch, or the
	 * app finds no sensor to listen to.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private ShadowSensorManager sensors;

	@Before
	public void setUp() throws Exception {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		launch(site("shaketest/shake.hsml", "<hsml><style src=\"shake.css\"/>"
				+ "<body onshake=\"setValue('shaken',strCat(getValue('shaken'),'x'))\">"
				+ "<hidden id=\"shaken\" value=\"\"/><hidden id=\"mark\"/><hidden id=\"on\"/></body></hsml>",
				"shaketest/shake.css", "body { width: 100px; }"),
				"shaketest/shake.hsml");
		// The first reading only sets the starting point.
		accelerate(0);
	}

	@After
	public void tearDown() throws Exception {
		LaunchedApp.stop();
	}

	/** A reading of x m/s² on the x axis, over 100 ms after the last one as the app samples. */
	private void accelerate(float x) throws InterruptedException {
		// Sleeping 120 ms keeps each reading past the app's 100 ms sampling gap, so no reading is
		// skipped as too early.
		Thread.sleep(120);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, 0 }).build());
	}

	/** The value of shaken once the scripts the readings queued have run. */
	private static String shakenAfterQueuedScripts(String mark) {
		// The mark script queues behind any onshake scripts the readings queued; once 'mark'
		// shows, those ran first and 'shaken' is final.
		run("setValue('mark','" + mark + "')");
		waitFor(() -> mark.equals(value("mark")));
		return value("shaken");
	}

	@Test
	public void strongShakeRunsOnshakeWithTheSoundWeakOrRepeatedOnesDoNot() throws Exception {
		// A change from 0 to 1 is too weak to count as a shake.
		accelerate(1);
		assertEquals("", shakenAfterQueuedScripts("weak"));

		// The jump from 1 to 1001 counts as a shake; the next reading falls back to 1, yet
		// 'shaken' must end as a single 'x'.
		accelerate(1001);
		// A second strong reading, well within 2 s of the first.
		accelerate(1);
		assertEquals("x", shakenAfterQueuedScripts("strong"));
		// The activity's mSoundPool is read by reflection, and the shadow's playedSounds list must
		// hold exactly one entry: the sound plays once, as onshake runs once.
		SoundPool pool = ReflectionHelpers.getField(LaunchedApp.activity, "mSoundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(1, played.size());
	}

	@Test
	public void setshakeNoStopsOnshakeAndGetshakeTellsIt() throws Exception {
		// After setshake('NO'), getshake() returns "0"; waiting on that makes sure the switch took
		// effect before the strong reading.
		run("setshake('NO')");
		run("setValue('on',getshake())");
		waitFor(() -> "0".equals(value("on")));
		accelerate(1001);
		assertEquals("", shakenAfterQueuedScripts("off"));
	}
}
