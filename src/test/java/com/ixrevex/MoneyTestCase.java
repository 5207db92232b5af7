package com.ixrevex;

import android.os.Looper;
import android.provider.Settings;

import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.User;
import com.ixrevex.local.UserLocal;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the recharge, history and welfare screen tests: a reader logged in, and waiting for answers. */
public abstract class MoneyTestCase extends ServerTestCase {

	/** The phone's id (CFun.getUUID), which the welfare requests sign with; Robolectric's phone has none. */
	@Before
	public void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
	}

	/** A new guest account on the server, logged in on the phone; returns its id. */
	protected int login() {
		return login(UserUtils.createUser("m-1").getObjCode());
	}

	/** Logs account id in on the phone; returns it. */
	protected int login(int id) {
		User user = new User();
		user.setId(id);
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
