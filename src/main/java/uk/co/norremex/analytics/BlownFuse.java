/*
 * Detects and clears transient blown fuses on each of the 18 feeder and phase channels (6 feeders,
 * l1 to l3) by comparing the previous sample (allData index 1) with the latest (index 0). A blow
 * is flagged when the previous maximum current exceeded 500 and the latest mean fell below 4, and
 * the channel is then marked set in the status map. A later run reports a GREEN clear only when
 * that map still marks the channel set and both samples' means exceed 4. Memory between runs
 * exists only through the map passed to the five-argument Run.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class detects phase feeder transient overcurrent faults
 * Requires i_mean and i_max
 * </p>
 *
 */
public class BlownFuse extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final int I_MEAN = 0;
	private static final int I_MAX = 1;	
	private static final double CURRENT_BLOWN_FUSE_THRESHOLD = 500d;
	private static final double CURRENT_MINIMUM_RESIDUAL = 4d;
	
	public BlownFuse() {
		super(AnalyticsPackageCategory.FAULTS, 1);
		requiredFields.add(I_MEAN, "feeder-" + FEEDER + "-" + LINE + "-current-mean");
		requiredFields.add(I_MAX, "feeder-" + FEEDER + "-" + LINE + "-current-maximum");
		
		createdFields.add("feeder-" + FEEDER + "-" + LINE + "-blown-fuse");
		
		// Two samples are needed because detection reads the previous maximum and the latest mean.
		minTimeDepth = 2;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		HashMap<String, Double> status = new HashMap<String, Double>();
		// A fresh empty map means nothing is set on entry, so this overload can report blows but
		// never clears.
		return Run(allData, results, resultsNotPublished, errors, status);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status) {
		
		AnalyticsSeverity severity = AnalyticsSeverity.GREEN;
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		if (status == null) status = new HashMap<String, Double>();
		
		for (String line : lines) {
			for (String feeder : feeders) {
				
				String blown_fuse_string = createdFields.get(0).replace(LINE, line).replace(FEEDER, feeder);
				String i_mean_string = requiredFields.get(I_MEAN).replace(LINE, line).replace(FEEDER, feeder);
				String i_max_string = requiredFields.get(I_MAX).replace(LINE, line).replace(FEEDER, feeder);
				
				// Each failure check runs per channel, so a short history adds one DEPTH message
				// for each of the 18 channels.
				if (allData.size() < RequiredTimeDepth())
					errors.add(ComposeLogMessage(MessageType.DEPTH, "Found depth " + allData.size() + " Required depth " + RequiredTimeDepth() + " => Failed to create " + blown_fuse_string));  
				
				else if (allData.get(1) == null)
					errors.add(ComposeLogMessage(MessageType.ERROR, "Previous Message (1) is null => Failed to create " + blown_fuse_string ));
				
				else if (!allData.get(1).containsKey(i_mean_string))
					errors.add(ComposeLogMessage(MessageType.MISSING, "Required field \"" + i_mean_string + "\" not found => Failed to create " + blown_fuse_string));
				
				else if (!allData.get(1).containsKey(i_max_string))
					errors.add(ComposeLogMessage(MessageType.MISSING, "Required field \"" + i_max_string + "\" not found => Failed to create " + blown_fuse_string));

				else if (LatestSampleHolds(allData, Arrays.asList(i_mean_string, i_max_string), blown_fuse_string, errors)) {
					double i_mean_previous = allData.get(1).get(i_mean_string);
					double i_max_previous = allData.get(1).get(i_max_string);

					double i_mean_latest = allData.get(0).get(i_mean_string);
					double i_max_latest = allData.get(0).get(i_max_string);

					// Math.abs ignores the sign of the current. Example: a previous maximum of 620
					// and a latest mean of 1.5 give a RED result whose value is 620.
					if ((Math.abs(i_max_previous) > CURRENT_BLOWN_FUSE_THRESHOLD) && (Math.abs(i_mean_latest) < CURRENT_MINIMUM_RESIDUAL)) {
						severity = AnalyticsSeverity.RED;
						results.add(new AnalysisResult(blown_fuse_string, i_max_previous, String.format("Transient fuse blow detected on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(i_mean_string, i_max_string), severity));
						
						if (status == null) status = new HashMap<String, Double>();
						// Marks the channel so that a later run, given the same map, can report
						// its clear.
						status.put(blown_fuse_string, C_SET_VALUE);
					} else if ((status != null) && (status.containsKey(blown_fuse_string))
							&& (Math.abs(i_mean_previous) > CURRENT_MINIMUM_RESIDUAL)
							&& (Math.abs(i_mean_latest) > CURRENT_MINIMUM_RESIDUAL)
							&& (C_SET_VALUE.equals(status.get(blown_fuse_string)))) {
						results.add(new AnalysisResult(blown_fuse_string, i_mean_latest, String.format("Transient fuse blow cleared on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(i_mean_string, i_max_string), AnalyticsSeverity.GREEN));
						status.put(blown_fuse_string, C_CLEAR_VALUE);
					}
				}
			}
		}
		// RED when any channel detected a blow, even if a later channel cleared.
		return severity;
	}

}
