/*
 * Keeps the smallest value seen and a count of events, and merges another instance of the same
 * class by taking the smaller minimum and adding the counts. serialise and the byte-array
 * constructor share one layout: a 4-byte int count, then an 8-byte double minimum, both in
 * ByteBuffer's default big-endian order.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RollupDataMin extends RollupData implements Serializable
{
	/**
	 * An instance with no values added reports Double.MAX_VALUE as its minimum.
	 */
	private double minimum = Double.MAX_VALUE;
	
	public RollupDataMin()
	{
	}
	
	public RollupDataMin(byte[] data)
	{
		ByteBuffer bb = ByteBuffer.wrap(data);
		totalNumberOfEvents = bb.getInt();
		minimum = bb.getDouble();		
	}
	
	public double getMinimum()
	{
		return minimum;
	}
	
	public byte[] serialise()
	{
		ByteBuffer bb = ByteBuffer.allocate(64);
		bb.putInt(totalNumberOfEvents);
		bb.putDouble(minimum);
		// Only the 12 bytes written are returned, not the 64-byte buffer.
		return Arrays.copyOfRange(bb.array(), 0, bb.position());				
	}

	@Override
	public void add(Double valueToAdd)
	{
		// A null argument throws NullPointerException on unboxing. A NaN never becomes the minimum
		// but is still counted.
		if (valueToAdd < minimum)
			minimum = valueToAdd;
		totalNumberOfEvents++;
	}

	@Override
	public void add(RollupData rollupData)
	{
		// Any other RollupData subtype throws ClassCastException here.
		RollupDataMin rollupDataMin = (RollupDataMin)rollupData;
		if (rollupDataMin.getMinimum() < minimum)
			minimum = rollupDataMin.getMinimum();
		totalNumberOfEvents += rollupDataMin.getTotalNumberOfEvents();
	}

	public String toString()
	{
		return "Min: " + minimum + ", " + totalNumberOfEvents;
	}

}
