/*
 * Renders a 200-value RollupDataHistogram with RollupDataHistogramChart once per chart type and
 * saves it as a PNG in a temporary directory. It then checks the image size and that enough pixels
 * differ from the corner colour. JavaFX starts once through the shared static flags, and drawing
 * runs on the JavaFX thread while the test thread blocks on a future.
 */
package uk.co.norremex.rollups;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Draws with real JavaFX; needs an X display (the test command runs under xvfb-run).
 */
class RollupDataHistogramChartTest {

	private static boolean started;
	private static Throwable startupFailure;

	/** Starts JavaFX once per JVM; a failed first start fails every later call instead of hanging it. */
	private static synchronized void startJavaFX() throws Throwable {
		if (startupFailure != null) throw startupFailure;
		if (started) return;
		try {
			Platform.startup(() -> {});
			// Without this the runtime may exit when its last window closes, leaving later cases
			// with no JavaFX thread.
			Platform.setImplicitExit(false);
			started = true;
		} catch (Throwable t) {
			startupFailure = t;
			throw t;
		}
	}

	@ParameterizedTest
	@EnumSource(names = {"BAR_CHART", "CUMULATIVE_HIGH_TO_LOW"})
	void savesTheHistogramAsAPng(RollupDataHistogramChart.Type type, @TempDir Path dir) throws Throwable {
		RollupDataHistogram histogram = new RollupDataHistogram(200, 300, 21);
		// i % 30 runs 0 to 29, so the values step by 0.5 from 230.0 to 244.5, all inside the 200
		// to 300 range.
		for (int i = 0; i < 200; i++) histogram.add(230 + (i % 30) * 0.5);
		File png = dir.resolve("histogram-" + type + ".png").toFile();

		startJavaFX();
		CompletableFuture<Void> drawn = new CompletableFuture<Void>();
		Platform.runLater(() -> {
			try {
				Scene scene = RollupDataHistogramChart.prepare(new Stage(), histogram, type, false);
				RollupDataHistogramChart.saveToFile(png.getPath(), scene);
				drawn.complete(null);
			} catch (Throwable t) {
				drawn.completeExceptionally(t);
			}
		});
		// A failure on the JavaFX thread comes back wrapped in an ExecutionException, and after 60
		// seconds a TimeoutException fails the test.
		drawn.get(60, TimeUnit.SECONDS);

		BufferedImage image = ImageIO.read(png);
		assertEquals(800, image.getWidth());
		assertEquals(600, image.getHeight());
		int background = image.getRGB(5, 5);
		int drawnPixels = 0;
		// Every second pixel is sampled, 400 × 300 = 120000 points, each compared with the colour
		// at (5, 5).
		for (int x = 0; x < 800; x += 2)
			for (int y = 0; y < 600; y += 2)
				if (image.getRGB(x, y) != background) drawnPixels++;
		assertTrue(drawnPixels > 2000, "chart pixels: " + drawnPixels);
	}
}
