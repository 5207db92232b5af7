/*
 * Decides at startup whether the app is running for the first time, based on a stored machine code
 * in MainPreferences. With no code, it creates one, saves it, then reports the install and logs in
 * a guest user on a background thread. With a code, it only reports a login on a background
 * thread. updateStatus returns at once and does not wait for those threads.
 */
package com.ixrevex.comp;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ixrevex.entities.User;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;

import java.util.Random;

/**  验证是否 第一次开启程序
 */
public class LoginHistory {

		/**
		 * The code is saved before the thread starts, so any later call takes the login branch. It
		 * is built as a "yyyyMMddHHmmss" timestamp, a dash, and a random number from 0 to 99998.
		 */
		public static boolean updateStatus() {
			boolean firstIn = false;
			String mCode = MainPreferences.getInstance().getMCode();
			if (TextUtils.isEmpty(mCode)) {
				firstIn = true;
				String loginTime = DateFormat.format("yyyyMMddHHmmss",
						System.currentTimeMillis()).toString();
				Random r = new Random();
				mCode = loginTime + "-" + r.nextInt(99999);
				MainPreferences.getInstance().setMCode(mCode);
				UpdateNewInstall(mCode);
			} else {
				UpdateLoginHistory(mCode);
			}
			return firstIn;
		}
		
		/**
		 * The guest login runs after InstallLogo on the same thread, so it happens only once that
		 * call returns.
		 */
		private static void UpdateNewInstall(final String mCode) {
			Thread t = new Thread() {
				public void run() {
					AppTools.InstallLogo(mCode);
					loginGuest();
				}
			};
			t.start();
		}

		/** Stores the device guest a fresh install starts with: no account (id 0), no phone. */
		public static void loginGuest() {
			User user = new User();
			user.setId(0);
			user.setUsername("");
			user.setPhone("");
			user.setuFrom(10);
			UserLocal.getInstance().login(user);
		}

		private static void UpdateLoginHistory(final String mCode) {
			Thread t = new Thread() {
				public void run() {
					AppTools.LoginLogo(mCode);
				}
			};
			t.start();
		}

}
