/*
 * Tests of `RollupCache.store`, which returns null until the bundle for the hour's 10:50 slot
 * arrives. It then hands back a six-element list in slot order, index = minute / 10. When an
 * Ehcache backs the cache, each stored bundle is one cache entry, and slots that never arrived
 * come back as null.
 */
package uk.co.norremex.rollups;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

import org.junit.jupiter.api.Test;

class RollupCacheTest {

	/**
	 * One voltage field per bundle, so each slot can be identified by its value.
	 */
	private static RollupCacheBundle bundle(String validTime, double voltage) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("busbar-l1-voltage-mean", voltage);
		return new RollupCacheBundle("dno", "substation-1", DataType.STATISTICAL_10MIN, validTime, data);
	}

	@Test
	void handsBackTheWholeHourWhenItsLastBundleArrives() throws Exception {
		RollupCache cache = new RollupCache();
		// Stores the slots 10:00 to 10:40, none of which completes the hour.
		for (int minute = 0; minute < 50; minute += 10) {
			assertNull(cache.store(bundle(String.format("2016-03-01 10:%02d:00", minute), 240.0 + minute)));
		}
		ArrayList<RollupCacheBundle> hour = cache.store(bundle("2016-03-01 10:50:00", 290.0));
		assertEquals(6, hour.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(240.0 + 10 * i, hour.get(i).data.get("busbar-l1-voltage-mean"));
		}
	}

	@Test
	void handsBackTheHourFromAnEhcacheWithNullWhereASlotNeverCame() throws Exception {
		// A named manager of its own, shut down in `finally`, so the test's cache does not outlive
		// it.
		CacheManager manager = CacheManager.newInstance(new Configuration().name("rollup-cache-test"));
		try {
			Cache ehcache = new Cache(new CacheConfiguration("rollups", 100));
			manager.addCache(ehcache);
			RollupCache cache = new RollupCache();
			cache.useCache(ehcache);
			assertNull(cache.store(bundle("2016-03-01 10:00:00", 240.0)));
			assertNull(cache.store(bundle("2016-03-01 10:20:00", 242.0)));
			ArrayList<RollupCacheBundle> hour = cache.store(bundle("2016-03-01 10:50:00", 245.0));
			assertEquals(3, ehcache.getSize());
			assertEquals(6, hour.size());
			// 10:20 lands at index 2, while the unsent 10:10 and 10:40 slots stay null.
			assertEquals(242.0, hour.get(2).data.get("busbar-l1-voltage-mean"));
			assertNull(hour.get(1));
			assertNull(hour.get(4));
			assertEquals("2016-03-01 10:50:00", hour.get(5).validTime);
		} finally {
			manager.shutdown();
		}
	}
}
