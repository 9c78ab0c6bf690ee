/*
 * Builds a JavaFX bar or line chart of a histogram rollup on a given Stage, and can save the
 * resulting scene as a PNG. prepare turns each bin into a range label and a count, either per bin
 * or as a running total from the low or high end, and puts the bins on whichever axis is asked
 * for. saveToFile expects a scene whose root is that chart.
 */
package uk.co.norremex.rollups;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class RollupDataHistogramChart {

	public enum Type {BAR_CHART, CUMULATIVE_LOW_TO_HIGH, CUMULATIVE_HIGH_TO_LOW};

	public static Scene prepare(Stage stage, RollupDataHistogram rollupDataHistogram, Type type, boolean binsOnYAxis)
	{
		RollupDataHistogram.RollupDataHistogramEntry[] data = rollupDataHistogram.getHistogramData();
		ObservableList<XYChart.Data<String,Number>> dataListBinsOnX  = FXCollections.observableArrayList();
		ObservableList<XYChart.Data<Number,String>> dataListBinsOnY  = FXCollections.observableArrayList();
		int maxCount = 0;
		int total = 0;
		int start, end, increment;
		// High-to-low cumulative mode walks the bins from the last one down, so running totals
		// build up from the top bin.
		if (type == Type.CUMULATIVE_HIGH_TO_LOW) {
			start = data.length - 1;
			end = -1;
			increment = -1;
		}
		else {
			start = 0;
			end = data.length;
			increment = 1;
		}
		for (int i=start; i!=end; i+=increment) {
			String format = "%1.1f";
			String label;

			// Labels use neighbouring tops: the first bin reads as below minimum, middle bins as
			// previous top to own top such as 2.0 - 4.0, and the last as above the second-to-last
			// top, which equals maximum.
			if (i==0) {
				label = String.format("< " + format, data[i].topOfBin);
			}
			else if (i==data.length-1) {
				label = String.format("> " + format, data[i-1].topOfBin);
			}
			else {
				label = String.format(format + " - " + format, data[i-1].topOfBin, data[i].topOfBin);
			}
			if (type == Type.BAR_CHART) {
				total = data[i].count;
			}
			else {
				total += data[i].count;
			}
			int insertIndex;
			// Ascending walks insert at i, which equals the list size at that point, while the
			// descending walk inserts at the front, so both lists end in low-to-high bin order.
			if (type == Type.CUMULATIVE_HIGH_TO_LOW) {
				insertIndex = 0;
			}
			else {
				insertIndex = i;
			}
			if (binsOnYAxis) {
				dataListBinsOnY.add(insertIndex, new XYChart.Data(total, label));
			}
			else {
				dataListBinsOnX.add(insertIndex, new XYChart.Data(label, total));
			}
			if (total > maxCount) {
				maxCount = total;
			}
		}
		// Compound assignment truncates back to int, so 40 becomes 42 but 10 stays 10; this
		// headroom becomes the count axis upper bound.
		maxCount *= 1.05;

		CategoryAxis binAxis = new CategoryAxis();
		NumberAxis countAxis = new NumberAxis();

		XYChart chart;
		if (binsOnYAxis) {
			if (type == Type.BAR_CHART) {
				chart = new BarChart(countAxis, binAxis);
			}
			else {
				chart = new LineChart(countAxis, binAxis);
			}
			XYChart.Series<Number,String> dataSeries = new XYChart.Series<Number,String>();
			dataSeries.setData(dataListBinsOnY);
			chart.getData().add(dataSeries);
		}
		else {
			if (type == Type.BAR_CHART) {
				chart = new BarChart(binAxis,countAxis);
			}
			else {
				chart = new LineChart(binAxis,countAxis);
			}
			XYChart.Series<String,Number> dataSeries = new XYChart.Series<String,Number>();
			dataSeries.setData(dataListBinsOnX);
			chart.getData().add(dataSeries);
		}

		String title = "Histogram rollup (" + type.toString() + ", bins on " + (binsOnYAxis ? "Y" : "X") + " axis)";

		chart.setAnimated(false);
		chart.setTitle(title);
		chart.setLegendVisible(false);

		binAxis.setAnimated(false);
		binAxis.setLabel("Bin");
		countAxis.setAnimated(false);
		countAxis.setLabel("Count");
		countAxis.setMinorTickVisible(false);
		countAxis.setLowerBound(0.0);
		countAxis.setUpperBound(maxCount);
		// Auto ranging is turned off so the fixed range from 0 to maxCount is kept.
		countAxis.setAutoRanging(false);

		Scene scene = new Scene(chart, 800, 600);

		stage.setTitle(title);
		stage.setScene(scene);
		
		return scene;
	}
	
	public static void saveToFile(String filename, Scene scene) throws IOException {
		// Casts the scene root to XYChart, so the scene must come from prepare; the chart title is
		// replaced by the filename before the snapshot is taken.
		XYChart<?,?> xyChart = (XYChart)scene.getRoot();
		xyChart.setTitle(filename);
		WritableImage writableImage = scene.snapshot(null);
		BufferedImage bufferedImage = SwingFXUtils.fromFXImage(writableImage, null);
		File outputFile = new File(filename);
		ImageIO.write(bufferedImage, "png", outputFile);
	}
}
