/*
 * Base for rollup processors. Subclasses register field names that hold the placeholders [Line],
 * [LineN] or [Feeder]. RequiredFields and CreatedFields expand those names over l1–l3, l1–l3 plus
 * neutral, and feeders 1–5. Run in each subclass uses FromRollup to pick raw or rollup field names
 * and ComposeLogMessage to format what it reports.
 */
package uk.co.norremex.rollups;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class RollupProcessors
{
	protected enum MessageType
	{
		INFO("INFO"),
		MISSING_PARAMETER("MISSING-PARAMETER"),
		MISSING_DATA("MISSING-DATA"),
		DEPTH("INSUFFICIENT-DEPTH"),
		ERROR("ERROR");
		private final String name;
		private MessageType(String name)
		{
			this.name = name;
		}
		public String toString()
		{
			return name;
		}				
	}
	/**
	 * FromRollup reads index 1, so a subclass must add at least two entries before Run is called.
	 */
	protected ArrayList<String> requiredFields;
	protected ArrayList<String> createdFields;
	
	public RollupProcessors()
	{
		requiredFields = new ArrayList<String>();
		createdFields = new ArrayList<String>();
		
		lines = new ArrayList<String>();
		lines.add("l1"); lines.add("l2"); lines.add("l3");
		
		lines_n = new ArrayList<String>();
		lines_n.addAll(lines);
		lines_n.add("neutral");
		
		feeders = new ArrayList<String>();
		feeders.add("1"); feeders.add("2"); feeders.add("3"); feeders.add("4"); feeders.add("5");
	}
	
	public abstract <T> ArrayList<String> Run(ArrayList<HashMap<String, T>> sources, HashMap<String, RollupData> results);
	
	public ArrayList<String> RequiredFields()
	{
		return ExpandFieldNames(requiredFields);
	}
	
	public ArrayList<String> CreatedFields()
	{
		return ExpandFieldNames(createdFields);
	}
	
	/**
	 * True when the last source that is not null holds the rollup field of line l1, so the inputs
	 * are rollups rather than raw values.
	 */
	protected <T> boolean FromRollup(ArrayList<HashMap<String, T>> sources)
	{
		int last = sources.size() - 1;
		while ((last > 0) && (sources.get(last) == null)) last--;
		return (sources.get(last) != null) && sources.get(last).containsKey(requiredFields.get(1).replace(LINE, lines.get(0)));
	}
	
	protected String ComposeLogMessage(MessageType t, String body)
	{
		// Gives, for example, "MISSING-DATA: [uk.co.norremex.rollups.RollupVoltage] body".
		return t + ": [" + getClass().getName() + "] " + body;
	}

	protected final String LINE = "[Line]";  
	/**
	 * "[Line]" is not a substring of "[LineN]", so the two expansions never match the same text.
	 */
	protected final String LINE_N = "[LineN]"; 
	protected final String FEEDER = "[Feeder]";
	
	protected ArrayList<String> lines, lines_n, feeders;

	private ArrayList<String> ExpandFieldNames(ArrayList<String> in_fields)
	{
		ArrayList<String> expanded;

		// Each pass multiplies the names. A field holding both [Line] and [Feeder] becomes 3 × 5 =
		// 15 names.
		expanded = Expand(in_fields, LINE, lines);
		expanded = Expand(expanded, LINE_N, lines_n);
		expanded = Expand(expanded, FEEDER, feeders);
				
		return expanded;
	}
	
	private ArrayList<String> Expand(ArrayList<String> in_fields, String pattern, ArrayList<String> replacers)
	{
		ArrayList<String> expanded = new ArrayList<String>();
		for (String field: in_fields)
		{
			if (field.contains(pattern))
			{
				for (String replace: replacers)
					expanded.add(field.replace(pattern, replace));
			} else
			{
				expanded.add(field);				
			}
		}		
		return expanded;
	}		
}
