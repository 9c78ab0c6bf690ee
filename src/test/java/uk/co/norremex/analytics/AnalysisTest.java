/*
 * Unit tests for the analytics classes that check each one's severity, result reasons and values,
 * unpublished figures and error strings. The three collection fields are reused by every call in a
 * test. `run` clears results and unpublished values but never `errors`, so a test's error count
 * includes every earlier call unless that test clears the list itself. The `sample` and `history`
 * helpers build the inputs: every required field of an analysis at one value plus overrides, in a
 * list with the latest sample first.
 */
package uk.co.norremex.analytics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import uk.co.norremex.analytics.Analysis.AnalysisResult;
import uk.co.norremex.analytics.Analysis.AnalyticsSeverity;

class AnalysisTest {

	/**
	 * JUnit's default lifecycle makes a new instance for each test, so these start empty in every
	 * test.
	 */
	private final ArrayList<AnalysisResult> results = new ArrayList<AnalysisResult>();
	private final HashMap<String, Double> unpublished = new HashMap<String, Double>();
	private final ArrayList<String> errors = new ArrayList<String>();

	/** A sample holding every required field of the analysis at the value, then the pairs given. */
	private static HashMap<String, Double> sample(Analysis analysis, double value, Object... pairs) {
		HashMap<String, Double> sample = new HashMap<String, Double>();
		for (String field : analysis.RequiredFields()) sample.put(field, value);
		// `pairs` alternates field name and number and must have an even length; taking a `Number`
		// lets tests write ints, and because the overrides come after the fill they replace the
		// defaults.
		for (int i = 0; i < pairs.length; i += 2) sample.put((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
		return sample;
	}

	/** Latest sample first. */
	@SafeVarargs
	private static ArrayList<HashMap<String, Double>> history(HashMap<String, Double>... samples) {
		return new ArrayList<HashMap<String, Double>>(Arrays.asList(samples));
	}

	/**
	 * Uses the four-argument `Run` with no status map and a one-sample history.
	 */
	private AnalyticsSeverity run(Analysis analysis, HashMap<String, Double> latest) {
		results.clear();
		unpublished.clear();
		return analysis.Run(history(latest), results, unpublished, errors);
	}

	private ArrayList<String> reasons() {
		ArrayList<String> reasons = new ArrayList<String>();
		// Formats each result as reason=value:SEVERITY, e.g. "feeder-2-l1-blown-fuse=620.0:RED",
		// so a whole result list can be compared in one assertion.
		for (AnalysisResult result : results) reasons.add(result.getReason() + "=" + result.getValue() + ":" + result.getSeverity().name());
		return reasons;
	}

	@Test
	void fieldTemplatesExpandPerLineNeutralAndFeeder() {
		CurrentSpike spike = new CurrentSpike();
		assertEquals(48, spike.RequiredFields().size());
		assertTrue(spike.RequiredFields().contains("feeder-6-neutral-current-maximum"));
		// 18 matches the created names seen below, "voltage-squared-l1-feeder-6" to
		// "voltage-squared-l3-feeder-1": three lines times six feeders.
		assertEquals(18, new VoltageSquaredAnalysis().CreatedFields().size());
		// A depth of three matches the three-sample outage history the no-power test uses.
		assertEquals(3, new BlownFuseNoPower().RequiredTimeDepth());
		assertEquals(Analysis.AnalyticsPackageCategory.COMMS, new SignalQuality().getAnalyticsPackageCategory());
	}

	@Test
	void blownFuseIsDetectedThenClearedThroughAStatusMapTheCallerRebuilt() {
		BlownFuse fuse = new BlownFuse();
		HashMap<String, Double> status = new HashMap<String, Double>();
		// The latest mean of 1.5 follows a previous maximum of 620, so the fault is reported RED
		// with the earlier maximum, 620, as its value.
		ArrayList<HashMap<String, Double>> blow = history(sample(fuse, 50, "feeder-2-l1-current-mean", 1.5), sample(fuse, 50, "feeder-2-l1-current-maximum", 620));
		assertEquals(AnalyticsSeverity.RED, fuse.Run(blow, results, unpublished, errors, status));
		assertEquals(Arrays.asList("feeder-2-l1-blown-fuse=620.0:RED"), reasons());

		HashMap<String, Double> rebuilt = new HashMap<String, Double>();
		// The flag is a freshly parsed `Double` rather than the object the analysis stored, so
		// clearing it has to depend on its value and not on its identity.
		rebuilt.put("feeder-2-l1-blown-fuse", Double.valueOf("1.0"));
		results.clear();
		assertEquals(AnalyticsSeverity.GREEN, fuse.Run(history(sample(fuse, 50), sample(fuse, 50)), results, unpublished, errors, rebuilt));
		assertEquals(Arrays.asList("feeder-2-l1-blown-fuse=50.0:GREEN"), reasons());
		// The clearing run reports GREEN with the latest value, 50, and resets the flag in the
		// caller's map to 0.0.
		assertEquals(0.0, rebuilt.get("feeder-2-l1-blown-fuse"));
		assertTrue(errors.isEmpty());

		HashMap<String, Double> latest = sample(fuse, 50);
		latest.remove("feeder-3-l2-current-maximum");
		fuse.Run(history(latest, sample(fuse, 50)), results, unpublished, errors);
		// Exactly one field is missing, so `errors` holds one line naming both the field and the
		// result it blocks; the earlier runs left it empty, as checked above.
		assertEquals(Arrays.asList("MISSING-PARAMETER: [uk.co.norremex.analytics.BlownFuse] Required field \"feeder-3-l2-current-maximum\" not found => Failed to create feeder-3-l2-blown-fuse"), errors);
	}

	@Test
	void blownFuseNoPowerIsDetectedThenCleared() {
		BlownFuseNoPower overload = new BlownFuseNoPower();
		HashMap<String, Double> status = new HashMap<String, Double>();
		// The oldest mean of 250 is followed by a latest mean of 0.8 and maximum of 1.2, which
		// gives RED with the latest mean, 0.8, as its value.
		ArrayList<HashMap<String, Double>> outage = history(sample(overload, 50, "feeder-1-l3-current-mean", 0.8, "feeder-1-l3-current-maximum", 1.2),
				sample(overload, 50), sample(overload, 50, "feeder-1-l3-current-mean", 250));
		assertEquals(AnalyticsSeverity.RED, overload.Run(outage, results, unpublished, errors, status));
		assertEquals(Arrays.asList("feeder-1-l3-blown-fuse-no-power=0.8:RED"), reasons());

		HashMap<String, Double> rebuilt = new HashMap<String, Double>(status);
		rebuilt.put("feeder-1-l3-blown-fuse-no-power", Double.valueOf("1.0"));
		results.clear();
		overload.Run(history(sample(overload, 50), sample(overload, 50), sample(overload, 50)), results, unpublished, errors, rebuilt);
		assertEquals(Arrays.asList("feeder-1-l3-blown-fuse-no-power=50.0:GREEN"), reasons());

		HashMap<String, Double> previous = sample(overload, 50);
		previous.remove("feeder-4-l2-current-mean");
		// A null latest sample and a previous sample missing one field give 18 errors, with the
		// null-sample error first.
		overload.Run(history(null, previous, sample(overload, 50)), results, unpublished, errors);
		assertEquals(18, errors.size());
		assertTrue(errors.contains("MISSING-PARAMETER: [uk.co.norremex.analytics.BlownFuseNoPower] Required field \"feeder-4-l2-current-mean\" not found => Failed to create feeder-4-l2-blown-fuse-no-power"));
		assertTrue(errors.get(0).startsWith("ERROR: [uk.co.norremex.analytics.BlownFuseNoPower] Latest Message (0) is null"));
	}

	@Test
	void currentSpikeOnTheNeutral() {
		CurrentSpike spike = new CurrentSpike();
		assertEquals(AnalyticsSeverity.GREEN, run(spike, sample(spike, 100)));
		// A neutral maximum of 350 against a mean of 120 raises a RED transient fault valued at
		// the maximum, while a uniform 100 stays GREEN.
		assertEquals(AnalyticsSeverity.RED, run(spike, sample(spike, 100, "feeder-1-neutral-current-mean", 120, "feeder-1-neutral-current-maximum", 350)));
		assertEquals(Arrays.asList("feeder-1-neutral-current-transient-fault=350.0:RED"), reasons());
	}

	@Test
	void busbarCurrentImbalanceWarningAndFault() {
		CurrentBusbarPhaseImbalance imbalance = new CurrentBusbarPhaseImbalance();
		// Means of 100, 100 and 40 give 50 percent, which matches the largest deviation (40) over
		// the average (80); with 0 the same arithmetic gives 100 percent and only the fault is
		// reported, not a warning too.
		assertEquals(AnalyticsSeverity.AMBER, run(imbalance, sample(imbalance, 100, "busbar-l3-current-mean", 40)));
		assertEquals(50.0, unpublished.get("busbar-current-phase-imbalance-percent"), 1e-9);
		assertEquals(Arrays.asList("busbar-current-phase-imbalance-warning=50.0:AMBER"), reasons());
		assertEquals(AnalyticsSeverity.RED, run(imbalance, sample(imbalance, 100, "busbar-l3-current-mean", 0)));
		assertEquals("busbar-current-phase-imbalance-fault", results.get(0).getReason());
		assertEquals(1, results.size());
	}

	@Test
	void feederCurrentImbalanceWarningAndFault() {
		CurrentFeederPhaseImbalance imbalance = new CurrentFeederPhaseImbalance();
		// The worst feeder decides the overall severity: feeder 3 at 50 percent is a warning and
		// feeder 5 at 100 percent a fault, while untouched feeders record 0.0.
		assertEquals(AnalyticsSeverity.RED, run(imbalance, sample(imbalance, 100, "feeder-3-l2-current-mean", 40, "feeder-5-l1-current-mean", 0)));
		assertEquals(50.0, unpublished.get("feeder-3-current-phase-imbalance-percent"), 1e-9);
		assertEquals(0.0, unpublished.get("feeder-1-current-phase-imbalance-percent"));
		assertEquals(Arrays.asList("feeder-3-current-phase-imbalance-warning=50.0:AMBER", "feeder-5-current-phase-imbalance-fault=100.0:RED"), reasons());
	}

	@Test
	void voltageImbalanceComparesFractionsAndPublishesPercent() {
		VoltagePhaseImbalance imbalance = new VoltagePhaseImbalance();
		assertTrue(imbalance.RequiredFields().contains("busbar-l1-voltage-mean"));
		// 18.18 matches 40/220 times 100: the largest deviation of 240, 240 and 180 from their 220
		// mean, as a percentage.
		assertEquals(AnalyticsSeverity.AMBER, run(imbalance, sample(imbalance, 240, "busbar-l3-voltage-mean", 180)));
		assertEquals(18.18, unpublished.get("busbar-voltage-phase-imbalance-percent"), 0.01);
		assertEquals("busbar-voltage-phase-imbalance-warning", results.get(0).getReason());
		assertEquals(AnalyticsSeverity.RED, run(imbalance, sample(imbalance, 240, "busbar-l3-voltage-mean", 100)));
		assertEquals("busbar-voltage-phase-imbalance-fault", results.get(0).getReason());
	}

	@Test
	void voltageLevelsPublishFourFlagsPerLine() {
		VoltageLevels levels = new VoltageLevels();
		// A maximum of 265 raises only "high", 266 raises "high" and "spike", and a minimum of 50
		// raises "low" and "click"; four flags for each of three lines give 12 unpublished
		// entries.
		assertEquals(AnalyticsSeverity.AMBER, run(levels, sample(levels, 240, "busbar-l1-voltage-maximum", 265.0,
				"busbar-l2-voltage-maximum", 266.0, "busbar-l2-voltage-minimum", 50)));
		assertEquals(12, unpublished.size());
		assertEquals(1.0, unpublished.get("busbar-l1-voltage-high"));
		assertEquals(0.0, unpublished.get("busbar-l1-voltage-spike"));
		assertEquals(0.0, unpublished.get("busbar-l3-voltage-click"));
		assertEquals(Arrays.asList("busbar-l1-voltage-high=265.0:AMBER", "busbar-l2-voltage-high=266.0:AMBER", "busbar-l2-voltage-spike=266.0:AMBER",
				"busbar-l2-voltage-low=50.0:AMBER", "busbar-l2-voltage-click=50.0:AMBER"), reasons());
	}

	@Test
	void mcuTemperatureWarningAndFaultAtBothEnds() {
		McuTemperatureLevels temperature = new McuTemperatureLevels();
		// 70 and 0 are warnings, while 75 and -10 are faults; any fault makes the run RED.
		assertEquals(AnalyticsSeverity.RED, run(temperature, sample(temperature, 20, "spare-temperature-maximum", 70, "spare-temperature-minimum", -10)));
		assertEquals(Arrays.asList("mcu-temperature-high-warning=70.0:AMBER", "mcu-temperature-low-fault=-10.0:RED"), reasons());
		assertEquals(AnalyticsSeverity.RED, run(temperature, sample(temperature, 20, "spare-temperature-maximum", 75, "spare-temperature-minimum", 0)));
		assertEquals(Arrays.asList("mcu-temperature-high-fault=75.0:RED", "mcu-temperature-low-warning=0.0:AMBER"), reasons());
	}

	@Test
	void powerFactorWarningAndFault() {
		PowerFactor pf = new PowerFactor();
		// -0.85 gives only a warning while 0.5 gives a fault, and the RED overall comes from the
		// fault.
		assertEquals(AnalyticsSeverity.RED, run(pf, sample(pf, 0.95, "feeder-1-l1-power-factor-mean", -0.85, "feeder-2-l3-power-factor-mean", 0.5)));
		assertEquals(Arrays.asList("feeder-1-l1-power-factor-warning=-0.85:AMBER", "feeder-2-l3-power-factor-fault=0.5:RED"), reasons());
	}

	@Test
	void signalQualityLevelsAndUnavailableReading() {
		SignalQuality signal = new SignalQuality();
		assertEquals(AnalyticsSeverity.RED, run(signal, sample(signal, 5)));
		assertEquals("gsm-signal-quality-fault", results.get(0).getReason());
		assertEquals(AnalyticsSeverity.AMBER, run(signal, sample(signal, 7)));
		assertEquals("gsm-signal-quality-warning", results.get(0).getReason());
		assertEquals(AnalyticsSeverity.GREEN, run(signal, sample(signal, 99)));
		assertTrue(results.isEmpty());
		// Only one error although `errors` was never cleared, so readings of 5 and 7 added none
		// and only 99 is reported as unavailable.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("ERROR: [uk.co.norremex.analytics.SignalQuality] Signal quality 99.0 unavailable"));
	}

	@Test
	void apparentAndSquaredVoltageAreDerived() {
		ApparentPower apparent = new ApparentPower();
		// sqrt(3² + 4²) = 5 for l1; l2 keeps both inputs at 1, giving sqrt(2).
		assertEquals(AnalyticsSeverity.GREEN, run(apparent, sample(apparent, 1, "busbar-l1-power-mean", 3, "busbar-l1-reactive-power-mean", 4)));
		assertEquals(5.0, unpublished.get("busbar-l1-apparent-power-mean"), 1e-9);
		assertEquals(Math.sqrt(2), unpublished.get("busbar-l2-apparent-power-mean"), 1e-9);

		VoltageSquaredAnalysis squared = new VoltageSquaredAnalysis();
		// Each squared value comes from the voltage of its own line: 2 gives 4.0 for l1 and 3
		// gives 9.0 for l3, across all 18 created fields.
		assertEquals(AnalyticsSeverity.GREEN, run(squared, sample(squared, 2, "voltage-l3", 3)));
		assertEquals(18, unpublished.size());
		assertEquals(4.0, unpublished.get("voltage-squared-l1-feeder-6"));
		assertEquals(9.0, unpublished.get("voltage-squared-l3-feeder-1"));
	}

	@Test
	void missingFieldShortHistoryAndNullSampleAreReported() {
		VoltagePhaseImbalance imbalance = new VoltagePhaseImbalance();
		HashMap<String, Double> latest = sample(imbalance, 240);
		latest.remove("busbar-l3-voltage-mean");
		// A missing field stops only its result and logs the error, so the run still reports
		// GREEN.
		assertEquals(AnalyticsSeverity.GREEN, run(imbalance, latest));
		assertEquals(Arrays.asList("MISSING-PARAMETER: [uk.co.norremex.analytics.VoltagePhaseImbalance] Required field \"busbar-l3-voltage-mean\" not found => Failed to create busbar-voltage-phase-imbalance"), errors);

		errors.clear();
		new CurrentBusbarPhaseImbalance().Run(history(), results, unpublished, errors);
		assertEquals(Arrays.asList("INSUFFICIENT-DEPTH: [uk.co.norremex.analytics.CurrentBusbarPhaseImbalance] Found depth 0 Required depth 1 => Failed to create busbar-current-phase-imbalance"), errors);

		errors.clear();
		// A null latest sample gives three errors and no output at all.
		new ApparentPower().Run(history((HashMap<String, Double>) null), results, unpublished, errors);
		assertEquals(3, errors.size());
		assertTrue(errors.get(0).startsWith("ERROR: [uk.co.norremex.analytics.ApparentPower] Latest Message (0) is null"));
		assertTrue(results.isEmpty() && unpublished.isEmpty());
	}
}
