package uk.co.norremex.rollups;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts voltage excursions of one kind per line, using the same field layout as RollupVoltage.
 */
public class RollupVoltageExcursionCounts extends RollupProcessors
{	
	public static enum Type {CLICK, LOW, HIGH, SPIKE};
	
	// TODO Maybe ought to factor out some the common stuff with RollupVoltages
	public RollupVoltageExcursionCounts(Type type)
	{
		String text_label;
		
		switch (type)
		{
			case CLICK:
				text_label = "click";
				break;
			case LOW:
				text_label = "low";
				break;
			case HIGH:
				text_label = "high";
				break;
			case SPIKE:
				text_label = "spike";
				break;
			default:
				text_label = "unknown";
				break;
		}			
		
		requiredFields.add("busbar-"+LINE+"-voltage-"+text_label);		
		requiredFields.add("rollup-busbar-"+LINE+"-voltage-"+text_label);
				
		createdFields.add("rollup-busbar-"+LINE+"-voltage-"+text_label);
		
	}
	
	/**
	 * 
	 * @param sources The sets of data to perform the rollup on.
	 * @param results Receives the product of the rollup, keyed by the created field name.
	 * @return The log messages that describe the input set of data and the product calculated.
	 */
	public <T> ArrayList<String> Run(ArrayList<HashMap<String, T>> sources, HashMap<String, RollupData> results)
	{
		ArrayList<String> errors = new ArrayList<String>();
		
		// As in RollupVoltage, the last source that is not null alone selects raw or rollup field names.
		boolean fromRollup = FromRollup(sources);
		
		for (String phase: lines)
		{
			String created_string = createdFields.get(0).replace(LINE, phase);
			String source_string = requiredFields.get(0).replace(LINE, phase);
			if (fromRollup) source_string = requiredFields.get(1).replace(LINE, phase);
			RollupDataCount product = null;
						
			String errorPrefix = (fromRollup ? "Rollup index " : "Statistical data ");
	
			// extract the correct data from the sources for calculating the rollup.			
			ArrayList<Object> rollupDataList = new ArrayList<Object>();
			for (int i=0; i < sources.size(); i++)
			{
				if (sources.get(i) == null)
					errors.add(ComposeLogMessage(MessageType.MISSING_DATA, 
							errorPrefix + i + " missing - ignoring"));
				else if (!sources.get(i).containsKey(source_string))
					errors.add(ComposeLogMessage(MessageType.MISSING_PARAMETER, 
							errorPrefix + i + " missing parameter \"" + source_string + "\" - ignoring"));
				else
				{
					rollupDataList.add(sources.get(i).get(source_string));
				}
			}
					
			// A value of the wrong type skips this line's product and logs a message, and the
			// other lines still run. A ClassCastException from merging a different RollupData
			// subtype is also caught here.
			try
			{
				// calculate the rollup for that data.
				product = rollup(rollupDataList);
				// Not reached on error, so no key is written for that line.
				results.put(created_string, product);
			} catch (RuntimeException e) 
			{
				errors.add(ComposeLogMessage(MessageType.MISSING_PARAMETER,
						errorPrefix + " Unexpected data type \"" + source_string + "\" - ignoring"));					
			}			
		}

		return errors;
	}
		
	protected RollupDataCount rollup(ArrayList<Object> values)
	{
		RollupDataCount product = new RollupDataCount();

		for (Object v: values)
		{
			if (v instanceof Double)
				product.add((Double)v);
			else if (v instanceof RollupData)
				product.add((RollupData)v);
			else
				throw new RuntimeException("Unknown type.");
		}
		
		return product;			
	}	
}
