/*
 * Running mean kept as a sum and a count, with the mean recomputed on each add and serialised as
 * count, mean and sum in 20 bytes.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RollupDataMean extends RollupData implements Serializable {

	private double mean;
	private double sum;

	public RollupDataMean()
	{
		mean = 0.0;
		sum  = 0.0;
	}

	public RollupDataMean(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		totalNumberOfEvents = buffer.getInt();
		mean = buffer.getDouble();
		sum = buffer.getDouble();
	}

	public double getMean()
	{
		return mean;
	}
	
	public double getSum()
	{
		return sum;
	}

	public byte[] serialise()
	{
		ByteBuffer buffer = ByteBuffer.allocate(64);
		buffer.putInt(totalNumberOfEvents);
		buffer.putDouble(mean);
		buffer.putDouble(sum);
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}

	@Override
	public void add(Double valueToAdd)
	{
		sum += valueToAdd;
		totalNumberOfEvents++;
		// The mean is recomputed from the stored sum and count, not updated incrementally.
		mean = sum / totalNumberOfEvents;
	}
	
	@Override
	public void add(RollupData rollupData)
	{
		RollupDataMean rollupDataMean = (RollupDataMean)rollupData;
		sum += rollupDataMean.getSum();
		totalNumberOfEvents += rollupDataMean.getTotalNumberOfEvents();
		// Merging adds sums and counts, so sum 6 over 3 events plus sum 4 over 2 events gives 10
		// over 5, a mean of 2.0; merging two empty rollups gives 0/0, which is NaN.
		mean = sum / totalNumberOfEvents;
	}
	
	public String toString()
	{
		return "Mean: " + mean + ", " + totalNumberOfEvents;
	}
}
