/*
 * Runs the launchable activity of package lint.manu under Robolectric and checks its torch,
 * battery gauge, screen-on buttons, links to other apps, info dialog and teardown. Every test
 * calls start() first, which fills the controller and activity fields that all helpers read. The
 * helpers inspect results through Robolectric shadows: the resource ID a drawable was inflated
 * from, the length of the last vibration, and the activity's private camera. Battery changes are
 * broadcast and then the main looper is idled, so the app's receiver has run before any assertion.
 */
package lint.manu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LinternaTest {
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	/**
	 * getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
	 * which makes start() fail with a NullPointerException; setup() drives the activity through
	 * create, start and resume so its views, receiver and camera already exist.
	 */
	@SuppressWarnings("unchecked")
	private void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("lint.manu");
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(main, launch).setup();
		activity = controller.get();
	}

	/**
	 * Reads the activity's private field named camera by reflection, so renaming that field breaks
	 * every test that touches the camera.
	 */
	private Camera camera() {
		return ReflectionHelpers.getField(activity, "camera");
	}

	/**
	 * The shadow reports the duration of the last vibrate call, or 0 if nothing has vibrated yet.
	 */
	private long vibration() {
		return shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Comparing the source resource ID lets tests check which R.drawable was set without comparing
	 * bitmaps.
	 */
	private int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private int res(int viewId) {
		return res(((ImageView) activity.findViewById(viewId)).getDrawable());
	}

	private int background(int viewId) {
		return res(activity.findViewById(viewId).getBackground());
	}

	private void click(int viewId) {
		assertTrue(activity.findViewById(viewId).performClick());
	}

	/**
	 * Broadcast delivery is queued on the main looper, so without idle() the receiver would not
	 * have run when the caller asserts.
	 */
	private void battery(Intent level) {
		activity.sendBroadcast(level);
		shadowOf(activity.getMainLooper()).idle();
	}

	private static Intent level(int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
	}

	@Test
	public void launch() throws Exception {
		// The sticky broadcast is sent before start(), so the receiver registered at creation gets
		// level 60 right away; 60 falls in the 51–75 band, which maps to bat3.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(level(60));
		start();
		assertTrue(activity instanceof linterna);
		assertEquals(R.drawable.bat3, res(R.id.imagebat));
		assertTrue(((ViewGroup) activity.findViewById(R.id.layouAdemob)).getChildAt(0) instanceof AdView);
		SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.linearLayoPreview)).getChildAt(0);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric creates no real surface, so the test calls the registered callbacks itself,
		// passing a 1×1 size.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1, 1);
		}
		assertEquals(holder, shadowOf(camera()).getPreviewDisplay());
		assertTrue(shadowOf(camera()).isPreviewing());
		// getGlobalVisibleRect returns true only when the view is laid out with some area visible
		// on screen.
		for (int id : new int[] { R.id.imagebat, R.id.flash, R.id.activar, R.id.actFijo, R.id.desFijo, R.id.masapps, R.id.info }) {
			assertTrue(activity.findViewById(id).getGlobalVisibleRect(new Rect()));
		}
	}

	@Test
	public void torchOnAndOff() throws Exception {
		start();
		click(R.id.activar);
		assertEquals(30, vibration());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(R.drawable.encender, res(R.id.activar));
		assertEquals(R.drawable.ledence, background(R.id.flash));
		assertEquals(R.drawable.lineafocover, background(R.id.lineadefoco));
		// A second click on the same button toggles the torch back off.
		click(R.id.activar);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.activa, res(R.id.activar));
		assertEquals(R.drawable.ledapa, background(R.id.flash));
		assertEquals(R.drawable.lineafoco, background(R.id.lineadefoco));
	}

	@Test
	public void batteryLevels() throws Exception {
		start();
		// Each pair is a level and the expected image, pinning both edges of each band: above 75
		// gives bat4, 51–75 bat3, 26–50 bate2, 16–25 bat1.
		int[][] cases = { { 76, R.drawable.bat4 }, { 75, R.drawable.bat3 }, { 51, R.drawable.bat3 }, { 50, R.drawable.bate2 },
				{ 26, R.drawable.bate2 }, { 25, R.drawable.bat1 }, { 16, R.drawable.bat1 } };
		for (int[] c : cases) {
			battery(level(c[0]));
			assertEquals("level " + c[0], c[1], res(R.id.imagebat));
		}
		// No vibration happens for any level down to 16; level 15 is the first to give bat0 and a
		// 300 ms vibration.
		assertEquals(0, vibration());
		battery(level(15));
		assertEquals(R.drawable.bat0, res(R.id.imagebat));
		assertEquals(300, vibration());
		// After level 90, a battery intent with no level extra shows bat0 again, the same image as
		// level 15.
		battery(level(90));
		battery(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals(R.drawable.bat0, res(R.id.imagebat));
	}

	@Test
	public void keepScreenOnAndLetItSleep() throws Exception {
		start();
		click(R.id.actFijo);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(activity.getString(R.string.activaFijo), ShadowToast.getTextOfLatestToast());
		click(R.id.desFijo);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(activity.getString(R.string.desacFijo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreApps() throws Exception {
		start();
		click(R.id.masapps);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Only the scheme is checked, so the rest of the market URI can change without breaking
		// this test.
		assertEquals("market", market.getData().getScheme());
	}

	@Test
	public void batteryApp() throws Exception {
		start();
		click(R.id.imagebat);
		// The shadow records the started intent without resolving it, so the target class does not
		// need to exist here.
		assertEquals("bateria.alert.Bateria", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void absentAppsFallBack() throws Exception {
		start();
		// With checkActivities(true), startActivity throws ActivityNotFoundException when no
		// activity resolves the intent, which makes the app take its fallback paths.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.masapps);
		assertEquals(activity.getString(R.string.marketno), ShadowToast.getTextOfLatestToast());
		// Registering a browser for exactly this web URI makes it resolvable, so the battery
		// button's fallback must open this URI.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=bateria.alert"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, browser);
		click(R.id.imagebat);
		assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void information() throws Exception {
		start();
		click(R.id.info);
		assertEquals(30, vibration());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.tituloinfo), shadowOf(dialog).getTitle().toString());
		assertEquals(R.drawable.icon, res(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()));
		TextView text = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.informa), text.getText().toString());
		// Two URLSpans show that the links in the informa text were made into spans, and
		// LinkMovementMethod is what makes taps on them work.
		assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void back() throws Exception {
		start();
		// Only a key-down event is sent, so the release and finish must already happen on key
		// down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(camera()).isReleased());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leaving() throws Exception {
		start();
		click(R.id.info);
		// Pausing alone must close the dialog, release the camera and finish; after destroy, no
		// receiver may still be registered.
		controller.pause();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(camera()).isReleased());
		assertTrue(activity.isFinishing());
		controller.stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
