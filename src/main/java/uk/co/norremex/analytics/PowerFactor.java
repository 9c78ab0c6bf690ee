package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Placeholder analysis in the PQ category. Run returns GREEN without reading any input, so the
 * thresholds and suffix strings below have no effect on the result.
 */
public class PowerFactor extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double THRESHOLD_WARN = 0.9;
	private static final double THRESHOLD_FAULT = 0.8;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	
	public PowerFactor() {
		super(AnalyticsPackageCategory.PQ, 5);
		// [feeder] and [line] are name placeholders, filled in per feeder and per line when field
		// names are matched.
		requiredFields.add("feeder-[feeder]-[line]-power-factor-mean");
		createdFields.add("feeder-[feeder]-[line]-power-factor");
		this.minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names) {
		HashMap<String, Double> definitions = new HashMap<String, Double>();
		return this.Run(analysisFileData, analysisResults, analysisDerivedData, bus_bar_names, definitions);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names, HashMap<String, Double> definitions) {
		// Always GREEN here: no input is read and nothing is added to analysisResults.
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
	    return rtn;
	}

}
