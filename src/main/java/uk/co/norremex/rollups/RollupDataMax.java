/*
 * Tracks the largest value added and how many values were seen, serialised as an int count then a
 * double maximum, 12 bytes in all.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RollupDataMax extends RollupData implements Serializable {

	private double maximum;

	public RollupDataMax()
	{
		// Start below any real value so negative inputs are tracked too
		maximum = -Double.MAX_VALUE;
	}

	/**
	 * Reads the 12-byte layout written by serialise, count first.
	 */
	public RollupDataMax(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		totalNumberOfEvents = buffer.getInt();
		maximum = buffer.getDouble();
	}

	public double getMaximum()
	{
		return maximum;
	}

	public byte[] serialise()
	{
		ByteBuffer buffer = ByteBuffer.allocate(64);
		buffer.putInt(totalNumberOfEvents);
		buffer.putDouble(maximum);
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}

	@Override
	public void add(Double valueToAdd)
	{
		if (valueToAdd > maximum) {
			maximum = valueToAdd;
		}
		totalNumberOfEvents++;
	}

	@Override
	public void add(RollupData rollupData)
	{
		RollupDataMax rollupDataMax = (RollupDataMax)rollupData;
		if (rollupDataMax.getMaximum() > maximum) {
			maximum = rollupDataMax.getMaximum();
		}
		totalNumberOfEvents += rollupDataMax.getTotalNumberOfEvents();
	}
	
	public String toString()
	{
		return "Max: " + maximum + ", " + totalNumberOfEvents;
	}
}
