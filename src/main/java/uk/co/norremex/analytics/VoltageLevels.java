package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * PLANNING analysis of busbar voltage extremes per line. Run does not use the limits yet.
 */
public class VoltageLevels extends Analysis implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final double SPIKE_LIMIT = 265.5;
	private static final double HIGH_LIMIT = 264.5;
	private static final double LOW_LIMIT = 217.7;
	private static final double CLICK_LIMIT = 100.0;
	
	/**
	 * These index constants are used as list positions in the constructor, so each value must
	 * match the order in which its field is added.
	 */
	private static final int V_MAX = 0;
	private static final int V_MIN = 1;
	
	/**
	 * Positions in createdFields. They start at zero and rise in the order the fields are added,
	 * so a positional add never skips an index.
	 */
	private static final int HIGH = 0;
	private static final int LOW = 1;
	private static final int SPIKE = 2;
	private static final int CLICK = 3;
	
	public VoltageLevels() {
		super(AnalyticsPackageCategory.PLANNING, 5);
		// Positional add: V_MAX (0) must go in before V_MIN (1), or the index would be past the
		// end of the list.
		requiredFields.add(V_MAX, "busbar-[line]-voltage-maximum");
		requiredFields.add(V_MIN, "busbar-[line]-voltage-minimum");
		createdFields.add(HIGH, "busbar-[line]-voltage-high");
		createdFields.add(LOW, "busbar-[line]-voltage-low");
		createdFields.add(SPIKE, "busbar-[line]-voltage-spike");
		createdFields.add(CLICK, "busbar-[line]-voltage-click");
		this.minTimeDepth = 1;
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names) {
		HashMap<String, Double> definitions = new HashMap<String, Double>();
		return this.Run(analysisFileData, analysisResults, analysisDerivedData, bus_bar_names, definitions);
	}

	@Override
	public AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> analysisFileData, ArrayList<AnalysisResult> analysisResults, HashMap<String, Double> analysisDerivedData, ArrayList<String> bus_bar_names, HashMap<String, Double> definitions) {
		// Always GREEN here: no voltage is compared with the limits above.
		AnalyticsSeverity rtn = AnalyticsSeverity.GREEN;
		
	    return rtn;
	}

}
