/*
 * Runs the library's jobs one after another against made-up data and prints what each returns.
 * First every analysis runs over a three-sample history. Then six ten-minute bundles of busbar
 * voltages are pushed through the rollup cache and executor. The executor's products map then
 * supplies the voltage duration-curve histogram that is drawn to a PNG on the JavaFX thread.
 * Finally six DTF waveforms are written to a local Cassandra and read back. `main` must call
 * `rollUpAnHour` before `drawHistogram`, because only that step produces the histogram.
 */
package uk.co.norremex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import uk.co.norremex.analytics.*;
import uk.co.norremex.db.CassandraConnector;
import uk.co.norremex.db.CassandraSchemaMCU520;
import uk.co.norremex.rollups.*;

/**
 * Runs the library's jobs joined, as a caller would: the analyses over a short history, an hour
 * of samples through the rollup cache and executor, a chart of the hour's histogram, and DTF
 * waveforms stored in and read back from Cassandra on localhost.
 * Usage: Example [histogram.png]
 */
public class Example {

	/**
	 * The chart file defaults to histogram.png when no argument is given, and the histogram is
	 * looked up by its product name in the map the rollup step returned.
	 */
	public static void main(String[] args) throws Exception {
		try {
			runAnalyses();
			HashMap<String, RollupData> products = rollUpAnHour();
			drawHistogram((RollupDataHistogram)products.get("rollup-busbar-l1-voltage-mean-duration-curve"), args.length > 0 ? args[0] : "histogram.png");
			storeWaveforms();
		} finally {
			// In `finally` so the JavaFX runtime that `drawHistogram` started is shut down even
			// when a step throws.
			Platform.exit();
		}
	}

	/**
	 * Shared by `sample` and `runAnalyses`, so every analysis in this list gets its required
	 * fields filled and the list order is the print order.
	 */
	private static final ArrayList<Analysis> analyses = new ArrayList<Analysis>(Arrays.asList(
			new BlownFuse(), new BlownFuseNoPower(), new CurrentSpike(), new CurrentBusbarPhaseImbalance(),
			new CurrentFeederPhaseImbalance(), new VoltagePhaseImbalance(), new VoltageLevels(), new McuTemperatureLevels(),
			new PowerFactor(), new SignalQuality(), new ApparentPower(), new VoltageSquaredAnalysis()));

	/** A sample holding every field that the analyses require, at an ordinary value. */
	private static HashMap<String, Double> sample() {
		HashMap<String, Double> sample = new HashMap<String, Double>();
		for (Analysis analysis : analyses) {
			for (String field : analysis.RequiredFields()) {
				// The tests run in order and the first match wins, so "busbar-l1-voltage-maximum"
				// gets 240.0 rather than 80.0, "feeder-2-l1-current-maximum" gets 80.0 and a plain
				// current mean gets 50.0; a field required by several analyses is simply written
				// again with the same value.
				sample.put(field, field.contains("power-factor") ? 0.95 : field.contains("voltage") ? 240.0
						: field.contains("temperature") ? 25.0 : field.contains("gsm") ? 20.0 : field.endsWith("maximum") ? 80.0 : 50.0);
			}
		}
		return sample;
	}

	private static void runAnalyses() {
		System.out.println("== Analyses");
		// Three separate maps, so each sample can be altered on its own below; the history keeps
		// them latest first.
		HashMap<String, Double> latest = sample(), previous = sample(), oldest = sample();
		previous.put("feeder-2-l1-current-maximum", 620.0);	// then the fuse blows
		latest.put("feeder-2-l1-current-mean", 1.5);
		oldest.put("feeder-4-l2-current-mean", 250.0);		// an overload, then no power
		latest.put("feeder-4-l2-current-mean", 0.8);
		latest.put("feeder-4-l2-current-maximum", 1.2);
		latest.put("busbar-l3-current-mean", 20.0);			// a busbar imbalance
		latest.put("busbar-l1-voltage-maximum", 266.0);		// a voltage excursion
		ArrayList<HashMap<String, Double>> history = new ArrayList<HashMap<String, Double>>(Arrays.asList(latest, previous, oldest));

		for (Analysis analysis : analyses) {
			ArrayList<Analysis.AnalysisResult> results = new ArrayList<Analysis.AnalysisResult>();
			HashMap<String, Double> resultsNotPublished = new HashMap<String, Double>();
			ArrayList<String> errors = new ArrayList<String>();
			// Each analysis gets fresh output collections and an empty status map, so the lines
			// printed under it are only its own.
			Analysis.AnalyticsSeverity severity = analysis.Run(history, results, resultsNotPublished, errors, new HashMap<String, Double>());
			System.out.println(analysis.getClass().getSimpleName() + ": " + severity);
			for (Analysis.AnalysisResult result : results) {
				System.out.println("  result " + result.getReason() + " = " + result.getValue() + " (" + result.getComment() + ")");
			}
			if (!resultsNotPublished.isEmpty()) System.out.println("  not published " + resultsNotPublished);
			for (String error : errors) System.out.println("  " + error);
		}
	}

	private static HashMap<String, RollupData> rollUpAnHour() throws Exception {
		System.out.println("== Rollup of an hour");
		RollupCache cache = new RollupCache();
		ArrayList<RollupCacheBundle> hour = null;
		// Six samples, i = 0..5, give the valid times 10:00 to 10:50; only i = 3 has its minimum
		// dropped to 210.0, so just one slot can raise a low-voltage flag.
		for (int i = 0; i < 6; i++) {
			HashMap<String, Double> voltages = new HashMap<String, Double>();
			for (String line : new String[] {"l1", "l2", "l3"}) {
				voltages.put("busbar-" + line + "-voltage-mean", 238.0 + i);
				voltages.put("busbar-" + line + "-voltage-minimum", i == 3 ? 210.0 : 233.0 + i);
				voltages.put("busbar-" + line + "-voltage-maximum", 244.0 + i);
			}
			HashMap<String, Double> flags = new HashMap<String, Double>();
			// Uses `VoltageLevels` only to fill `flags` with its per-line flag values, so the
			// rollup sees the voltages together with their flags; no results list is passed.
			new VoltageLevels().Run(new ArrayList<HashMap<String, Double>>(Arrays.asList(voltages)), null, flags, new ArrayList<String>());
			HashMap<String, Object> data = new HashMap<String, Object>(voltages);
			data.putAll(flags);
			// `store` returns null until the hour's last slot (10:50) arrives, so after the loop
			// `hour` holds the value of the final store.
			hour = cache.store(new RollupCacheBundle("dno", "substation-1", DataType.STATISTICAL_10MIN, "2016-03-01 10:" + i + "0:00", data));
		}
		ArrayList<HashMap<String, Object>> sources = new ArrayList<HashMap<String, Object>>();
		// The bundles' data maps, in slot order, become the executor's sources.
		for (RollupCacheBundle bundle : hour) sources.add(bundle.data);
		HashMap<String, RollupData> products = new HashMap<String, RollupData>();
		for (String message : new RollupExecutor().process(sources, products)) System.out.println("  " + message);
		// Copied into a `TreeMap` only so the products print sorted by name.
		for (Map.Entry<String, RollupData> product : new TreeMap<String, RollupData>(products).entrySet()) {
			System.out.println("  " + product.getKey() + ": " + product.getValue());
		}
		return products;
	}

	private static void drawHistogram(RollupDataHistogram histogram, String filename) throws Exception {
		System.out.println("== Histogram chart");
		// Must run before `runLater`, and JavaFX allows it once per JVM, so this method can only
		// be called once.
		Platform.startup(() -> {});
		CompletableFuture<Void> saved = new CompletableFuture<Void>();
		// The `Stage` and scene are built on the JavaFX thread; the future carries success or the
		// thrown error back to the calling thread.
		Platform.runLater(() -> {
			try {
				Scene scene = RollupDataHistogramChart.prepare(new Stage(), histogram, RollupDataHistogramChart.Type.BAR_CHART, false);
				RollupDataHistogramChart.saveToFile(filename, scene);
				saved.complete(null);
			} catch (Throwable t) {
				saved.completeExceptionally(t);
			}
		});
		// Blocks until the chart is saved; a failure on the JavaFX thread comes back here wrapped
		// in an `ExecutionException`.
		saved.get();
		System.out.println("  saved " + filename);
	}

	private static void storeWaveforms() {
		System.out.println("== Cassandra");
		CassandraConnector cass = new CassandraConnector();
		// `open` returns false when no server answers, and the step then returns without calling
		// `close`.
		if (!cass.open("cassandra", "cassandra")) {
			System.out.println("  Cassandra cannot be reached on localhost: skipping this step");
			return;
		}
		try {
			System.out.println("  keyspace created: " + cass.createKeyspace("example"));
			CassandraSchemaMCU520 schema = new CassandraSchemaMCU520(cass);
			System.out.println("  visualisation table created: " + schema.createVisualisationTable("example", 2016));
			// Six comma-separated waveforms; `updateDTFWaveforms` rejects an array of any other
			// length, as the connector test shows with a single element.
			String[] waveforms = {"240,10,-230", "241,12,-229", "239,9,-231", "5,80,-5", "6,81,-6", "4,79,-4"};
			System.out.println("  waveforms stored: " + schema.updateDTFWaveforms("example", "MCU-0001", 2016, 3, 1, "10:15:00", waveforms));
			System.out.println("  read back: " + schema.getDTFDataForDay("example", "MCU-0001", 2016, 3, 1));
		} finally {
			cass.close();
		}
	}
}
