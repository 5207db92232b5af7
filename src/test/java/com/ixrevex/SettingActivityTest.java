/*
 * Opens SettingActivity with the "isFull" extra, changes two preferences through their list items,
 * and reads the result back through a new ReadSettingEntity. The fullscreen window flag is checked
 * first, because it follows from the extra.
 */
package com.ixrevex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.WindowManager;
import android.widget.ListView;

import com.ixrevex.entities.ReadSettingEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest extends AppTestCase {

	/**
	 * Finds the Preference with the given key among the adapter's items and clicks the row for it,
	 * building that row with getView so the click works even when the row is off screen. A key
	 * that is not in the list fails the test with that key as its message.
	 */
	private static void click(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void choicesReachTheReadSettings() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("isFull", true);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// With isFull true, the window must carry FLAG_FULLSCREEN.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ListView list = activity.getListView();

		click(list, "changePage");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choosing item 2 is what makes getChangePage() read 2 below.
		shadowOf(dialog).clickOnItem(2); // 覆盖翻页
		// the preference dismisses its dialog through a posted runnable, which does not run here
		dialog.dismiss();
		// One click on the volumekey checkbox must leave it false.
		click(list, "volumekey");
		shadowOf(Looper.getMainLooper()).idle();

		ReadSettingEntity setting = new ReadSettingEntity(activity);
		assertEquals(2, setting.getChangePage());
		assertFalse(setting.getVolumekey());
		// A setting these clicks do not touch still reads 5.
		assertEquals(5, setting.getAutoPlayRealTime());
	}
}
