/*
 * Follows the launcher from a fresh install through GuideActivity into MainActivity, and then
 * follows a second start. On the first start the guide shows one dot, and tapping the female
 * choice finishes it and starts MainActivity with isMale false. The shelf then fills with the
 * female starter books plus a store tile. The server must record the install with zero launches
 * for the device's mcode, and a guest with uFrom 10 must be stored. A second launcher start skips
 * the guide and goes straight to MainActivity, which brings the server's launch count to 1.
 */
package com.ixrevex;

import android.content.Intent;
import android.widget.LinearLayout;

import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTestCase {

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixrevex");
	}

	@Test
	public void launcherShowsTheGuideOnceThenTheShelfWithTheChosenGendersStarterBooks() {
		// MApplication fetched the starter shelves before this test's server was up: again now
		List<HotImgFav> female = BookUtils.getHotImgFav(2);
		// The test keeps its own female list as the expected shelf names, and stores both lists
		// where the app reads them.
		MApplication.maleList = BookUtils.getHotImgFav(1);
		MApplication.femaleList = female;
		// On a fresh install the manifest's launcher activity is the guide.
		assertEquals(GuideActivity.class.getName(), launcher().getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher()).setup().get();
		// A single dot in llDots means the guide has a single page.
		assertEquals(1, ((LinearLayout) guide.findViewById(R.id.llDots)).getChildCount());
		guide.findViewById(R.id.ivFemale).performClick();
		// Choosing a gender finishes the guide as it starts the main screen.
		assertTrue(guide.isFinishing());

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertFalse(next.getBooleanExtra("isMale", true));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		List<String> starters = new ArrayList<String>();
		for (HotImgFav book : female)
			starters.add(book.getName());
		starters.add(null); // the tile that opens the store
		// books stored in the same second may come in either order
		Screens.until(() -> MainScreens.shelf(main).size() == starters.size()
				&& MainScreens.shelf(main).containsAll(starters));
		// the install is logged and a guest stored; each later start logs a launch
		String mcode = MainPreferences.getInstance().getMCode();
		// Comparing from the Integer side means a null answer from server.launches just fails the
		// check and keeps the loop waiting.
		Screens.until(() -> Integer.valueOf(0).equals(server.launches(mcode)) && UserLocal.getInstance().getUser() != null);
		// The stored guest must carry uFrom 10.
		assertEquals(10, UserLocal.getInstance().getUser().getuFrom());

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launcher()).setup().get();
		// Once the guide has been passed, it finishes at once and starts MainActivity.
		assertTrue(again.isFinishing());
		Intent later = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
		// Only setup() is needed here: the launch is logged by the main screen's start, which the
		// count check below waits for.
		Robolectric.buildActivity(MainActivity.class, later).setup();
		Screens.until(() -> Integer.valueOf(1).equals(server.launches(mcode)));
	}
}
