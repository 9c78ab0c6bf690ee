package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * This class declares the APPARENT POWER field derived from ACTIVE and REACTIVE POWER fields
 * Run currently performs no calculation and always reports GREEN
 * </p>
 *
 */
public class ApparentPower extends Analysis implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final int activePower		= 0;
	private final int reactivePower		= 1;
	
	public ApparentPower() {
		super(AnalyticsPackageCategory.OTHER, 99);
		
		// The index constants fix each template's position, so requiredFields.get(index) later
		// returns the matching field.
		requiredFields.add(activePower, "busbar-" + LINE + "-power-mean");
		requiredFields.add(reactivePower, "busbar-" + LINE + "-reactive-power-mean");
		
		// Declared as output for all three phases, but Run does not yet write it.
		createdFields.add("busbar-" + LINE + "-apparent-power-mean");
		
		minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		// A fresh status map per call, so no set/clear state survives between runs through this
		// overload.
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
