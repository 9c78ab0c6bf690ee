/*
 * Measures the imbalance between the three busbar phase voltages of the newest sample. The
 * five-argument Run reads the three mean voltages once LatestSampleHolds accepts them and passes
 * them to PhaseImbalance. It stores the result as a percentage in resultsNotPublished and adds at
 * most one AnalysisResult when the fraction exceeds a limit. The four-argument Run supplies an
 * empty status map and defers to it.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class VoltagePhaseImbalance extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These limits are public, static and mutable, so a change applies to every instance. Both are
	 * fractions, with 0.15 meaning 15%.
	 */
	public static Double voltageImbalanceWarningLimit = .15;
	public static Double voltageImbalanceFaultLimit = .20;
	/**
	 * Positions of the three phase fields in requiredFields, fixed by the indexed adds in the
	 * constructor.
	 */
	private final int L1 = 0;
	private final int L2 = 1;
	private final int L3 = 2;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	private static final String PERCENTAGE_STRING = "-percent";
	
	public VoltagePhaseImbalance() {
		super(AnalyticsPackageCategory.PQ, 5);
		requiredFields.add(L1, "busbar-l1-voltage-mean");
		requiredFields.add(L2, "busbar-l2-voltage-mean");
		requiredFields.add(L3, "busbar-l3-voltage-mean");
		createdFields.add("busbar-voltage-phase-imbalance");
		this.minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		HashMap<String, Double> status = new HashMap<String, Double>();
		return this.Run(allData, results, resultsNotPublished, errors, status);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status) {
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		String imbalance_string = createdFields.get(0);
		String l1_string = requiredFields.get(L1);
		String l2_string = requiredFields.get(L2);
		String l3_string = requiredFields.get(L3);
		
		if (LatestSampleHolds(allData, Arrays.asList(l1_string, l2_string, l3_string), imbalance_string, errors)) {
			HashMap<String, Double> latest = allData.get(0);
			// The limits are fractions; the published figure is a percentage.
			double imbalance = PhaseImbalance(latest.get(l1_string), latest.get(l2_string), latest.get(l3_string));
			double percentage = 100 * imbalance;
			// The percentage is written on every run that has data, even when no limit is
			// exceeded.
			resultsNotPublished.put(imbalance_string + PERCENTAGE_STRING, percentage);
			
			// The tests are strict: 0.18 gives 18% and AMBER with a -warning result, 0.25 gives
			// RED with a -fault result, and exactly 0.20 stays AMBER.
			if (imbalance > voltageImbalanceFaultLimit) {
				rtn = AnalyticsSeverity.RED;
				results.add(new AnalysisResult(imbalance_string + FAULT_STRING, percentage, String.format("Busbar voltage phase imbalance of %.1f%%", percentage), Arrays.asList(l1_string, l2_string, l3_string), rtn));
			} else if (imbalance > voltageImbalanceWarningLimit) {
				rtn = AnalyticsSeverity.AMBER;
				results.add(new AnalysisResult(imbalance_string + WARN_STRING, percentage, String.format("Busbar voltage phase imbalance of %.1f%%", percentage), Arrays.asList(l1_string, l2_string, l3_string), rtn));
			}
		}
	    return rtn;
	}

}
