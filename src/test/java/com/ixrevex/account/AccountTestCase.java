package com.ixrevex.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.ixrevex.ServerTestCase;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the server replacement: typing, clicking and waiting for replies. */
public abstract class AccountTestCase extends ServerTestCase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Lets the workers' replies reach the main thread until done holds (a few seconds at most). */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static void waitForToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A guest as MyFragment makes one: createnew, then id and user name stored, no phone. */
	static User guest() {
		int id = UserUtils.createUser("m-guest").getObjCode();
		User user = new User();
		user.setId(id);
		user.setUsername(CFun.makeUserName(id));
		UserLocal.getInstance().login(user);
		return user;
	}

	static User user() {
		return UserLocal.getInstance().getUser();
	}
}
