package com.ixrevex.comp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateManagerTest extends ServerTestCase {

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void updateIsOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertEquals(1, MApplication.currentVesionNumber);
		// the server's newest is the app's own version: no dialog, and asked by hand it says so
		new UpdateManager(activity).CheckVesion(true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		server.setNewestVersion(2, "1.1");
		new UpdateManager(activity).CheckVesion(false);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.1，是否更新？", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.btnUpdate).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "download/ixrevex-1.1.apk", download.getDataString());
	}
}
