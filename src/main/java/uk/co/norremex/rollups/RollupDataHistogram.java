/*
 * Fixed-bin histogram that records how many values fall below each bin's upper edge, can be merged
 * with another histogram of the same shape, and round-trips through a byte array. The first bin
 * catches everything below minimum, numberOfBins-2 equal bins span minimum to maximum, and the
 * last bin catches everything from maximum up.
 */
package uk.co.norremex.rollups;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RollupDataHistogram extends RollupData implements Serializable {

	public class RollupDataHistogramEntry implements Serializable {

		public int    count;
		public double topOfBin;
	}

	private final double minimum;
	private final double maximum;
	private final int    numberOfBins;
	private final RollupDataHistogramEntry[] histogramData;

	private final static double THRESHOLD = 0.001;

	public RollupDataHistogram(double min, double max, int numOfBins)
	{
		minimum = min;
		maximum = max;
		numberOfBins = numOfBins;
		histogramData = new RollupDataHistogramEntry[numberOfBins];
		initialise();
	}

	/**
	 * Reads the layout written by serialise; the entries made by initialise are replaced by the
	 * stored edges and counts, and initialise still throws on invalid stored parameters.
	 */
	public RollupDataHistogram(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		totalNumberOfEvents = buffer.getInt();
		minimum = buffer.getDouble();
		maximum = buffer.getDouble();
		numberOfBins = buffer.getInt();

		histogramData = new RollupDataHistogramEntry[numberOfBins];
		initialise();

		for (int i=0; i<numberOfBins; i++) {
			histogramData[i] = new RollupDataHistogramEntry();
			histogramData[i].topOfBin = buffer.getDouble();
			histogramData[i].count = buffer.getInt();
		}
	}

	private void initialise()
	{
		// Needs at least 3 bins and maximum strictly above minimum; a NaN bound fails the
		// comparison and also throws.
		if (numberOfBins < 3 || !(maximum > minimum)) {
			throw new RuntimeException("Incorrect parameters for initialising histogram, number of bins must be postive and max must be greater than min");
		}
		// Example: minimum 0, maximum 10 and 7 bins give binSize 2 and tops 0, 2, 4, 6, 8, 10,
		// then 11 for the overflow bin.
		double binSize = (maximum-minimum)/(numberOfBins-2);
		for (int i=0; i<numberOfBins-1; i++) {
			histogramData[i] = new RollupDataHistogramEntry();
			histogramData[i].topOfBin = minimum + (i * binSize);
			histogramData[i].count = 0;
		}
		histogramData[numberOfBins-1] = new RollupDataHistogramEntry();
		histogramData[numberOfBins-1].topOfBin = maximum + 1.0;
		histogramData[numberOfBins-1].count = 0;
	}

	@Override
	public void add(Double valToAdd)
	{
		totalNumberOfEvents++;
		for (int i=0; i<numberOfBins; i++) {
			// Takes the first bin whose top exceeds the value, else the last; with the example
			// edges, 3 lands in bin 2, while 10 and NaN both land in bin 6.
			if (valToAdd < histogramData[i].topOfBin || i == (numberOfBins-1)) {
				histogramData[i].count++;
				return;
			}
		}
		throw new RuntimeException("Code should never get here.");
	}

	@Override
	public byte[] serialise()
	{
		// 24 header bytes (int, two doubles, int) plus 12 per bin (double top, int count), so 7
		// bins need 108 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(24+(numberOfBins*12));
		buffer.putInt(totalNumberOfEvents);
		buffer.putDouble(minimum);
		buffer.putDouble(maximum);
		buffer.putInt(numberOfBins);
		for (int i=0; i<numberOfBins; i++) {
			buffer.putDouble(histogramData[i].topOfBin);
			buffer.putInt(histogramData[i].count);
		}
		return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
	}

	@Override
	public void add(RollupData rollupData)
	{
		RollupDataHistogram rollup = (RollupDataHistogram)rollupData;
		// Shapes must match, with bounds compared within THRESHOLD, before counts are summed bin
		// by bin; topOfBin values are not compared.
		if (!doublesAreEqual(this.minimum, rollup.getMin()) || !doublesAreEqual(this.maximum, rollup.getMax()) ||  this.numberOfBins != rollup.getNumberOfBins()) {
			throw new RuntimeException("Histogram parameters do not match.");
		}
		totalNumberOfEvents += rollup.getTotalNumberOfEvents();
		RollupDataHistogramEntry[] histogram = rollup.getHistogramData();
		for (int i=0; i<numberOfBins; i++) {
			histogramData[i].count += histogram[i].count;
		}
	}

	private boolean doublesAreEqual(double x, double y)
	{
		return Math.abs(x - y) < THRESHOLD;
	}

	public double getMin()
	{
		return minimum;
	}

	public double getMax()
	{
		return maximum;
	}

	public int getNumberOfBins()
	{
		return numberOfBins;
	}

	/**
	 * Returns the array field itself, so changes made by a caller alter this histogram's counts.
	 */
	public RollupDataHistogramEntry[] getHistogramData()
	{
		return histogramData;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(" + getMin() + ", " + getMax() + ") in " + getNumberOfBins() + " [");
		int total = 0;
		sb.append(histogramData[0].count);
		total += histogramData[0].count;
		for (int i=1; i<getNumberOfBins(); i++) {
			sb.append(", " + histogramData[i].count);
			total += histogramData[i].count;
		}
		sb.append("] total=" + total);
		return sb.toString();
	}

}
