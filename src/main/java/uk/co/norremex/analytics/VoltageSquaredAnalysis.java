package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAULTS analysis. Its output name gains a [feeder] placeholder that the input name does not have.
 */
public class VoltageSquaredAnalysis extends Analysis implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public VoltageSquaredAnalysis() {
		super(AnalyticsPackageCategory.FAULTS, 5);
		requiredFields.add("voltage-[line]");
		createdFields.add("voltage-squared-[line]-feeder-[feeder]");
		this.minTimeDepth = 1;
	}
	
	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names) {
		HashMap<String, Double> definitions = new HashMap<String, Double>();
		return this.Run(analysisFileData, analysisResults, analysisDerivedData, bus_bar_names, definitions);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names, HashMap<String, Double> definitions) {
		// Always GREEN here: no squared values are produced.
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
		return rtn;
	}
	
}
