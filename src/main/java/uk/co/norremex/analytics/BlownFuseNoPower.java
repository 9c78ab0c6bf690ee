/*
 * Flags a feeder phase whose mean current was above 200 two samples ago (allData index 2) and
 * whose latest mean and maximum are both below 4, for each of the 18 feeder and line channels. A
 * detection adds a RED result and sets the channel in the status map. A later run reports a GREEN
 * clear when that map still marks the channel set and both the previous and the latest means
 * exceed 4. The middle sample is read only for clearing.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * <p>
 * This class detects transient feeder blown fuses with no power available
 * Requires i_mean and i_max
 * </p>
 *
 */
public class BlownFuseNoPower extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final int I_MEAN = 0;
	private static final int I_MAX = 1;
	
	private static final double CURRENT_OVERLOAD_THRESHOLD = 200d;
	private static final double CURRENT_MINIMUM_RESIDUAL = 4d;
	
	public BlownFuseNoPower() {
		super(AnalyticsPackageCategory.FAULTS, 5);
		requiredFields.add(I_MEAN, "feeder-" + FEEDER + "-" + LINE + "-current-mean");
		requiredFields.add(I_MAX, "feeder-" + FEEDER + "-" + LINE + "-current-maximum");
		
		createdFields.add("feeder-" + FEEDER + "-" + LINE + "-blown-fuse-no-power");
		// Three samples are needed because detection looks back to index 2.
		minTimeDepth = 3;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors) {
		// Passing null means a status map is created only on a detection and is dropped when the
		// call returns, so this overload reports blows but never clears.
		return Run(allData, results, resultsNotPublished, errors, null);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData,
			ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status) {
		
		AnalyticsSeverity severity = AnalyticsSeverity.GREEN;
		
		if (results == null) results = new ArrayList<AnalysisResult>();
		
		for (String line : lines) {
			for (String feeder : feeders) {
				
				String blown_fuse_string = createdFields.get(0).replace(LINE, line).replace(FEEDER, feeder);
				String i_mean_string = requiredFields.get(I_MEAN).replace(LINE, line).replace(FEEDER, feeder);
				String i_max_string = requiredFields.get(I_MAX).replace(LINE, line).replace(FEEDER, feeder);
				
				if (allData.size() < RequiredTimeDepth())
					errors.add(ComposeLogMessage(MessageType.DEPTH, "Found depth " + allData.size() + " Required depth " + RequiredTimeDepth() + " => Failed to create " + blown_fuse_string));  
				
				else if (allData.get(1) == null)
					errors.add(ComposeLogMessage(MessageType.ERROR, "Previous Message (1) is null => Failed to create " + blown_fuse_string ));
				
				else if (allData.get(2) == null)
					errors.add(ComposeLogMessage(MessageType.ERROR, "Previous Message (2) is null => Failed to create " + blown_fuse_string ));
				
				else if (!allData.get(2).containsKey(i_mean_string) || !allData.get(1).containsKey(i_mean_string))
					errors.add(ComposeLogMessage(MessageType.MISSING, "Required field \"" + i_mean_string + "\" not found => Failed to create " + blown_fuse_string));
				
				else if (LatestSampleHolds(allData, Arrays.asList(i_mean_string, i_max_string), blown_fuse_string, errors)) {
					double i_mean_oldest = allData.get(2).get(i_mean_string);
					double i_mean_previous = allData.get(1).get(i_mean_string);
					double i_mean_latest = allData.get(0).get(i_mean_string);
					double i_max_latest = allData.get(0).get(i_max_string);
					
					// Example: an oldest mean of 250, a latest mean of 0.5 and a latest maximum of
					// 1 give a RED result whose value is the latest mean, 0.5.
					if ((Math.abs(i_mean_oldest) > CURRENT_OVERLOAD_THRESHOLD) && (Math.abs(i_mean_latest) < CURRENT_MINIMUM_RESIDUAL) && (Math.abs(i_max_latest) < CURRENT_MINIMUM_RESIDUAL)) {
						severity = AnalyticsSeverity.RED;
						results.add(new AnalysisResult(blown_fuse_string, i_mean_latest, String.format("Feeder overload detected on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(i_mean_string, i_max_string), severity));
						
						if (status == null) status = new HashMap<String, Double>();
						status.put(blown_fuse_string, C_SET_VALUE);
					} else if ((status != null) && (status.containsKey(blown_fuse_string))
							&& (Math.abs(i_mean_latest) > CURRENT_MINIMUM_RESIDUAL)
							&& (Math.abs(i_mean_previous) > CURRENT_MINIMUM_RESIDUAL)
							&& (C_SET_VALUE.equals(status.get(blown_fuse_string)))) {
						// The clear keeps the channel's key but resets its value to 0, so a new
						// blow must be detected before another clear can be reported.
						results.add(new AnalysisResult(blown_fuse_string, i_mean_latest, String.format("Feeder overload cleared on feeder %s %s", feeder, line.toUpperCase()), Arrays.asList(i_mean_string, i_max_string), AnalyticsSeverity.GREEN));
						status.put(blown_fuse_string, C_CLEAR_VALUE);
					}
				}
			}
		}
		return severity;
	}

}
