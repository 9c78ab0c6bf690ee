/*
 * Checks the rollup code against known numbers. RollupExecutor turns raw ten-minute samples into
 * per-field RollupData products, then merges those products into a longer period. Null or bad
 * input is reported in messages rather than stopping the run. Each rollup kind is merged and
 * round-tripped through serialise, and the RollupPeriod and PeriodicReportingPeriod calculations
 * are checked on fixed date-times and codes.
 */
package uk.co.norremex.rollups;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import uk.co.norremex.analytics.VoltageLevels;

class RollupTest {

	/** Ten minutes of busbar voltages for the three lines, with VoltageLevels' flags merged in. */
	private static HashMap<String, Object> sample(double l1Mean, double l2Max, double l3Min) {
		HashMap<String, Double> values = new HashMap<String, Double>();
		values.put("busbar-l1-voltage-mean", l1Mean);
		values.put("busbar-l1-voltage-minimum", l1Mean - 10);
		values.put("busbar-l1-voltage-maximum", l1Mean + 10);
		values.put("busbar-l2-voltage-mean", 240.0);
		values.put("busbar-l2-voltage-minimum", 235.0);
		values.put("busbar-l2-voltage-maximum", l2Max);
		values.put("busbar-l3-voltage-mean", 240.0);
		values.put("busbar-l3-voltage-minimum", l3Min);
		values.put("busbar-l3-voltage-maximum", 245.0);
		HashMap<String, Double> flags = new HashMap<String, Double>();
		// Run reads the one-element list and writes its results into flags; the sample then holds
		// the raw values plus every entry Run added.
		new VoltageLevels().Run(new ArrayList<HashMap<String, Double>>(Arrays.asList(values)), null, flags, new ArrayList<String>());
		HashMap<String, Object> sample = new HashMap<String, Object>(values);
		sample.putAll(flags);
		return sample;
	}

	private static int specified(HashMap<String, RollupData> products, String field) {
		// Throws ClassCastException if the product under that field is not a RollupDataCount.
		return ((RollupDataCount) products.get(field)).getNumberOfSpecifiedEvents();
	}

	@Test
	void executorRollsUpRawValuesThenRollupsOfRollups() {
		ArrayList<HashMap<String, Object>> hour = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 6; i++) {
			// l1 means run 240 to 245, so the minima reach 230 at i = 0, the maxima 255 at i = 5,
			// and the mean is 1455 / 6 = 242.5. Only i = 2 has an l2 maximum of 266 and only i = 4
			// an l3 minimum of 90, giving one specified event each.
			hour.add(sample(240 + i, i == 2 ? 266 : 245, i == 4 ? 90 : 235));
		}
		HashMap<String, RollupData> products = new HashMap<String, RollupData>();
		// process returns its messages, so an empty list means every sample and field was read.
		assertEquals(Arrays.asList(), new RollupExecutor().process(hour, products));

		assertEquals(230.0, ((RollupDataMin) products.get("rollup-busbar-l1-voltage-minimum")).getMinimum());
		assertEquals(255.0, ((RollupDataMax) products.get("rollup-busbar-l1-voltage-maximum")).getMaximum());
		assertEquals(242.5, ((RollupDataMean) products.get("rollup-busbar-l1-voltage-mean")).getMean(), 1e-9);
		// The duration curve takes one event from each of the six samples.
		assertEquals(6, products.get("rollup-busbar-l3-voltage-mean-duration-curve").getTotalNumberOfEvents());
		assertEquals(0, specified(products, "rollup-busbar-l1-voltage-high"));
		assertEquals(1, specified(products, "rollup-busbar-l2-voltage-high"));
		assertEquals(1, specified(products, "rollup-busbar-l2-voltage-spike"));
		assertEquals(1, specified(products, "rollup-busbar-l3-voltage-low"));
		assertEquals(1, specified(products, "rollup-busbar-l3-voltage-click"));
		assertEquals(6, products.get("rollup-busbar-l3-voltage-click").getTotalNumberOfEvents());

		ArrayList<HashMap<String, RollupData>> hours = new ArrayList<HashMap<String, RollupData>>();
		hours.add(products);
		HashMap<String, RollupData> later = new HashMap<String, RollupData>();
		// A second hour from the same samples, with 200 added by hand to its l1 minimum so the day
		// can only reach 200 by merging both hours.
		new RollupExecutor().process(hour, later);
		((RollupDataMin) later.get("rollup-busbar-l1-voltage-minimum")).add(200.0);
		hours.add(later);
		HashMap<String, RollupData> day = new HashMap<String, RollupData>();
		assertEquals(Arrays.asList(), new RollupExecutor().process(hours, day));
		assertEquals(200.0, ((RollupDataMin) day.get("rollup-busbar-l1-voltage-minimum")).getMinimum());
		// Both hours hold the same six means, so the merged mean stays 242.5. The duration curve
		// sums to 6 + 6 = 12 events and the spikes to 1 + 1 = 2.
		assertEquals(242.5, ((RollupDataMean) day.get("rollup-busbar-l1-voltage-mean")).getMean(), 1e-9);
		assertEquals(12, day.get("rollup-busbar-l2-voltage-mean-duration-curve").getTotalNumberOfEvents());
		assertEquals(2, specified(day, "rollup-busbar-l2-voltage-spike"));
	}

	@Test
	void executorLogsAndSkipsANullSourceAndAMissingField() {
		ArrayList<HashMap<String, Object>> sources = new ArrayList<HashMap<String, Object>>();
		// Null entries sit at indexes 0 and 2, and the messages name a source by its index.
		sources.add(null);
		sources.add(sample(240, 245, 235));
		sources.get(1).remove("busbar-l2-voltage-minimum");
		// A String where a Double is read yields the incorrect-type message, not an exception.
		sources.get(1).put("busbar-l3-voltage-mean", "unreadable");
		sources.add(null);
		HashMap<String, RollupData> products = new HashMap<String, RollupData>();
		ArrayList<String> messages = new RollupExecutor().process(sources, products);

		assertTrue(messages.contains("MISSING-DATA: [uk.co.norremex.rollups.RollupVoltage] Statistical data 0 missing - ignoring"));
		assertTrue(messages.contains("MISSING-PARAMETER: [uk.co.norremex.rollups.RollupVoltage] Statistical data 1 missing parameter \"busbar-l2-voltage-minimum\" - ignoring"));
		assertTrue(messages.contains("MISSING-PARAMETER: [uk.co.norremex.rollups.RollupVoltage] Statistical data 1 parameter \"busbar-l3-voltage-mean\" incorrect type - ignoring"));
		// The products for the bad fields still exist, with zero events, while the l1 fields from
		// the same sample count one event each.
		assertEquals(0, products.get("rollup-busbar-l2-voltage-minimum").getTotalNumberOfEvents());
		assertEquals(0, products.get("rollup-busbar-l3-voltage-mean").getTotalNumberOfEvents());
		assertEquals(1, products.get("rollup-busbar-l1-voltage-minimum").getTotalNumberOfEvents());
		assertEquals(1, products.get("rollup-busbar-l1-voltage-low").getTotalNumberOfEvents());
	}

	@Test
	void eachRollupKindAddsMergesAndReadsBackFromBytes() {
		RollupDataMin min = new RollupDataMin();
		RollupDataMax max = new RollupDataMax();
		RollupDataMean mean = new RollupDataMean();
		RollupDataCount count = new RollupDataCount();
		RollupDataHistogram histogram = new RollupDataHistogram(0, 10, 7);
		for (double v : new double[] {-1, 3, 4, 10, 12}) {
			// The count treats v above 3 as specified, giving three hits from 4, 10 and 12.
			min.add(v); max.add(v); mean.add(v); count.add(v > 3 ? 1.0 : 0.0); histogram.add(v);
		}
		RollupDataMin otherMin = new RollupDataMin(); otherMin.add(-5.0); min.add(otherMin);
		RollupDataMax otherMax = new RollupDataMax(); otherMax.add(20.0); max.add(otherMax);
		RollupDataMean otherMean = new RollupDataMean(); otherMean.add(2.0); mean.add(otherMean);
		// A value of 0.9 adds an event but not a specified one, which keeps the specified count at
		// 3 out of 6.
		RollupDataCount otherCount = new RollupDataCount(); otherCount.add(0.9); count.add(otherCount);
		RollupDataHistogram otherHistogram = new RollupDataHistogram(0, 10, 7); otherHistogram.add(5.0); histogram.add(otherHistogram);

		// Merging takes -5 below -1 and 20 above 12. The mean is (-1 + 3 + 4 + 10 + 12 + 2) / 6 =
		// 5.
		assertEquals(-5.0, new RollupDataMin(min.serialise()).getMinimum());
		assertEquals(20.0, new RollupDataMax(max.serialise()).getMaximum());
		RollupDataMean readMean = new RollupDataMean(mean.serialise());
		assertEquals(30.0 / 6, readMean.getMean(), 1e-9);
		assertEquals(6, readMean.getTotalNumberOfEvents());
		RollupDataCount readCount = new RollupDataCount(count.serialise());
		assertEquals(3, readCount.getNumberOfSpecifiedEvents());
		assertEquals(6, readCount.getTotalNumberOfEvents());
		RollupDataHistogram readHistogram = new RollupDataHistogram(histogram.serialise());
		// The counts fit one bin below 0, one at or above 10, and five inner bins of width 2: -1
		// falls below, 3 lands in 2 to 4, 4 and 5 land in 4 to 6, and 10 and 12 fall above.
		assertEquals("(0.0, 10.0) in 7 [1, 0, 1, 2, 0, 0, 2] total=6", readHistogram.toString());
		assertEquals(6, readHistogram.getTotalNumberOfEvents());

		// Histograms with a different range cannot be merged, and a two-bin histogram is rejected
		// when built.
		assertThrows(RuntimeException.class, () -> histogram.add(new RollupDataHistogram(0, 20, 7)));
		assertThrows(RuntimeException.class, () -> new RollupDataHistogram(0, 10, 2));
	}

	@Test
	void rollupPeriodsOfAnHourAFifthWeekAndAMonth() throws Exception {
		assertEquals("2016-03-01 10:00:00", RollupPeriod.RollupDateTime("2016-03-01 10:37:00", DataType.ROLLUP_1HOUR));
		// 10:37 falls in the fourth ten-minute slot of its hour (index 3 of 6), and 10:50 is the
		// last slot.
		assertEquals(3, RollupPeriod.RollupIndex("2016-03-01 10:37:00", DataType.STATISTICAL_10MIN, DataType.ROLLUP_1HOUR));
		assertEquals(6, RollupPeriod.RollupLength("2016-03-01 10:37:00", DataType.STATISTICAL_10MIN, DataType.ROLLUP_1HOUR));
		assertFalse(RollupPeriod.RollupIsLast("2016-03-01 10:40:00", DataType.STATISTICAL_10MIN, DataType.ROLLUP_1HOUR));
		assertTrue(RollupPeriod.RollupIsLast("2016-03-01 10:50:00", DataType.STATISTICAL_10MIN, DataType.ROLLUP_1HOUR));

		// Weeks start on day 1, 8, 15, 22 and 29 of the month, so 31 March is in the week from 29
		// March, at index 2 of 3 days. In February 2016 that fifth week is 29 February alone,
		// while 28 February ends a full seven-day week.
		assertEquals("2016-03-29 00:00:00", RollupPeriod.RollupDateTime("2016-03-31 00:00:00", DataType.ROLLUP_1WEEK));
		assertEquals(2, RollupPeriod.RollupIndex("2016-03-31 00:00:00", DataType.ROLLUP_1DAY, DataType.ROLLUP_1WEEK));
		assertEquals(3, RollupPeriod.RollupLength("2016-03-31 00:00:00", DataType.ROLLUP_1DAY, DataType.ROLLUP_1WEEK));
		assertEquals(1, RollupPeriod.RollupLength("2016-02-29 00:00:00", DataType.ROLLUP_1DAY, DataType.ROLLUP_1WEEK));
		assertEquals(7, RollupPeriod.RollupLength("2016-02-28 00:00:00", DataType.ROLLUP_1DAY, DataType.ROLLUP_1WEEK));

		assertEquals("2016-02-01 00:00:00", RollupPeriod.RollupDateTime("2016-02-29 00:00:00", DataType.ROLLUP_1MONTH));
		// 29 February 2016 is in the fifth week, index 4, which is last; February 2015, with 28
		// days, has exactly four weeks.
		assertEquals(4, RollupPeriod.RollupIndex("2016-02-29 00:00:00", DataType.ROLLUP_1WEEK, DataType.ROLLUP_1MONTH));
		assertTrue(RollupPeriod.RollupIsLast("2016-02-29 00:00:00", DataType.ROLLUP_1WEEK, DataType.ROLLUP_1MONTH));
		assertEquals(4, RollupPeriod.RollupLength("2015-02-01 00:00:00", DataType.ROLLUP_1WEEK, DataType.ROLLUP_1MONTH));

		assertEquals(DataType.ROLLUP_10MIN, RollupPeriod.RollupTo(DataType.STATISTICAL_1MIN));
		assertEquals(DataType.ROLLUP_1HOUR, RollupPeriod.RollupTo(DataType.STATISTICAL_15MIN));
		assertEquals(DataType.ROLLUP_1YEAR, RollupPeriod.RollupTo(DataType.ROLLUP_1MONTH));
		// A yearly rollup has no longer period to roll into.
		assertNull(RollupPeriod.RollupTo(DataType.ROLLUP_1YEAR));
	}

	@Test
	void reportingPeriodCodesRoundToTheNearestPeriod() {
		// Codes round to the nearest whole number: 2.4 gives MIN_10, 2.6 gives MIN_15, 14 gives
		// TEST_TIME, and 15 maps to no period, so NOT_SET.
		assertEquals(PeriodicReportingPeriod.MIN_10, PeriodicReportingPeriod.fromDouble(2.4));
		assertEquals(PeriodicReportingPeriod.MIN_15, PeriodicReportingPeriod.fromDouble(2.6));
		assertEquals(PeriodicReportingPeriod.TEST_TIME, PeriodicReportingPeriod.fromDouble(14));
		assertEquals(PeriodicReportingPeriod.NOT_SET, PeriodicReportingPeriod.fromDouble(15));
	}
}
