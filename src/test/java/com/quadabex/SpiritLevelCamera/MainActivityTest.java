/*
 * Drives MainActivity under Robolectric with a shadow accelerometer, a shadow camera and the app's
 * private preferences. Helpers feed tilt samples, read where the level mark sits from the image
 * view's matrix, and evaluate the saved cubic. The tests cover startup and camera attach, pause
 * and resume, a missing camera, averaging with the default fit, range warnings with a saved fit,
 * and the four-step calibration with Set and Cancel.
 */
package com.quadabex.SpiritLevelCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void addAccelerometer() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * The tests show a seven-sample average, so sending the same value seven times makes the
	 * average equal that value.
	 */
	private void tilt(float x, float z, int times) {
		for (int i = 0; i < times; i++)
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, 0, z}).build());
	}

	// The mark turns about the view's centre, so where that centre goes is its vertical shift.
	private float markY() {
		ImageView view = activity.imageView;
		// Integer halves are used for both the mapped point and the subtraction, so only the
		// matrix's vertical shift remains.
		float[] centre = {view.getWidth() / 2, view.getHeight() / 2};
		view.getImageMatrix().mapPoints(centre);
		return centre[1] - view.getHeight() / 2;
	}

	private String detail() {
		return activity.tvDetail.getText().toString();
	}

	private Camera camera() {
		// Read by reflection, so renaming mCamera in MainActivity breaks these tests.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	private CameraPreview preview() {
		// The preview is child 0 of the container, and the startup test pins imageView at child 1
		// and tvDetail at child 3.
		return (CameraPreview) ((RelativeLayout) activity.findViewById(R.id.preview_container)).getChildAt(0);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void assertButtons(int adjust, int setAndCancel) {
		assertEquals(adjust, activity.findViewById(R.id.AdjustBtn).getVisibility());
		assertEquals(setAndCancel, activity.findViewById(R.id.SetBtn).getVisibility());
		assertEquals(setAndCancel, activity.findViewById(R.id.CancelBtn).getVisibility());
	}

	/**
	 * Evaluates a z³ + b z² + c z + d from the four stored strings; a missing key reaches
	 * parseDouble as null and throws NullPointerException.
	 */
	private static double cubic(SharedPreferences p, double z) {
		double a = Double.parseDouble(p.getString(MainActivity.PREF_COEA, null));
		double b = Double.parseDouble(p.getString(MainActivity.PREF_COEB, null));
		double c = Double.parseDouble(p.getString(MainActivity.PREF_COEC, null));
		double d = Double.parseDouble(p.getString(MainActivity.PREF_COED, null));
		return a * z * z * z + b * z * z + c * z + d;
	}

	private SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsLevelMarkAndCameraPreview() {
		start();
		assertButtons(View.VISIBLE, View.INVISIBLE);
		assertEquals("Adjust", ((Button) activity.findViewById(R.id.AdjustBtn)).getText().toString());
		assertEquals("Set", ((Button) activity.findViewById(R.id.SetBtn)).getText().toString());
		assertEquals("Cancel", ((Button) activity.findViewById(R.id.CancelBtn)).getText().toString());
		RelativeLayout container = activity.findViewById(R.id.preview_container);
		assertSame(activity.imageView, container.getChildAt(1));
		assertNotNull(activity.imageView.getDrawable());
		assertSame(activity.tvDetail, container.getChildAt(3));

		// The test marks the surface ready by hand; the camera opened in onResume must then be
		// attached with orientation 90 and be previewing.
		preview().surfaceCreated(preview().getHolder());
		ShadowCamera camera = shadowOf(camera());
		assertSame(preview().getHolder(), camera.getPreviewDisplay());
		assertTrue(camera.isPreviewing());
		assertEquals(90, camera.getDisplayOrientation());
	}

	@Test
	public void pauseReleasesCameraAndResumeOpensANewOne() {
		start();
		preview().surfaceCreated(preview().getHolder());
		Camera first = camera();
		// Pause must release the camera and unregister the sensor listener. Because
		// surfaceDestroyed is never called here, the surface stays ready, so resume's new camera
		// is attached at once.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		assertTrue(sensors().getListeners().isEmpty());
		controller.resume();
		assertFalse(sensors().getListeners().isEmpty());
		assertNotSame(first, camera());
		assertSame(preview().getHolder(), shadowOf(camera()).getPreviewDisplay());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Implements(Camera.class)
	public static class ShadowNoCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowNoCamera.class)
	public void noCameraFinishes() {
		start();
		assertEquals("No Camera found.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void markFollowsAveragedTiltWithDefaultFit() {
		start();
		tilt(7, 7, 1);
		// One sample among six zeros averages 1: the default cubic at 1, rotated by (int)(1/4pi*90)+1 = 8 degrees.
		assertEquals(1.8952689008567507 - 2.46351904946566 - 98.76431963213467 + 53.68139927844006, markY(), 1e-3);
		// For a rotation matrix the skew-Y entry is sin of the angle, so this confirms the
		// 8-degree turn.
		float[] v = new float[9];
		activity.imageView.getImageMatrix().getValues(v);
		assertEquals(Math.sin(Math.toRadians(8)), v[Matrix.MSKEW_Y], 1e-5);
		// With no saved fit, the detail text asks for calibration.
		assertEquals(activity.getString(R.string.msgDoInit), detail());
		// Six more zeros leave the 7 as the oldest of seven samples, still averaging 1; the next
		// zero pushes it out and the average drops to 0.
		tilt(0, 0, 6);
		assertEquals(1f, activity.nowRange, 1e-6);
		tilt(0, 0, 1);
		assertEquals(0f, activity.nowRange, 0f);
	}

	@Test
	public void savedFitWarnsOnlyWhenMarkLeavesRange() {
		// With only c = 100 saved, the mark shift is 100·z: z = 2 gives 200 with no warning, while
		// z = 3 and z = −3 give ±300 and both warn.
		pref().edit().putString("CoeA", "0").putString("CoeB", "0").putString("CoeC", "100").putString("CoeD", "0").commit();
		start();
		tilt(0, 2, 7);
		assertEquals(200f, markY(), 1e-3);
		assertEquals("", detail());
		tilt(0, 3, 7);
		assertEquals(activity.getString(R.string.msgTooLean), detail());
		tilt(0, -3, 7);
		assertEquals(activity.getString(R.string.msgTooLean), detail());
	}

	@Test
	public void calibrationFitsFourCapturesAndIsReadBack() {
		start();
		click(R.id.AdjustBtn);
		assertButtons(View.INVISIBLE, View.VISIBLE);
		// In adjust mode the mark sits at a fixed target for each step, whatever the tilt. Set
		// records the tilt, and after the fourth Set the cubic through the four (tilt, target)
		// pairs is saved.
		float[] captures = {2, -2, 1, -1};
		float[] targets = {-195, 195, -65, 65};
		int[] messages = {R.string.msgAdjust1, R.string.msgAdjust2, R.string.msgAdjust3, R.string.msgAdjust4};
		for (int i = 0; i < 4; i++) {
			tilt(0, captures[i], 7);
			assertEquals(targets[i], markY(), 1e-3);
			assertEquals(activity.getString(messages[i]), detail());
			click(R.id.SetBtn);
		}
		assertButtons(View.VISIBLE, View.INVISIBLE);
		assertEquals(activity.getString(R.string.msgAdjustSuccess), ShadowToast.getTextOfLatestToast());
		// Four points fix four coefficients, so the saved cubic must pass exactly through every
		// pair.
		for (int i = 0; i < 4; i++) assertEquals(targets[i], cubic(pref(), captures[i]), 1e-6);

		// A full teardown and a fresh activity must read the fit back from preferences. Tilt −2
		// then lands on its target of 195 with no warning.
		controller.pause().stop().destroy();
		start();
		tilt(0, -2, 7);
		assertEquals(195f, markY(), 1e-3);
		assertEquals("", detail());
	}

	@Test
	public void cancelReturnsToNormalModeWithoutSaving() {
		start();
		click(R.id.AdjustBtn);
		tilt(0, 2, 7);
		click(R.id.SetBtn);
		// Cancel after one capture abandons calibration: the failure toast shows and no
		// coefficient is written.
		click(R.id.CancelBtn);
		assertButtons(View.VISIBLE, View.INVISIBLE);
		assertEquals(activity.getString(R.string.msgAdjustFailure), ShadowToast.getTextOfLatestToast());
		assertFalse(pref().contains(MainActivity.PREF_COEA));
		// One sample is enough to refresh the detail text, which still asks for calibration
		// because no fit exists.
		tilt(0, 2, 1);
		assertEquals(activity.getString(R.string.msgDoInit), detail());
	}
}
