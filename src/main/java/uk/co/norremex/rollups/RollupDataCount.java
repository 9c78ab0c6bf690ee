/*
 * Counts all values and those judged specified, in an 8-byte form of two big-endian ints: the
 * total first, then the specified count.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RollupDataCount extends RollupData implements Serializable {

	private int numberOfSpecifiedEvents;
	
	public static final int NUM_OF_BYTES = 8;
	
	public RollupDataCount()
	{	
	}
	
	public RollupDataCount(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		totalNumberOfEvents = buffer.getInt();
		numberOfSpecifiedEvents = buffer.getInt();
	}
	
	public int getNumberOfSpecifiedEvents() {
		return numberOfSpecifiedEvents;
	}
	
	public byte[] serialise()
	{
		ByteBuffer buffer = ByteBuffer.allocate(64);
		buffer.putInt(totalNumberOfEvents);
		buffer.putInt(numberOfSpecifiedEvents);
		// Copies just the written bytes, 8 here, out of the 64-byte buffer, matching NUM_OF_BYTES.
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}
	
	/**
	 * A value counts as specified only if it is above 0.9, so 1.0 counts but 0.9 does not; a null
	 * Double throws on unboxing.
	 */
	public void add(Double valueToAdd)
	{
		add(valueToAdd > 0.9);
	}

	public void add(boolean eventIsValid)
	{
		totalNumberOfEvents++;
		if (eventIsValid) {
			numberOfSpecifiedEvents++;
		}
	}
	
	/**
	 * Throws ClassCastException unless given another RollupDataCount.
	 */
	public void add(RollupData rollupData)
	{
		RollupDataCount rollupDataCount = (RollupDataCount)rollupData;
		totalNumberOfEvents += rollupDataCount.getTotalNumberOfEvents();
		numberOfSpecifiedEvents += rollupDataCount.getNumberOfSpecifiedEvents();
	}	
	
	public String toString()
	{
		return "Count: " + numberOfSpecifiedEvents + ", " + totalNumberOfEvents;
	}
}
