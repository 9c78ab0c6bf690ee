/*
 * Derives per-line apparent power as sqrt(P² + Q²) from the latest sample's active and reactive
 * power means for l1, l2 and l3, and stores each value in resultsNotPublished rather than in
 * results. A line whose fields are missing only adds an error message, and the other lines still
 * get a value. The returned severity is always GREEN.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class declares the APPARENT POWER field derived from ACTIVE and REACTIVE POWER fields
 * S = sqrt(P^2 + Q^2) per line, published in resultsNotPublished
 * </p>
 *
 */
public class ApparentPower extends Analysis implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Indexes into requiredFields; the constructor inserts at these positions, so the order of the
	 * two add calls must match them.
	 */
	private final int activePower		= 0;
	private final int reactivePower		= 1;
	
	public ApparentPower() {
		super(AnalyticsPackageCategory.OTHER, 99);
		
		requiredFields.add(activePower, "busbar-" + LINE + "-power-mean");
		requiredFields.add(reactivePower, "busbar-" + LINE + "-reactive-power-mean");
		
		createdFields.add("busbar-" + LINE + "-apparent-power-mean");
		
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
		
		for (String line : lines) {
			String p_string = requiredFields.get(activePower).replace(LINE, line);
			String q_string = requiredFields.get(reactivePower).replace(LINE, line);
			String apparent_power_string = createdFields.get(0).replace(LINE, line);
			
			if (LatestSampleHolds(allData, Arrays.asList(p_string, q_string), apparent_power_string, errors)) {
				double p = allData.get(0).get(p_string);
				double q = allData.get(0).get(q_string);
				// Example: P = 3 and Q = 4 give S = 5, stored under a key that keeps the line
				// name, such as busbar-l1-apparent-power-mean.
				resultsNotPublished.put(apparent_power_string, Math.sqrt(p * p + q * q));
			}
		}
		return severity;
	}

}
