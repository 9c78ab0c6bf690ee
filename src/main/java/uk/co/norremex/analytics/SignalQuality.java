package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * COMMS analysis of GSM signal quality. The warn, fault and unavailable bounds are declared but
 * Run does not read them.
 */
public class SignalQuality extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double THRESHOLD_WARN = 8.0;
	private static final double THRESHOLD_FAULT = 6.0;
	/**
	 * Together with UNAVAILABLE_LOWER, this marks the two ends of the reported scale.
	 * THRESHOLD_WARN and THRESHOLD_FAULT lie between them.
	 */
	private static final double UNAVAILABLE_UPPER = 31.0;
	private static final double UNAVAILABLE_LOWER = 0.0;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	
	public SignalQuality() {
		super(AnalyticsPackageCategory.COMMS, 1);
		requiredFields.add("gsm-signal-quality");
		// The created field has the same name as the required one, so a result would be stored
		// under the input's key.
		createdFields.add("gsm-signal-quality");
		this.minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names) {
		HashMap<String, Double> definitions = new HashMap<String, Double>();
		return this.Run(analysisFileData, analysisResults, analysisDerivedData, bus_bar_names, definitions);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names, HashMap<String, Double> definitions) {
		// Always GREEN here: no input is read and nothing is written.
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
	    return rtn;
	}

}
