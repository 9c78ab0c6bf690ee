/*
 * Flags a current spike on each feeder channel, l1 to l3 and neutral over 6 feeders, when the
 * latest maximum current exceeds 300 and also rises above the mean by more than 1.7 times that
 * mean. Each spike adds a RED result valued at the maximum. Nothing is kept between runs, and the
 * status map is unused.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class provides the current spike test from i_mean and i_max
 * Set to theta=1.7 (170%) with a 300A maximum current threshold
 * </p>
 *
 */
public class CurrentSpike extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final double THETA = 1.7d;
	
	private static final double I_THRESHOLD = 300d;
	
	private static final int I_MEAN = 0;
	private static final int I_MAX = 1;
	
	public CurrentSpike() {
		super(AnalyticsPackageCategory.FAULTS, 2);
		requiredFields.add(I_MEAN, "feeder-" + FEEDER + "-" + LINE_N + "-current-mean");
		requiredFields.add(I_MAX, "feeder-" + FEEDER + "-" + LINE_N + "-current-maximum");
		
		createdFields.add("feeder-" + FEEDER + "-" + LINE_N + "-current-transient-fault");
		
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
		
		// lines_n adds the neutral, so 24 channels are checked, and each channel with a missing
		// field adds its own error.
		for (String line : lines_n) {
			for (String feeder : feeders) {
				
				String spike_string = createdFields.get(0).replace(LINE_N, line).replace(FEEDER, feeder);
				String i_mean_string = requiredFields.get(I_MEAN).replace(LINE_N, line).replace(FEEDER, feeder);
				String i_max_string = requiredFields.get(I_MAX).replace(LINE_N, line).replace(FEEDER, feeder);
				
				if (LatestSampleHolds(allData, Arrays.asList(i_mean_string, i_max_string), spike_string, errors)) {
					double i_mean = allData.get(0).get(i_mean_string);
					double i_max = allData.get(0).get(i_max_string);
					
					if (IsCurrentSpike(i_mean, i_max)) {
						severity = AnalyticsSeverity.RED;
						results.add(new AnalysisResult(spike_string, i_max, String.format("Current spike detected on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(i_mean_string, i_max_string), severity));
					}
				}
			}
		}
		return severity;
	}
	
	/**
	 * Public, so the test can be applied to a single pair of values. Example: a mean of 100 and a
	 * maximum of 320 give (320 - 100) / 100 = 2.2, which is above 1.7, and 320 exceeds 300, so
	 * this is a spike; a mean of 150 with the same maximum gives about 1.13 and is not a spike.
	 */
	public boolean IsCurrentSpike(double i_mean, double i_max) {
		// With a zero mean and a positive maximum the ratio is infinite, so only the 300 threshold
		// decides.
		double th = (i_max - i_mean)/i_mean;
		return ((th > THETA) && (i_max > I_THRESHOLD));
	}


}
