package uk.co.norremex.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * This is the base class for all analysis methods
 * It provides a list of the fields an analysis method requires in order to run
 * It provides a list of the additional fields that an analysis method creates as output
 * It provides a means for the analysis method to read its state in the input data
 * and create its element(s) of the output data
 * </p>
 */
public abstract class Analysis implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The string, not the constant name, is what ComposeLogMessage prints as the message prefix.
	 */
	protected enum MessageType {
		INFO	("INFO"),
		MISSING	("MISSING-PARAMETER"),
		DEPTH	("INSUFFICIENT-DEPTH"),
		ERROR	("ERROR");
		
		private final String name;
	    private MessageType(String m) { name = m; }
	    public String toString() { return name; }
	}
	
	public enum AnalyticsSeverity {
		RED	("bad"),
		AMBER	("warning"),
		GREEN	("good");
		
		private final String severity;
	    private AnalyticsSeverity(String m) { severity = m; }
	    public String toString() { return severity; }
	}
	
	public enum AnalyticsPackageCategory {
		FAULTS ("FAULTS"),
		LOSSES ("LOSSES"),
		PLANNING ("PLANNING"),
		PQ ("PQ"),
		COMMS ("COMMS"),
		OTHER ("OTHER");
		
		private final String analyticsType;
	    private AnalyticsPackageCategory(String m) { analyticsType = m; }
	    public String toString() { return analyticsType; }
	}
	
	/**
	 * Inner (non-static) class, so every result keeps a reference to the Analysis that created it;
	 * serializing a result also serializes that analysis.
	 */
	public class AnalysisResult implements Serializable {
    
		private static final long serialVersionUID = 1L;
		String reason;
	    Double value;
	    String comment;
	    List<String> parameters;
	    AnalyticsSeverity severity;
	    
	    public AnalysisResult(String reason, Double value, String comment,
	    		List<String> parameters, AnalyticsSeverity severity) {
	        this.reason = reason;
	        this.value = value;
	        this.comment = comment;
	        this.parameters = parameters;
	        this.severity = severity;
	    }
	    
	    public String getReason() { return reason; }
	    public Double getValue() { return value; }
	    public String getComment() { return comment; }
	    public List<String> getParameters() { return parameters; }
	    public AnalyticsSeverity getSeverity() { return severity; }
	}

	/**
	 * Status and flag values; BlownFuse classes compare stored status values with these by equals.
	 */
	protected static final Double C_SET_VALUE = 1d;
	protected static final Double C_CLEAR_VALUE = 0d;
	
	protected ArrayList<String> requiredFields;
	protected ArrayList<String> createdFields;
	protected int minTimeDepth;
	protected int analyticsPackagePriotiry;
	protected AnalyticsPackageCategory analyticsPackageCategory;
	/**
	 * These tokens are matched literally inside field templates by Expand, so a template must
	 * spell them exactly, brackets included.
	 */
	protected final String LINE = "[line]";
	protected final String LINE_N = "[lineN]";
	protected final String FEEDER = "[feeder]";
	protected ArrayList<String> lines;
	protected ArrayList<String> lines_n;
	protected ArrayList<String> feeders;
	
	/**
	 * <p>
	 * This is the constructor that all overriding constructors should call from their constructors
	 * </p>
	 */
	public Analysis(AnalyticsPackageCategory analyticsPackageCategory, int analyticsPackagePriority) {
		this.analyticsPackageCategory = analyticsPackageCategory;
		this.analyticsPackagePriotiry = analyticsPackagePriority;
		
		requiredFields = new ArrayList<String>();
		createdFields = new ArrayList<String>();
		
		// Fixed at three phases; every [line] template expands to exactly these three names, in
		// this order.
		lines = new ArrayList<String>();
		lines.add("l1");
		lines.add("l2");
		lines.add("l3");
		
		// Same phases plus neutral, used for [lineN] templates that also cover the neutral
		// conductor.
		lines_n = new ArrayList<String>();
		lines_n.addAll(lines);
		lines_n.add("neutral");
		
		// Six feeders numbered "1" to "6"; a [feeder] template yields six fields per phase.
		feeders = new ArrayList<String>();
		
		feeders.add("1");
		feeders.add("2");
		feeders.add("3");
		feeders.add("4");
		feeders.add("5");
		feeders.add("6");
	}
	
	public AnalyticsPackageCategory getAnalyticsPackageCategory() {
		return analyticsPackageCategory;
	}
	
	public int getAnalyticsPackagePriority() {
		return analyticsPackagePriotiry;
	}
	
	/**
	 * <p>
	 * This is the method that actually performs the analysis and adds its findings
	 * to the passed results list
	 * </p>
	 * @param allData
	 * @param results
	 * @param errors
	 * @return Overall severity of the calculated results
	 */
	public abstract AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors);
	
	/**
	 * <p>
	 * This is the method that actually performs the analysis and adds its findings
	 * to the passed results list
	 * </p>
	 * @param allData
	 * @param results
	 * @param errors
	 * @param status
	 * @return Overall severity of the calculated results
	 */
	public abstract AnalyticsSeverity Run(ArrayList<HashMap<String, Double>> allData, ArrayList<AnalysisResult> results, HashMap<String, Double> resultsNotPublished, ArrayList<String> errors, HashMap<String, Double> status);

	/**
	 * <p>
	 * This is the set of fields that this analysis requires to execute
	 * The tokens [line], [lineN], [feeder] are expanded into one field per line or feeder
	 * </p>
	 * @return
	 */
	public ArrayList<String> RequiredFields() {
		return ExpandFieldNames(requiredFields);
	}
	
	/**
	 * <p>
	 * These are the fields that this analysis publishes, if this analysis is run successfully
	 * The tokens [line], [lineN], [feeder] are expanded into one field per line or feeder
	 * </p>
	 * @return
	 */
	public ArrayList<String> CreatedFields() {
		return ExpandFieldNames(createdFields);
	}
	
	/**
	 * <p>
	 * This is the depth of the aggregated data that needs to be passed into this analytics
	 * </p>
	 * @return
	 */
	public int RequiredTimeDepth() {
		return minTimeDepth;
	}
	
	/**
	 * Example: "MISSING-PARAMETER: [uk.co.norremex.analytics.BlownFuse] Required field ...".
	 */
	protected String ComposeLogMessage(MessageType t, String body) {
		return t + ": [" + this.getClass().getName() + "] " + body;
	}
	
	/**
	 * Checks that the history is deep enough and that the latest sample, allData.get(0), holds
	 * every field; otherwise adds the DEPTH, ERROR or MISSING message for created_string.
	 * @return true when the fields can be read from the latest sample
	 */
	protected boolean LatestSampleHolds(ArrayList<HashMap<String, Double>> allData, List<String> fields, String created_string, ArrayList<String> errors) {
		if (allData.size() < RequiredTimeDepth()) {
			errors.add(ComposeLogMessage(MessageType.DEPTH, "Found depth " + allData.size() + " Required depth " + RequiredTimeDepth() + " => Failed to create " + created_string));
			return false;
		}
		if (allData.get(0) == null) {
			errors.add(ComposeLogMessage(MessageType.ERROR, "Latest Message (0) is null => Failed to create " + created_string));
			return false;
		}
		for (String field : fields) {
			if (!allData.get(0).containsKey(field)) {
				errors.add(ComposeLogMessage(MessageType.MISSING, "Required field \"" + field + "\" not found => Failed to create " + created_string));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The largest deviation of the three phase values from their mean, as a fraction of that mean.
	 * Example: 100, 100 and 40 give a mean of 80 and a fraction of 0.5.
	 */
	protected double PhaseImbalance(double l1, double l2, double l3) {
		double mean = (l1 + l2 + l3) / 3;
		double deviation = Math.max(Math.abs(l1 - mean), Math.max(Math.abs(l2 - mean), Math.abs(l3 - mean)));
		return deviation / mean;
	}
	
	/**
	 * The worse of two severities: RED, then AMBER, then GREEN.
	 */
	protected AnalyticsSeverity Worse(AnalyticsSeverity a, AnalyticsSeverity b) {
		return (a.compareTo(b) < 0) ? a : b;
	}
	
	/**
	 * Expansion order matters: [line] is replaced before [lineN], which is safe because "[line]"
	 * is not a substring of "[lineN]". Example: "feeder-[feeder]-[line]-current-mean" becomes 3 x
	 * 6 = 18 field names.
	 */
	private ArrayList<String> ExpandFieldNames(ArrayList<String> in_fields) {
		ArrayList<String> expanded = Expand(in_fields, LINE, lines);
		expanded = Expand(expanded, LINE_N, lines_n);
		expanded = Expand(expanded, FEEDER, feeders);
		return expanded;
	}
	
	/**
	 * Replaces every occurrence of pattern in a field, producing one copy per replacer; fields
	 * without the pattern pass through unchanged. An empty input list gives an empty result.
	 */
	private ArrayList<String> Expand(ArrayList<String> in_fields, String pattern, ArrayList<String> replacers) {
		
		ArrayList<String> expanded = new ArrayList<String>();
		
		for (String field : in_fields) {
			if (field.contains(pattern)) {
				for (String replace : replacers) {
					expanded.add(field.replace(pattern, replace));
				}
			} else expanded.add(field);
		}
		
		return expanded;
	}
}
