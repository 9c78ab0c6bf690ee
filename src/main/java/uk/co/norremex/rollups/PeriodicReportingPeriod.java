/*
 * Reporting periods, each tagged with an integer code from 0 to 14, that can be looked up from a
 * numeric reading through a static code-to-constant map.
 */
package uk.co.norremex.rollups;

import java.util.HashMap;
import java.util.Map;

public enum PeriodicReportingPeriod {
	
	NOT_SET  (0),
	MIN_1    (1),
	MIN_10   (2),
	MIN_15   (3),
	MIN_20   (4),
	MIN_30   (5),
	HOUR_1   (6),
	HOUR_2   (7),
	HOUR_3   (8),
	HOUR_4   (9),
	HOUR_6   (10),
	HOUR_8   (11),
	HOUR_12  (12),
	DAY_1    (13),
	TEST_TIME(14);

	private final int value;
	private static final Map<Integer, PeriodicReportingPeriod> intToTypeMap = new HashMap<Integer, PeriodicReportingPeriod>();
	static {
		for (PeriodicReportingPeriod type : PeriodicReportingPeriod.values()) {
			intToTypeMap.put(type.value, type);
		}
	}

	private PeriodicReportingPeriod(int v) {
		this.value = v;
	}
	
	/**
	 * Rounds half up by adding 0.5 and truncating, so 5.6 gives 6 (HOUR_1) and 4.4 gives 4
	 * (MIN_20); any code not in the map, such as 15, gives NOT_SET.
	 */
	public static PeriodicReportingPeriod fromDouble(double d) {
		int i = (int)(d + 0.5);    // Round to the nearest integer
		PeriodicReportingPeriod type = PeriodicReportingPeriod.intToTypeMap.get(i);	
		if (type == null)
		    return PeriodicReportingPeriod.NOT_SET;
		return type;
	}

}
