/*
 * Squares the newest voltage reading of each line and stores the value once for each feeder in
 * resultsNotPublished. The four-argument Run supplies an empty status map and defers to the
 * five-argument Run. No AnalysisResult is ever added, and the severity returned is always GREEN.
 */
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
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		HashMap<String, Double> status = new HashMap<String, Double>();
		return this.Run(allData, results, resultsNotPublished, errors, status);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status) {
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
		for (String line : lines) {
			String v_string = requiredFields.get(0).replace(LINE, line);
			// Only the line placeholder is filled here. The feeder placeholder is filled for each
			// feeder below, so this name still carries it when passed to LatestSampleHolds.
			String created_string = createdFields.get(0).replace(LINE, line);
			
			if (LatestSampleHolds(allData, Arrays.asList(v_string), created_string, errors)) {
				double v = allData.get(0).get(v_string);
				for (String feeder : feeders) {
					// For example, v = 230 stores 52900 under the name of every feeder for that
					// line.
					resultsNotPublished.put(created_string.replace(FEEDER, feeder), v * v);
				}
			}
		}
		
		return rtn;
	}
	
}
