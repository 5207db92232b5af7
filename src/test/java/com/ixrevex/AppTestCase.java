package com.ixrevex;

import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric base: each test gets a fresh MApplication, so the singletons that outlive it (the
 * database helper bound to an old context, the cached user) are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetSingletons() throws Exception {
		clear(DbHelper.class, null, "instance");
		clear(UserLocal.class, UserLocal.getInstance(), "current");
	}

	private static void clear(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, null);
	}
}
