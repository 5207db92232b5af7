package com.ixrevex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.local.UserLocal;
import com.lornenor.PullToRefreshGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main screen's tests: the shelf grid and the fragment shown in the store menu. */
public final class MainScreens {

	/** MainActivity as the guide starts it, once the shelf holds the gender's starter books. */
	static MainActivity open(boolean male) {
		// Same as start, for tests that never pause or resume the activity.
		return start(male).get();
	}

	public static ActivityController<MainActivity> start(boolean male) {
		// isMale picks which starter books the guide puts on the shelf.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isMale", male);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		// the first start also stores a guest (LoginHistory), which a test's own login must follow
		Screens.until(() -> shelf(main).size() > 1 && UserLocal.getInstance().getUser() != null);
		return controller;
	}

	static PullToRefreshGridView shelfView(MainActivity main) {
		// The shelf fragment sits in the activity's container. Its own view has a second
		// container, whose first child is the pull-to-refresh grid.
		View fragment = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		return (PullToRefreshGridView) ((FrameLayout) fragment.findViewById(R.id.container)).getChildAt(0);
	}

	/** The names on the shelf, in order; the last tile (null) opens the store. */
	static List<String> shelf(MainActivity main) {
		GridView grid = shelfView(main).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((ShelfEntity) grid.getItemAtPosition(i)).getBookname());
		return names;
	}

	/** The view of the fragment in the store menu (store, class, rank, search or my). */
	public static View store(MainActivity main) {
		// Null if no fragment is in the store menu; calling getView() on it then throws.
		return main.getSupportFragmentManager().findFragmentById(R.id.container_bookstore).getView();
	}

	/** Lets timers of the main thread (delayed posts) run. */
	static void later(long millis) {
		// Moves the main looper's clock forward, so delayed posts due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
