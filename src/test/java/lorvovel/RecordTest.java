/*
 * Checks a saved record through the register. The class writes one record file by hand, and three
 * ordered tests open it read-only, print it to the PostScript sink of PsPrinter and export it to
 * CSV. Each test uses the window the one before it left open. The record has three sample slots,
 * and the third is empty.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12, 13 and 14: a saved record opened read-only, printed and exported. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest {
	static final File REC = new File("2026-01-02_10-00-05.rec").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception {
		Rig.start(null);
		// In the file the date's colon is escaped as \:, which Properties loads back as 02-01-2026
		// 10:00.
		Files.writeString(REC.toPath(), "1_Name=Batch 7\n2_Description=glass;red\n3_Samples=3\n4_StartFromTemperature=60\n"
				+ "4_StopWhenTemperature=\n5_Author=Ann\n6_Date=02-01-2026 10\\:00\n7_Measure_Time=53\n"
				+ "measurement_01_channel=4\nmeasurement_01_temp=500\nmeasurement_01_time=3725\n"
				+ "measurement_02_channel=12\nmeasurement_02_temp=650\nmeasurement_02_time=7200\n"
				+ "measurement_03_channel=\nmeasurement_03_temp=\nmeasurement_03_time=\n");
	}

	@Test
	public void t1_registerOpensTheChosenRecordReadOnly() throws Exception {
		Rig.press("Register of measurements");
		JFileChooser chooser = Rig.await(() -> Rig.find(JFileChooser.class, c -> true));
		// The chooser opens in the recording folder, and its filter takes .rec files and refuses
		// other names such as pom.xml.
		assertEquals(new File(DataExchangeTest.RecordingPath).getAbsoluteFile(), chooser.getCurrentDirectory());
		assertTrue(chooser.getFileFilter().accept(REC));
		assertFalse(chooser.getFileFilter().accept(new File(Rig.ROOT, "pom.xml")));
		choose(chooser, REC);
		assertFalse(InfoMeasureDialog.active);
		// The window keeps the count of three from 3_Samples but lists only the two filled slots;
		// 3725 s shows as 1 h 2 min 5 s.
		assertEquals(3, InfoMeasureDialog.mItems);
		assertEquals("02-01-2026 10:00", InfoMeasureDialog.mDate);
		assertEquals(2, DataExchangeTest.aListMeasurements.size());
		MeasureObjectsData first = DataExchangeTest.aListMeasurements.get(0);
		assertEquals(4, first.canal);
		assertEquals(500, first.temp);
		assertEquals(1, first.hours);
		assertEquals(2, first.minutes);
		assertEquals(5, first.seconds);
	}

	@Test
	public void t2_printPutsTheWindowOnOneLandscapePage() throws Exception {
		PsPrinter.printed.reset();
		Rig.press("Print");
		Rig.dialog("Page Setup");
		Rig.press("OK");
		Rig.dialog("Print");
		Rig.press("Print");
		Rig.await(() -> InfoMeasureDialog.buttonPanel.isShowing());
		String ps = PsPrinter.printed.toString(StandardCharsets.ISO_8859_1);
		// Splitting on the page marker yields two parts only when exactly one page was printed.
		assertEquals(2, ps.split("%%Page:").length);
		// the page is turned a quarter (landscape), and the first sample's row is on it
		assertTrue(ps.matches("(?s).*\\[0\\.0 -[\\d.]+ [\\d.]+ 0\\.0 .*"));
		assertTrue(ps.contains("<233031202d206368616e6e656c2030342c20353030")); // "#01 - channel 04, 500"
	}

	@Test
	public void t3_exportWritesTheCsvUnderTheRecordsWholeName() throws Exception {
		Rig.press("Export");
		File csv = new File(DataExchangeTest.ExporCSVPath + "\\2026-01-02_10-00-05.csv");
		Rig.await(() -> Rig.find(JLabel.class, l -> "Export done".equals(l.getText())));
		Rig.press("OK");
		// In the CSV the description's semicolon becomes a space, so it cannot split the column;
		// the empty stop temperature shows as ..., and times read h:m:s, with 7200 s as 2:0:0.
		assertEquals(Arrays.asList(
				"Name of the measurement;Description of the measurement;Number of samples in the furnace;Start °C;Stop °C;"
						+ "Max Duration of the measurement (h);Measurement performed by;Start time",
				"Batch 7;glass red;3;60;...;53;Ann;02-01-2026 10:00", "", "",
				"Measurement;channel;Temperature °C;Time", "1;4;500;1:2:5", "2;12;650;2:0:0"),
				Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));

		// a record named without a dot is exported under its whole name too
		Rig.press("Exit");
		Rig.await(() -> DataExchangeTest.frame.isEnabled());
		File bare = new File("2026-01-02_10-00-06").getAbsoluteFile();
		// A copy without a dot in its name is opened next; its old CSV is deleted first, so
		// exists() can only pass on a new export.
		Files.copy(REC.toPath(), bare.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Rig.press("Register of measurements");
		choose(Rig.await(() -> Rig.find(JFileChooser.class, c -> true)), bare);
		File csv2 = new File(DataExchangeTest.ExporCSVPath + "\\2026-01-02_10-00-06.csv");
		csv2.delete();
		Rig.press("Export");
		Rig.await(() -> Rig.find(JLabel.class, l -> "Export done".equals(l.getText())));
		Rig.press("OK");
		assertTrue(csv2.exists());
	}

	/** Picks the record in the register's file chooser and waits for its window. */
	private static void choose(JFileChooser chooser, File rec) throws Exception {
		// The chooser is driven on the event thread, where Swing components must be changed.
		Rig.onEdt(() -> {
			chooser.setSelectedFile(rec);
			chooser.approveSelection();
			return null;
		});
		Rig.await(() -> InfoMeasureDialog.ctx != null && InfoMeasureDialog.ctx.isShowing());
	}
}
