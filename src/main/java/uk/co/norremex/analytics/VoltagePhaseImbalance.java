package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * PQ analysis comparing the mean voltage across the three busbar phases.
 */
public class VoltagePhaseImbalance extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These limits are public, mutable statics, so a change affects every instance. They are
	 * fractions: 0.15 means 15%.
	 */
	public static Double voltageImbalanceWarningLimit = .15;
	public static Double voltageImbalanceFaultLimit = .20;
	/**
	 * Phase indices into requiredFields. They must stay 0, 1 and 2 to match the order of the adds
	 * below.
	 */
	private final int L1 = 0;
	private final int L2 = 1;
	private final int L3 = 2;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	private static final String PERCENTAGE_STRING = "-percent";
	
	public VoltagePhaseImbalance() {
		super(AnalyticsPackageCategory.PQ, 5);
		requiredFields.add(L1, "busbar-L1-voltage-mean");
		requiredFields.add(L2, "busbar-L2-voltage-mean");
		requiredFields.add(L3, "busbar-L3-voltage-mean");
		createdFields.add("busbar-voltage-phase-imbalance");
		this.minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names) {
		HashMap<String, Double> definitions = new HashMap<String, Double>();
		return this.Run(analysisFileData, analysisResults, analysisDerivedData, bus_bar_names, definitions);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names, HashMap<String, Double> definitions) {
		// Always GREEN here: the limits above are not applied.
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
	    return rtn;
	}

}
