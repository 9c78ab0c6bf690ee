/*
 * Grades the newest GSM signal quality sample. The four-argument Run supplies an empty status map
 * and defers to the five-argument Run. That Run reads the single field from the first map in
 * allData once LatestSampleHolds accepts it. A reading outside 0 to 31 is logged to errors and
 * leaves the result GREEN. Otherwise at most one AnalysisResult is added, carrying the same
 * severity that is returned.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * COMMS analysis of GSM signal quality: below 8 is a warning, below 6 a fault, and a reading
 * outside the reported scale is unavailable.
 */
public class SignalQuality extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double THRESHOLD_WARN = 8.0;
	private static final double THRESHOLD_FAULT = 6.0;
	/**
	 * Bounds of the accepted scale; a reading outside them is reported as unavailable rather than
	 * graded.
	 */
	private static final double UNAVAILABLE_UPPER = 31.0;
	private static final double UNAVAILABLE_LOWER = 0.0;
	
	private static final String WARN_STRING = "-warning";
	private static final String FAULT_STRING = "-fault";
	
	public SignalQuality() {
		super(AnalyticsPackageCategory.COMMS, 1);
		requiredFields.add("gsm-signal-quality");
		createdFields.add("gsm-signal-quality");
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
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		String signal_string = requiredFields.get(0);
		String created_string = createdFields.get(0);
		
		if (LatestSampleHolds(allData, Arrays.asList(signal_string), created_string, errors)) {
			double signal = allData.get(0).get(signal_string);
			
			// The modem reports 99 when it has no reading.
			if ((signal > UNAVAILABLE_UPPER) || (signal < UNAVAILABLE_LOWER)) {
				// errors must be non-null on this path, and the severity returned stays GREEN.
				errors.add(ComposeLogMessage(MessageType.ERROR, "Signal quality " + signal + " unavailable => Failed to create " + created_string));
			} else if (signal < THRESHOLD_FAULT) {
				rtn = AnalyticsSeverity.RED;
				results.add(new AnalysisResult(created_string + FAULT_STRING, signal, "Poor GSM signal quality", Arrays.asList(signal_string), rtn));
			} else if (signal < THRESHOLD_WARN) {
				rtn = AnalyticsSeverity.AMBER;
				results.add(new AnalysisResult(created_string + WARN_STRING, signal, "Poor GSM signal quality", Arrays.asList(signal_string), rtn));
			}
		}
	    return rtn;
	}

}
