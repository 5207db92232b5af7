package com.ixrevex.account;

import android.app.Activity;
import android.widget.EditText;

import com.ixrevex.Screens;
import com.ixrevex.ServerTestCase;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** The account screens against the server replacement: typing, clicking and waiting for replies. */
public abstract class AccountTestCase extends ServerTestCase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a missing listener
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void waitForToast(String text) {
		// Polls until the latest toast matches; an identical older toast would pass at once, hence
		// the resets before some waits.
		Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A guest as MyFragment makes one: createnew, then id and user name stored, no phone. */
	static User guest() {
		// The new guest is also stored as the current user.
		Screens.logInNewUser();
		return user();
	}

	static User user() {
		return UserLocal.getInstance().getUser();
	}
}
