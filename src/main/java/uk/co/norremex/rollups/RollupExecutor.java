/*
 * Builds a fixed list of processors: one RollupVoltage for each of its Type values, then excursion
 * counts for CLICK, LOW, HIGH and SPIKE. process runs them in that order over the same sources.
 * Each processor writes its products into one shared map and adds its log messages to the list
 * that is returned.
 */
package uk.co.norremex.rollups;

import java.util.ArrayList;
import java.util.HashMap;

public class RollupExecutor
{
	private ArrayList<RollupProcessors> processors = new ArrayList<RollupProcessors>();
	
	public RollupExecutor()
	{
		for (RollupVoltage.Type t : RollupVoltage.Type.values()) {
			processors.add(new RollupVoltage(t));
		}
   	processors.add(new RollupVoltageExcursionCounts(RollupVoltageExcursionCounts.Type.CLICK));
   	processors.add(new RollupVoltageExcursionCounts(RollupVoltageExcursionCounts.Type.LOW));
   	processors.add(new RollupVoltageExcursionCounts(RollupVoltageExcursionCounts.Type.HIGH));
   	processors.add(new RollupVoltageExcursionCounts(RollupVoltageExcursionCounts.Type.SPIKE));
	}	

	public <T> ArrayList<String> process(ArrayList<HashMap<String, T>> sources, HashMap<String, RollupData> products)
	{
		ArrayList<String> messages = new ArrayList<String>();
		
		// A null map is replaced by a new one local to this call, so the caller gets back only the
		// messages.
		if (products == null)
			products = new HashMap<String, RollupData>();
		for (RollupProcessors p: processors)
		{
			messages.addAll(p.Run(sources, products));
		}
		return messages;
	}
}
