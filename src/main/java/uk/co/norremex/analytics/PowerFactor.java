/*
 * Checks the latest power factor reading of every feeder and line pair and reports low values. The
 * four-argument Run supplies an empty status map and defers to the five-argument Run. That Run
 * fills the placeholders of the single required and created field templates for each pair and asks
 * LatestSampleHolds whether the newest sample in allData holds the reading. It then compares the
 * magnitude of the reading with the two thresholds, adds one AnalysisResult for each low value and
 * returns the worst severity found.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * PQ analysis of the power factor of every feeder and line: below 0.9 is a warning and below 0.8
 * a fault.
 */
public class PowerFactor extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double THRESHOLD_WARN = 0.9;
	private static final double THRESHOLD_FAULT = 0.8;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	
	public PowerFactor() {
		super(AnalyticsPackageCategory.PQ, 5);
		requiredFields.add("feeder-[feeder]-[line]-power-factor-mean");
		createdFields.add("feeder-[feeder]-[line]-power-factor");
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
		
		// When results is null, a local list collects the results, so the caller sees only the
		// returned severity.
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		for (String feeder : feeders) {
			for (String line : lines) {
				// Only the first map in allData is read further down, so the placeholders are
				// filled here for this feeder and line.
				String pf_string = requiredFields.get(0).replace(FEEDER, feeder).replace(LINE, line);
				String created_string = createdFields.get(0).replace(FEEDER, feeder).replace(LINE, line);
				
				if (LatestSampleHolds(allData, Arrays.asList(pf_string), created_string, errors)) {
					double pf = allData.get(0).get(pf_string);
					
					// The magnitude is tested, so a negative reading counts like a positive one:
					// -0.75 gives a fault and -0.85 a warning. Exactly 0.8 is only a warning and
					// exactly 0.9 passes.
					if (Math.abs(pf) < THRESHOLD_FAULT) {
						rtn = AnalyticsSeverity.RED;
						results.add(new AnalysisResult(created_string + FAULT_STRING, pf, String.format("Low power factor on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(pf_string), AnalyticsSeverity.RED));
					} else if (Math.abs(pf) < THRESHOLD_WARN) {
						// Worse keeps a RED set by an earlier feeder or line from being lowered to
						// AMBER.
						rtn = Worse(rtn, AnalyticsSeverity.AMBER);
						results.add(new AnalysisResult(created_string + WARN_STRING, pf, String.format("Low power factor on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(pf_string), AnalyticsSeverity.AMBER));
					}
				}
			}
		}
	    return rtn;
	}

}
