/*
 * Collects rollup bundles until every slot of a rollup period has arrived, then hands them back
 * together. Each bundle is stored under a key built from its dno, substation, type, the rollup
 * date-time from RollupPeriod and its slot index. A bundle landing in the last slot triggers
 * extraction of all slots. Storage is a HashMap unless useCache switches it to an Ehcache.
 */
package uk.co.norremex.rollups;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class RollupCache {

	private HashMap<String, RollupCacheBundle> hm = new HashMap<String, RollupCacheBundle>();
	private boolean useHashMapAsCache = true;
	private Ehcache ehcache;
	
	public RollupCache()
	{
	}
	
	/**
	 * After this call, puts and reads go only to the Ehcache; anything already in the HashMap
	 * stays there and is not read again.
	 */
	public void useCache(Ehcache cache)
	{
		ehcache = cache;
		useHashMapAsCache = false;
	}
	
	// if the incoming data makes up a rollup then return a list of all
	// the data that makes up that rollup, else return null
	public ArrayList<RollupCacheBundle> store(RollupCacheBundle newData) throws ParseException
	{
		ArrayList<RollupCacheBundle> rollupElements = null;
		DataType rollupType = RollupPeriod.RollupTo(newData.type);
		int index = RollupPeriod.RollupIndex(newData.validTime, newData.type, rollupType);
		int length = RollupPeriod.RollupLength(newData.validTime, newData.type, rollupType);
		
		put(rollupCacheKey(newData,index),newData);
		// Extraction runs when the bundle fills the last slot (index length-1), whatever order the
		// others came in; slots not stored by then come back as null entries in the returned list.
		if (index == length - 1) {
			ArrayList<String> keys = rollupCacheKeys(newData);
			rollupElements = extract(keys);
		}
		
		return rollupElements;
	}
	
	private ArrayList<RollupCacheBundle> extract(ArrayList<String> keys)
	{
		ArrayList<RollupCacheBundle> values  = new ArrayList<RollupCacheBundle>();
		
		System.out.println("Cache: number of elements " + hm.size());
		
		for (String key : hm.keySet()) {
			System.out.println("Cache: known keys \"" + key + "\"...");
		}
		
		for (String key : keys) {
			System.out.println("Cache: extracting key \"" + key + "\"...");
			RollupCacheBundle value;
			// HashMap entries are removed as they are read, whereas Ehcache entries are only read
			// and left in place.
			if (useHashMapAsCache) {
				value = hm.remove(key);
			}
			else {
				Element fromCache = ehcache.get(key);
				if (fromCache == null) {
					value = null;
				}
				else {
					value = (RollupCacheBundle)fromCache.getObjectValue();
				}
			}
			if (value == null) {
				System.out.println("       ... key not found");
			}
			values.add(value);
		}
		
		return values;
	}
	
	private void put(String key, RollupCacheBundle data)
	{
		if (useHashMapAsCache) {
			hm.put(key, data);
			System.out.println("Cache: adding elements " + key);
		}
		else {
			ehcache.put(new Element(key, data));
		}
	}
	
	/**
	 * Example key: dno:substation:TYPE:<rollup date-time>:3 for slot 3; bundles in the same rollup
	 * period differ only in the final index.
	 */
	private String rollupCacheKey(RollupCacheBundle data, int index) throws ParseException
	{
		DataType rollupType = RollupPeriod.RollupTo(data.type);
		String key = rollupCacheKeyBase(data) + ":" + RollupPeriod.RollupDateTime(data.validTime, rollupType) + ":" + index;
		return key;
	}
	
	private ArrayList<String> rollupCacheKeys(RollupCacheBundle data) throws ParseException
	{
		DataType rollupType = RollupPeriod.RollupTo(data.type);
		int length = RollupPeriod.RollupLength(data.validTime, data.type, rollupType);
		ArrayList<String> keys = new ArrayList<String>();
		for (int i=0; i<length; i++) {
			keys.add(rollupCacheKey(data,i));
		}
		return keys;
	}	
	
	private String rollupCacheKeyBase(RollupCacheBundle data)
	{
		return data.dno+":"+data.substation+":"+data.type.name();
	}		
}
