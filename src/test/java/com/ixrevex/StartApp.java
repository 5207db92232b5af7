package com.ixrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrevex.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (kept out of the plain test run: the name matches no test pattern). Does the host's
 * part: starts the server replacement on the port of the setting server_url, launches the
 * manifest's launcher activity on a fresh install, lets it settle, draws the screen to
 * target/start-1.png and prints the texts it shows. With -Dgender=male or female it then taps that
 * gender on the guide and does the same for the screen that follows (target/start-2.png).
 *
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dgender=female]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static AppServer server;

	/** Before the app starts, as on a phone whose server is up. */
	@BeforeClass
	public static void startServer() throws Exception {
		// The app here keeps its own addresses, so the server has to listen on the port of the
		// setting server_url.
		server = AppServer.start(AppServer.settingPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = show(launch, 1);
		String gender = System.getProperty("gender", "");
		if (!gender.isEmpty()) {
			// "male" taps the male image; any other non-empty value taps the female one.
			screen.findViewById(gender.equals("male") ? R.id.ivMale : R.id.ivFemale).performClick();
			// The activity the guide started after the tap; it has to be launched by hand.
			show(shadowOf(screen).getNextStartedActivity(), 2);
		}
	}

	/** Launches the intent's activity, lets its requests and timers run for 5 s, draws and prints it. */
	private static Activity show(Intent intent, int n) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// 50 rounds of 100 ms real sleep plus 100 ms of looper time: 5 s for worker threads'
		// answers and 5 s of timers.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View decor = activity.getWindow().getDecorView();
		// At w360dp-h640dp-xhdpi (2x) the decor is 720 by 1280 px.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		// Dialogs live in their own windows, not in the decor, so each is drawn over the bitmap by
		// hand.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The list keeps dialogs that were dismissed; only those still showing are drawn.
			if (!dialog.isShowing())
				continue;
			View view = dialog.getWindow().getDecorView();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
			canvas.save();
			// Centred across; 0x70 is the vertical gravity mask and 0x50 bottom, so bottom dialogs
			// sit at the lower edge and all others are centred.
			canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f,
					(params.gravity & 0x70) == 0x50 ? bitmap.getHeight() - view.getHeight()
							: (bitmap.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
			texts.append("\n  dialog:");
			texts(view, texts);
		}
		String png = "target/start-" + n + ".png";
		// Relative to the working directory; target must already exist.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " (" + png + "):" + texts);
		return activity;
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view hides its whole subtree, so none of its texts are printed.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
