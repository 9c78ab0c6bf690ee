/*
 * Flags voltage excursions on each line from the newest maximum and minimum busbar readings. The
 * five-argument Run fills the line into the two required templates and, once LatestSampleHolds
 * accepts them, passes the readings to Flag four times. Flag writes a set or clear value for one
 * created field into resultsNotPublished and adds an AMBER result when the flag is set. Any
 * excursion therefore makes the return AMBER, and none leaves it GREEN. The integer constants are
 * list positions shared by the constructor, Run and Flag.
 */
package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * PLANNING analysis of busbar voltage extremes per line: high, low, spike and click excursions.
 */
public class VoltageLevels extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A spike is also a high, because 265.5 is above 264.5, and a click is also a low, because 100
	 * is below 217.7. So v_max = 266 sets both HIGH and SPIKE and adds two results.
	 */
	private static final double SPIKE_LIMIT = 265.5;
	private static final double HIGH_LIMIT = 264.5;
	private static final double LOW_LIMIT = 217.7;
	private static final double CLICK_LIMIT = 100.0;
	
	private static final int V_MAX = 0;
	private static final int V_MIN = 1;
	
	private static final int HIGH = 0;
	private static final int LOW = 1;
	private static final int SPIKE = 2;
	private static final int CLICK = 3;
	
	public VoltageLevels() {
		super(AnalyticsPackageCategory.PLANNING, 5);
		// The indexed adds place each template at the position its constant names. They must run
		// in ascending index order for each list, or add would fall outside the list.
		requiredFields.add(V_MAX, "busbar-[line]-voltage-maximum");
		requiredFields.add(V_MIN, "busbar-[line]-voltage-minimum");
		createdFields.add(HIGH, "busbar-[line]-voltage-high");
		createdFields.add(LOW, "busbar-[line]-voltage-low");
		createdFields.add(SPIKE, "busbar-[line]-voltage-spike");
		createdFields.add(CLICK, "busbar-[line]-voltage-click");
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
		
		for (String line : lines) {
			String v_max_string = requiredFields.get(V_MAX).replace(LINE, line);
			String v_min_string = requiredFields.get(V_MIN).replace(LINE, line);
			
			// The created name passed for error reporting is the whole createdFields list rendered
			// as text with the line filled in, so the message names all four outputs.
			if (LatestSampleHolds(allData, Arrays.asList(v_max_string, v_min_string), createdFields.toString().replace(LINE, line), errors)) {
				double v_max = allData.get(0).get(v_max_string);
				double v_min = allData.get(0).get(v_min_string);
				
				// Four separate flags, each published as set or clear for every line.
				boolean excursion = Flag(HIGH, line, v_max > HIGH_LIMIT, v_max, v_max_string, results, resultsNotPublished);
				// Using |= rather than || makes every Flag call run, so all four flags are written
				// for each line even after one of them is set.
				excursion |= Flag(SPIKE, line, v_max > SPIKE_LIMIT, v_max, v_max_string, results, resultsNotPublished);
				excursion |= Flag(LOW, line, v_min < LOW_LIMIT, v_min, v_min_string, results, resultsNotPublished);
				excursion |= Flag(CLICK, line, v_min < CLICK_LIMIT, v_min, v_min_string, results, resultsNotPublished);
				if (excursion) rtn = AnalyticsSeverity.AMBER;
			}
		}
	    return rtn;
	}
	
	/**
	 * Publishes one excursion flag of a line as C_SET_VALUE or C_CLEAR_VALUE, and adds a warning
	 * with the voltage when it is set.
	 */
	private boolean Flag(int excursion, String line, boolean set, double voltage, String voltage_string, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished) {
		// excursion is a createdFields position (HIGH, LOW, SPIKE or CLICK) that picks which flag
		// name is built.
		String flag_string = createdFields.get(excursion).replace(LINE, line);
		resultsNotPublished.put(flag_string, set ? C_SET_VALUE : C_CLEAR_VALUE);
		if (set)
			results.add(new AnalysisResult(flag_string, voltage, String.format("Voltage excursion %s at %.1f V", flag_string, voltage), Arrays.asList(voltage_string), AnalyticsSeverity.AMBER));
		return set;
	}

}
