package com.ixrevex;

import android.os.Looper;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the recharge, history and welfare screen tests: a reader logged in, and waiting for answers. */
public abstract class MoneyTestCase extends ServerTestCase {

	/** A new guest account on the server, logged in on the phone; returns its id. */
	protected int login() {
		User user = new User();
		user.setId(UserUtils.createUser("m-1").getObjCode());
		user.setNickname("sc" + (50000000 + user.getId()));
		user.setPhone("");
		user.setuFrom(10);
		UserLocal.getInstance().login(user);
		return user.getId();
	}

	/** Runs the main looper until done holds (requests answer from worker threads), five seconds at most. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
