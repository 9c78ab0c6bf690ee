package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * This class holds the limits for feeder PHASE CURRENT IMBALANCE from i_mean
 * Set to 40% Warning Level, 60% Fault Level
 * Run currently performs no calculation and always reports GREEN
 * </p>
 *
 */
public class CurrentFeederPhaseImbalance extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
		
	/**
	 * Public static and mutable, shared by all instances; percentages.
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
		
		// Only [feeder] is expanded, giving six outputs, one per feeder; the phases are named
		// explicitly in the inputs.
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
		
		return severity;
	}

}
