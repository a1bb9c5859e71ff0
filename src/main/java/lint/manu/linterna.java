/*
 * A flashlight screen that opens the device camera once in onCreate and attaches a code-built
 * SurfaceView as its preview, whose callbacks bind the holder and start the preview. enciendeLed
 * turns the torch on or off by rewriting the camera's flash mode, with activado recording which
 * state is current. A battery broadcast receiver swaps the level icon. Two radio buttons add or
 * clear keep-screen-on. The camera is released on Back or onPause, and both also finish the
 * activity, so every launch opens the camera afresh.
 */
package lint.manu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class linterna extends Activity implements SurfaceHolder.Callback {
	/**
	 * Shared by the surface callbacks, the torch toggle, and the Back and pause handlers; after
	 * release() the activity is always finished.
	 */
	private Camera camera;
	/**
	 * Re-read from the camera before each flash change, so the copy taken in onCreate only lasts
	 * until the first toggle.
	 */
	private Camera.Parameters parameters;
	private ImageButton activar;
	/**
	 * True while FLASH_MODE_TORCH is set; it picks the branch in enciendeLed and is flipped at the
	 * end of each branch.
	 */
	private boolean activado = false;
	private ImageView imagenBat;
	private ImageView flash;
	private AlertDialog dialogoInfo = null;
	private AdView adView;
	private LinearLayout linearfoco;
	private RadioButton actFijo;
	private RadioButton desFijo;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Starts the preview whenever the surface's size or format changes. The holder must
		// already have been bound in surfaceCreated.
		camera.startPreview();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		camera = Camera.open();
		parameters = camera.getParameters();

		// The surface exists only in code and is added to linearLayoPreview further down; its
		// callbacks fire only once it is attached to that layout.
		SurfaceView _surface = new SurfaceView(this);
		SurfaceHolder holder = _surface.getHolder();
		holder.addCallback(this);
		// Creamos el objeto AdView con el ID del bloque de anuncios.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);

		// Buscamos el layout con el id layouAdemob
		LinearLayout layoutAdmob = (LinearLayout) findViewById(R.id.layouAdemob);

		// agregamos el adView al view (LinearLayout represent)
		layoutAdmob.addView(adView);

		// Creamos la solicitud de petición
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		actFijo = (RadioButton) findViewById(R.id.actFijo);
		desFijo = (RadioButton) findViewById(R.id.desFijo);

		flash = (ImageView) findViewById(R.id.flash);
		activar = (ImageButton) findViewById(R.id.activar);
		imagenBat = (ImageView) findViewById(R.id.imagebat);
		linearfoco = (LinearLayout) findViewById(R.id.lineadefoco);
		ViewGroup v = (ViewGroup) findViewById(R.id.linearLayoPreview);
		v.addView(_surface);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the latest battery
		// state as soon as it is registered and the icon is set at once. It is unregistered in
		// onDestroy.
		this.registerReceiver(this.myBatteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

	}

	// Funcion que nos lleva al market.
	public void irgoogleplay(View view) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A 30 ms tap that every button handler gives as feedback.
		vibrator.vibrate(30);

		try {
			// If no installed app handles the market: scheme, startActivity throws, and the catch
			// shows a toast instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:Sample.Dev")));
		} catch (Exception e) {
			Toast.makeText(linterna.this, getString(R.string.marketno), Toast.LENGTH_LONG).show();
		}

	}
	
	//Desactivamos Bloqueo
	public void desactibloqueo(View view) {
		// Acts only when desFijo is the checked option. Clearing keep-screen-on lets the display
		// time out again.
		if (desFijo.isChecked()) {
			desativoFlas();
			Toast.makeText(linterna.this, getString(R.string.desacFijo), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//Activamos Bloqueo
	public void fijabloqueo(View view) {
		if (actFijo.isChecked()) {
			activoFlas();
			Toast.makeText(linterna.this, getString(R.string.activaFijo), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void irbateria(View view) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		try {
			// Launches another app's launcher activity by explicit component, in a new task. If
			// that app is absent, startActivity throws and the catch opens its store page instead.
			ComponentName cn = new ComponentName("bateria.alert",
					"bateria.alert.Bateria");
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://market.android.com/details?id=bateria.alert")));
		}
	}

	public void enciendeLed(View view) {

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		// Turning off sets FLASH_MODE_OFF but keeps the preview running. Turning on sets torch
		// mode and then calls startPreview again.
		if (activado) {
			activar.setBackgroundResource(R.drawable.linea);
			linearfoco.setBackgroundResource(R.drawable.lineafoco);

			activar.setImageResource(R.drawable.activa);
			parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);

			flash.setBackgroundResource(R.drawable.ledapa);
			activado = false;
		} else {
			parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();

			activar.setImageResource(R.drawable.encender);

			linearfoco.setBackgroundResource(R.drawable.lineafocover);

			activar.setBackgroundResource(R.drawable.linea);
			flash.setBackgroundResource(R.drawable.ledence);
			activado = true;
		}
	}

	public void muestrainformacion(View view) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		informacion();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the camera before finishing. The method returns false for every key and
		// never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			camera.release();
			this.finish();
		}
		return false;
	}

	private void informacion() {
		// Linkify.ALL turns URLs, e-mail addresses and phone numbers in the text into spans. The
		// message TextView is looked up only after show(), so that the links become clickable.
		final SpannableString s = new SpannableString(getString(R.string.informa));
		Linkify.addLinks(s, Linkify.ALL);
		dialogoInfo = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(R.string.tituloinfo).setMessage(s).create();
		dialogoInfo.show();
		((TextView) dialogoInfo.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private BroadcastReceiver myBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contex, Intent inten) {

			String action = inten.getAction();
			action.equals(Intent.ACTION_BATTERY_CHANGED);

			// The raw level is compared directly against percentages, and the scale extra is never
			// read. A missing extra yields 0, which shows bat0.
			int carga = inten.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			// For example, a level of 20 fails the first test and shows bat1. A level of 15 shows
			// bat0 and also vibrates for 300 ms, on every broadcast while the level stays that
			// low.
			if (carga <= 15) {
				imagenBat.setImageDrawable(getResources().getDrawable(
						R.drawable.bat0));
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(300);

			} else if (carga <= 25) {
				imagenBat.setImageDrawable(getResources().getDrawable(
						R.drawable.bat1));
			} else if (carga <= 50) {
				imagenBat.setImageDrawable(getResources().getDrawable(
						R.drawable.bate2));
			} else if (carga <= 75) {
				imagenBat.setImageDrawable(getResources().getDrawable(
						R.drawable.bat3));
			} else {
				imagenBat.setImageDrawable(getResources().getDrawable(
						R.drawable.bat4));
			}

		}
	};

	@Override
	protected void onPause() {
		adView.pause();

		super.onPause();
		// The dialog exists only after the info button has been pressed once, so it is cancelled
		// here only if it was created.
		if (dialogoInfo != null) {
			dialogoInfo.cancel();
		}
		// Leaving the screen frees the camera and ends the activity, so nothing holds the camera
		// in the background.
		camera.release();
		this.finish();
	}

	// Metodos para mantener la pantalla encendida
	protected void activoFlas() {
		// Resumes the banner and adds the window flag, so the screen stays on while this activity
		// is visible.
		adView.resume();
		super.onResume();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void desativoFlas() {
		super.onResume();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(myBatteryReceiver);

	}

}
