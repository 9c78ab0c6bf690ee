package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * FAULTS analysis. Its output name gains a [feeder] placeholder that the input name does not have:
 * the squared voltage of a line is published once for each feeder.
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
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
		for (String line : lines) {
			String v_string = requiredFields.get(0).replace(LINE, line);
			String created_string = createdFields.get(0).replace(LINE, line);
			
			if (LatestSampleHolds(analysisFileData, Arrays.asList(v_string), created_string, bus_bar_names)) {
				double v = analysisFileData.get(0).get(v_string);
				for (String feeder : feeders) {
					analysisDerivedData.put(created_string.replace(FEEDER, feeder), v * v);
				}
			}
		}
		
		return rtn;
	}
	
}
