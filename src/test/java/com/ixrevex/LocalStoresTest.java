/*
 * Tests the preference stores: defaults and saved values of CommonLocal and MainPreferences, the
 * stored user of UserLocal, and the catalog and search word caches.
 */
package com.ixrevex;

import com.google.gson.Gson;
import com.ixrevex.entities.AppChapterItem;
import com.ixrevex.entities.KeyValue;
import com.ixrevex.entities.User;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.SearchCommendLocal;
import com.ixrevex.local.UserLocal;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The preference stores as MApplication opens them. */
public class LocalStoresTest extends AppTestCase {

	@Test
	public void flagsAndSettingsKeepTheirValues() {
		CommonLocal common = CommonLocal.getInstance();
		// Defaults before any set: sex 1 and first read true.
		assertEquals(1, common.getSex());
		assertTrue(common.isFirstRead());
		common.setSex(2);
		common.setFirstRead(false);
		assertEquals(2, common.getSex());
		assertFalse(common.isFirstRead());

		// The device code defaults to an empty string.
		assertEquals("", MainPreferences.getInstance().getMCode());
		MainPreferences.getInstance().setMCode("m-1");
		assertEquals("m-1", MainPreferences.getInstance().getMCode());
	}

	@Test
	public void userIsStoredAndReadBackAfterTheMemoryCopyIsGone() throws Exception {
		User user = new User();
		user.setId(42);
		user.setPhone("13800000000");
		user.setuFrom(10);
		UserLocal.getInstance().login(user);
		UserLocal.getInstance().setNickname("读者");

		// Clears the cached user by reflection, so getUser must read it back from storage,
		// nickname included.
		Field current = UserLocal.class.getDeclaredField("current");
		current.setAccessible(true);
		current.set(UserLocal.getInstance(), null);
		User read = UserLocal.getInstance().getUser();
		assertEquals(42, read.getId());
		assertEquals("读者", read.getNickname());

		UserLocal.getInstance().logout();
		// After logout no user is stored.
		assertNull(UserLocal.getInstance().getUser());
	}

	@Test
	public void cachesKeepListsAndSkipEmptyOnes() {
		AppChapterItem item = new AppChapterItem();
		item.CId = 9;
		// Catalogs are cached per book id, here 3.
		CatalogLocal.getInstance().setCatalog(3, Arrays.asList(item));
		assertEquals(9, CatalogLocal.getInstance().getCatalog(3).get(0).CId);
		CatalogLocal.getInstance().remove(3);
		assertFalse(CatalogLocal.getInstance().isExist(3));

		// Gson fills the Value field, which getValue returns.
		KeyValue word = new Gson().fromJson("{\"Value\":\"修仙\"}", KeyValue.class);
		SearchCommendLocal.getInstance().setKeyValues(Arrays.asList(word));
		// An empty list does not overwrite the saved words, so 修仙 is still read back.
		SearchCommendLocal.getInstance().setKeyValues(Collections.<KeyValue>emptyList());
		assertEquals("修仙", SearchCommendLocal.getInstance().getKeyValues().get(0).getValue());
	}
}
