/*
 * Data periods; RollupCache uses each constant's name in its cache keys.
 */
package uk.co.norremex.rollups;

public enum DataType {

	STATISTICAL_1MIN,
	STATISTICAL_10MIN,
	STATISTICAL_15MIN,
	ROLLUP_10MIN,
	ROLLUP_1HOUR,
	ROLLUP_6HOUR,
	ROLLUP_1DAY,
	ROLLUP_1WEEK,
	ROLLUP_1MONTH,
	ROLLUP_1YEAR;
}
