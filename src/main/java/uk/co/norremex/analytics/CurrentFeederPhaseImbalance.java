/*
 * Computes the phase current imbalance percentage for each of the 6 feeders from the latest l1, l2
 * and l3 mean currents. Each feeder with all three fields gets its percentage stored in
 * resultsNotPublished and, past a limit, one RED or AMBER result. A feeder with missing fields
 * only adds an error, and the loop moves on. The returned severity is the worst over all feeders.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class holds the limits for feeder PHASE CURRENT IMBALANCE from i_mean
 * Set to 40% Warning Level, 60% Fault Level
 * </p>
 *
 */
public class CurrentFeederPhaseImbalance extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
		
	/**
	 * These public static limits are shared by all instances and are kept apart from the busbar
	 * class's limits of the same names.
	 */
	public static Double currentImbalanceWarningLimit = 40d;
	public static Double currentImbalanceFaultLimit = 60d;
	
	private final int L1 = 0;
	private final int L2 = 1;
	private final int L3 = 2;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	private static final String PERCENTAGE_STRING = "-percent";
	
	public CurrentFeederPhaseImbalance() {
		super(AnalyticsPackageCategory.PQ, 5);
		requiredFields.add(L1, "feeder-" + FEEDER + "-l1-current-mean");
		requiredFields.add(L2, "feeder-" + FEEDER + "-l2-current-mean");
		requiredFields.add(L3, "feeder-" + FEEDER + "-l3-current-mean");
		
		createdFields.add("feeder-" + FEEDER + "-current-phase-imbalance");
		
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
		
		for (String feeder : feeders) {
			
			// Only the feeder token is replaced, since the phase names are written into the field
			// names.
			String imbalance_string = createdFields.get(0).replace(FEEDER, feeder);
			String l1_string = requiredFields.get(L1).replace(FEEDER, feeder);
			String l2_string = requiredFields.get(L2).replace(FEEDER, feeder);
			String l3_string = requiredFields.get(L3).replace(FEEDER, feeder);
			
			if (LatestSampleHolds(allData, Arrays.asList(l1_string, l2_string, l3_string), imbalance_string, errors)) {
				HashMap<String, Double> latest = allData.get(0);
				// Example: 200, 120 and 100 give a mean of 140 and a largest deviation of 60, so
				// 42.9%, which is a warning.
				double imbalance = 100 * PhaseImbalance(latest.get(l1_string), latest.get(l2_string), latest.get(l3_string));
				resultsNotPublished.put(imbalance_string + PERCENTAGE_STRING, imbalance);
				
				if (imbalance > currentImbalanceFaultLimit) {
					severity = AnalyticsSeverity.RED;
					results.add(new AnalysisResult(imbalance_string + FAULT_STRING, imbalance, String.format("Current phase imbalance of %.1f%% on feeder %s", imbalance, feeder), Arrays.asList(l1_string, l2_string, l3_string), AnalyticsSeverity.RED));
				} else if (imbalance > currentImbalanceWarningLimit) {
					// Worse keeps a RED from an earlier feeder from being replaced by AMBER; RED
					// needs no such guard because it is already the worst.
					severity = Worse(severity, AnalyticsSeverity.AMBER);
					results.add(new AnalysisResult(imbalance_string + WARN_STRING, imbalance, String.format("Current phase imbalance of %.1f%% on feeder %s", imbalance, feeder), Arrays.asList(l1_string, l2_string, l3_string), AnalyticsSeverity.AMBER));
				}
			}
		}
		return severity;
	}

}
