/*
 * Grades the latest minimum and maximum temperature readings against high limits of 65 and 75 and
 * low limits of 0 and -10, all of them inclusive. The high and low checks run independently, so
 * one run can add up to two results, one for each direction. The returned severity is the worst of
 * them, and the status map is unused.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class declares the MCU_TEMPERATURE_LOW and MCU_TEMPERATURE_HIGH fields
 * from temperature_minimum and temperature_maximum
 * </p>
 *
 */
public class McuTemperatureLevels extends Analysis implements Serializable {
	private static final long serialVersionUID = 1L;
		
	private static final double UPPER_THRESHOLD_WARN = 65d;
	private static final double UPPER_THRESHOLD_FAULT = 75d;
	private static final double LOWER_THRESHOLD_WARN = 0d;
	private static final double LOWER_THRESHOLD_FAULT = -10d;
	
	private static final int T_MIN = 0;
	private static final int T_MAX = 1;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";

	public McuTemperatureLevels() {
		super(AnalyticsPackageCategory.FAULTS, 5);
		// These names hold no tokens, so requiredFields can be passed straight to
		// LatestSampleHolds without expansion.
		requiredFields.add(T_MIN, "spare-temperature-minimum");
		requiredFields.add(T_MAX, "spare-temperature-maximum");
		createdFields.add(0, "mcu-temperature-low");
		createdFields.add(1, "mcu-temperature-high");
		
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
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		String t_min_string = requiredFields.get(T_MIN);
		String t_max_string = requiredFields.get(T_MAX);
		String low_string = createdFields.get(0);
		String high_string = createdFields.get(1);
		
		// Both created names are joined into one label, so a failure message names both and
		// neither result is produced.
		if (LatestSampleHolds(allData, requiredFields, low_string + ", " + high_string, errors)) {
			double t_min = allData.get(0).get(t_min_string);
			double t_max = allData.get(0).get(t_max_string);
			
			// The fault limit is tested first, so a reading of 75 or more yields only the fault
			// result and not a warning as well.
			if (t_max >= UPPER_THRESHOLD_FAULT) {
				severity = AnalyticsSeverity.RED;
				results.add(new AnalysisResult(high_string + FAULT_STRING, t_max, "MCU temperature high", Arrays.asList(t_max_string), AnalyticsSeverity.RED));
			} else if (t_max >= UPPER_THRESHOLD_WARN) {
				// Direct assignment is enough here because severity is still GREEN at this point.
				severity = AnalyticsSeverity.AMBER;
				results.add(new AnalysisResult(high_string + WARN_STRING, t_max, "MCU temperature high", Arrays.asList(t_max_string), AnalyticsSeverity.AMBER));
			}
			
			if (t_min <= LOWER_THRESHOLD_FAULT) {
				severity = AnalyticsSeverity.RED;
				results.add(new AnalysisResult(low_string + FAULT_STRING, t_min, "MCU temperature low", Arrays.asList(t_min_string), AnalyticsSeverity.RED));
			} else if (t_min <= LOWER_THRESHOLD_WARN) {
				// Worse keeps a RED from the high check. Example: a maximum of 77 and a minimum of
				// -2 give a RED high fault and an AMBER low warning, and the run returns RED.
				severity = Worse(severity, AnalyticsSeverity.AMBER);
				results.add(new AnalysisResult(low_string + WARN_STRING, t_min, "MCU temperature low", Arrays.asList(t_min_string), AnalyticsSeverity.AMBER));
			}
		}
		return severity;
	}
}
