/*
 * Computes the busbar's phase current imbalance as a percentage from the latest l1, l2 and l3 mean
 * currents, using the base class PhaseImbalance. Whenever all three fields are present, the
 * percentage is stored in resultsNotPublished under the created name plus -percent. Above the
 * fault limit it adds one RED result, otherwise above the warning limit one AMBER result; the
 * status map is unused.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class holds the limits for busbar PHASE CURRENT IMBALANCE from i_mean
 * Set to 40% Warning Level, 60% Fault Level
 * </p>
 *
 */
public class CurrentBusbarPhaseImbalance extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
		
	/**
	 * Public, static and mutable, so a change applies to every instance of this class at once.
	 */
	public static Double currentImbalanceWarningLimit = 40d;
	public static Double currentImbalanceFaultLimit = 60d;
	
	private final int L1 = 0;
	private final int L2 = 1;
	private final int L3 = 2;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	private static final String PERCENTAGE_STRING = "-percent";
	
	public CurrentBusbarPhaseImbalance() {
		super(AnalyticsPackageCategory.PQ, 5);
		// These names hold no tokens, so RequiredFields returns them unchanged.
		requiredFields.add(L1, "busbar-l1-current-mean");
		requiredFields.add(L2, "busbar-l2-current-mean");
		requiredFields.add(L3, "busbar-l3-current-mean");
		
		createdFields.add("busbar-current-phase-imbalance");
		
		minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		HashMap<String, Double> status = new HashMap<String, Double>();
		return Run(allData, results, resultsNotPublished, errors, status);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status) {
		AnalyticsSeverity severity = AnalyticsSeverity.GREEN;
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		String imbalance_string = createdFields.get(0);
		String l1_string = requiredFields.get(L1);
		String l2_string = requiredFields.get(L2);
		String l3_string = requiredFields.get(L3);
		
		if (LatestSampleHolds(allData, Arrays.asList(l1_string, l2_string, l3_string), imbalance_string, errors)) {
			HashMap<String, Double> latest = allData.get(0);
			// If all three means are zero, the mean is zero and the result is NaN; NaN fails both
			// limit tests, so the run stays GREEN while NaN is still stored.
			double imbalance = 100 * PhaseImbalance(latest.get(l1_string), latest.get(l2_string), latest.get(l3_string));
			resultsNotPublished.put(imbalance_string + PERCENTAGE_STRING, imbalance);
			
			// Example: 100, 100 and 40 A give 50%, which is a warning.
			if (imbalance > currentImbalanceFaultLimit) {
				severity = AnalyticsSeverity.RED;
				results.add(new AnalysisResult(imbalance_string + FAULT_STRING, imbalance, String.format("Busbar current phase imbalance of %.1f%%", imbalance), Arrays.asList(l1_string, l2_string, l3_string), severity));
			} else if (imbalance > currentImbalanceWarningLimit) {
				// The comparisons are strict: exactly 60 falls to this warning branch, and exactly
				// 40 adds no result.
				severity = AnalyticsSeverity.AMBER;
				results.add(new AnalysisResult(imbalance_string + WARN_STRING, imbalance, String.format("Busbar current phase imbalance of %.1f%%", imbalance), Arrays.asList(l1_string, l2_string, l3_string), severity));
			}
		}
		return severity;
	}

}
