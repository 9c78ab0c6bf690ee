package uk.co.norremex.rollups;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rolls up min, max, mean or histogram voltage per line. requiredFields[0] is the raw statistical
 * name, requiredFields[1] is the rollup name, and createdFields[0] is the output.
 */
public class RollupVoltage extends RollupProcessors
{
	public enum Type {MIN, MAX, MEAN, HISTOGRAM};
		
	private final Type type;
	
	public RollupVoltage(Type type)
	{
		this.type = type;
		
		String rollup_label, inst_label;
		
		switch (type)
		{
			case MIN:
				rollup_label = "minimum";
				inst_label = "minimum";
				break;
			case MAX:
				rollup_label = "maximum";
				inst_label = "maximum";
				break;
			case MEAN:
				rollup_label = "mean";
				inst_label = "mean";
				break;
			case HISTOGRAM:
				// The histogram is built from the instantaneous mean values.
				inst_label = "mean";
				rollup_label = "mean-duration-curve";
				break;
			default:
				rollup_label = "unknown";
				inst_label = "unknown";
				break;
		}			
		requiredFields.add("busbar-"+LINE+"-voltage-"+inst_label);		
		requiredFields.add("rollup-busbar-"+LINE+"-voltage-"+rollup_label);
		
		createdFields.add("rollup-busbar-"+LINE+"-voltage-"+rollup_label);		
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
		
		// Only the last source that is not null decides whether the inputs are rollups or raw
		// values, checked on line l1. A null or empty sources list throws here.
		boolean fromRollup = FromRollup(sources);
		
		for (String phase: lines)
		{
			String created_string = createdFields.get(0).replace(LINE, phase);
			String source_string = requiredFields.get(0).replace(LINE, phase);
            if (fromRollup) source_string = requiredFields.get(1).replace(LINE, phase);
			String errorPrefix = (fromRollup ? "Rollup index " : "Statistical data ");
	
			// extract the correct data from the sources for calculating the rollup.			
			ArrayList<T> rollupDataList = new ArrayList<T>();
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
					try
					{
						// Under generics T is unchecked, so a value that is neither a Double nor a
						// RollupData is turned away here, before it reaches rollup().
						T value = sources.get(i).get(source_string);
						if (!(value instanceof Double) && !(value instanceof RollupData)) throw new ClassCastException();
						rollupDataList.add(value);
					} catch (ClassCastException e) 
					{
						errors.add(ComposeLogMessage(MessageType.MISSING_PARAMETER,
								errorPrefix + i + " parameter \"" + source_string + "\" incorrect type - ignoring"));					
					}
				}
			}
					
			// calculate the rollup for that data.
			RollupData product = rollup(rollupDataList);
			
			// A product is always stored, even when all sources were skipped; it is then an empty
			// accumulator.
			results.put(created_string, product);
		}

		return errors;
	}
		
	protected <T> RollupData rollup(ArrayList<T> values)
	{
		RollupData product = null;
		switch (type)
		{
		case MIN:
			product = new RollupDataMin();
			break;
		case MAX:
			product = new RollupDataMax();			
			break;
		case MEAN:
			product = new RollupDataMean();						
			break;
		case HISTOGRAM:
			
			// Histogram bounds are 200 to 300 with 201 bins.
			product = new RollupDataHistogram(200.0, 300.0, 201);
			break;
	}

		for (T v: values)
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
