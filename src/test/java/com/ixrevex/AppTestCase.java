package com.ixrevex;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric base: each test gets a fresh MApplication, so the singletons that outlive it (the
 * database helper bound to an old context, the cached user) are dropped first, and the sign-in
 * and payment stand-ins go back to answering "cancelled" and "unpaid".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetSingletons() throws Exception {
		// A static field, so no owner object is needed.
		clear(DbHelper.class, null, "instance");
		// Cleared on the singleton itself, which is kept.
		clear(UserLocal.class, UserLocal.getInstance(), "current");
		Tencent.setTestAccount(null, null, null, null, null);
		SsoHandler.setTestAccount(null, null, null, null, null);
		WXAPIFactory.setTestAuthCode(null);
		// Both payment paths start unpaid, so a test must ask for a paid answer itself.
		PayTask.setNextPaid(false);
		IpaynowPlugin.setNextPaid(false);
	}

	private static void clear(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// Allows setting fields that aren't public.
		field.setAccessible(true);
		field.set(owner, null);
	}
}
