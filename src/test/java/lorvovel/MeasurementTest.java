/*
 * Plays whole measurements from the device end against one program that connects once, with the
 * ini presetting four channels in the heater. Tests run in name order, and each closes its live
 * window before the next begins. open, accept, start and stopAndReset chain the presses and
 * awaited commands that most tests share. record reads a measurement file back as properties, so
 * the tests can check what was written.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6, 9 and 10: a new measurement and its live window, played from the device end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeasurementTest {

	@BeforeClass
	public static void start() throws Exception {
		Rig.start("COM=PORT\nCannalsInHeater=4\n");
		Rig.expect("1");
	}

	@Test
	public void t1_channelsInHeaterSetsTheSamplesOffered() throws Exception {
		Rig.press("Channels in heater");
		// The heater box has 32 entries and shows the ini's 4; the 5 saved here becomes both the
		// count and the default of the new measurement's samples box.
		JComboBox<?> combo = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 32));
		assertEquals(4, combo.getSelectedItem());
		Rig.onEdt(() -> {
			combo.setSelectedItem(5);
			return null;
		});
		Rig.press("OK");
		Rig.await(() -> "5".equals(Rig.ini("CannalsInHeater")));

		Rig.press("New measurement");
		JDialog d = (JDialog) Rig.dialog("New measurement");
		JComboBox<?> samples = Rig.all(d.getContentPane(), JComboBox.class).get(0);
		assertEquals(5, samples.getItemCount());
		assertEquals(5, samples.getSelectedItem());
		Rig.press("Cancel");
		Rig.await(() -> !d.isShowing());
	}

	@Test
	public void t2_newMeasurementWritesTheRecordAndSetsUpTheDevice() throws Exception {
		Rig.press("New measurement");
		JDialog d = (JDialog) Rig.dialog("New measurement");
		Rig.press("Accept");
		// A refused Accept changes nothing that could be awaited, so a fixed pause comes before
		// the check.
		Thread.sleep(300);
		assertTrue("an empty name keeps the dialog open", d.isShowing());

		List<JTextField> texts = Rig.all(d.getContentPane(), JTextField.class);
		List<JCheckBox> boxes = Rig.all(d.getContentPane(), JCheckBox.class);
		List<JComboBox> combos = Rig.all(d.getContentPane(), JComboBox.class);
		// Fields are addressed in the order Rig.all returns them, which is the order they were
		// added: name, description, author; the first box is the sample count.
		Rig.onEdt(() -> {
			texts.get(0).setText("Batch 7");
			texts.get(1).setText("glass");
			texts.get(2).setText("Ann");
			combos.get(0).setSelectedItem(3);
			for (JCheckBox b : boxes)
				b.doClick();
			combos.get(1).setSelectedItem(60);
			combos.get(2).setSelectedItem(250);
			combos.get(3).setSelectedItem(2);
			combos.get(4).setSelectedItem(5);
			return null;
		});
		// a missing recording folder shows an error and keeps the dialog open
		String folder = DataExchangeTest.RecordingPath;
		// A recording folder that does not exist makes writing fail; the dialog stays open and no
		// live window becomes active, after which the real folder is restored.
		DataExchangeTest.RecordingPath = "missing/Rec";
		Rig.press("Accept");
		Rig.await(() -> Rig.find(JLabel.class, l -> "The measurement file could not be written".equals(l.getText())));
		Rig.press("OK");
		Rig.await(() -> d.isShowing());
		assertFalse(InfoMeasureDialog.active);
		DataExchangeTest.RecordingPath = folder;
		accept();
		// The set-up commands are expected in the order they are sent, since each expect drops
		// everything before its match.
		Rig.expect("9");
		Rig.expect("10");
		Rig.expect("2;1;1");
		Rig.expect("5;3");
		Rig.expect("6;60;250");
		Rig.expect("7;53");
		Rig.await(() -> InfoMeasureDialog.active && InfoMeasureDialog.ctx.isShowing());

		String rec = DataExchangeTest.lastFileRecName;
		// The record name is a timestamp to the second under a backslash-separated AiLogic\Rec
		// path, which is why accept waits for a new second.
		assertTrue(rec.matches("\\\\AiLogic\\\\Rec\\\\\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.rec"));
		Properties p = record(rec);
		assertEquals("Batch 7", p.getProperty("1_Name"));
		assertEquals("glass", p.getProperty("2_Description"));
		assertEquals("3", p.getProperty("3_Samples"));
		assertEquals("60", p.getProperty("4_StartFromTemperature"));
		assertEquals("250", p.getProperty("4_StopWhenTemperature"));
		assertEquals("Ann", p.getProperty("5_Author"));
		assertEquals("", p.getProperty("6_Date"));
		assertEquals("53", p.getProperty("7_Measure_Time"));
		assertEquals("", p.getProperty("measurement_03_temp"));
		// Eight header keys plus three keys for each of the three samples give 17; the date and
		// the sample slots stay empty until the run.
		assertEquals(17, p.size());

		// with a start temperature, Start sends 4
		start("4");
		stopAndReset();
	}

	@Test
	public void t3_startHeatAndSampleFramesRunTheMeasurementToItsCount() throws Exception {
		String rec = open();
		Rig.press("Heat on");
		Rig.expect("8;1");
		Rig.press("Heat off");
		Rig.expect("8;0");
		start("3");
		// With no start temperature, Start sends 3; starting fills the record's date and names the
		// record in the ini as the open file.
		Rig.await(() -> !"".equals(record(rec).getProperty("6_Date")) && rec.equals(Rig.ini("File")));

		Rig.send("2;55");
		Rig.await(() -> "55°C".equals(InfoMeasureDialog.jlCTemp.getText()));
		Rig.send("6;60;0;1;5");
		Rig.await(() -> "000:01'05\"".equals(InfoMeasureDialog.jlCTime.getText()));
		assertEquals("60°C", InfoMeasureDialog.jlCTemp.getText());

		Rig.send("7;70;0;2;0;5;0;0;0");
		Rig.await(() -> DataExchangeTest.aListMeasurements.size() == 2);
		Rig.send("7;75;0;2;30;1;0;0;0");
		Rig.send("13;80;1;0;3;0;0;0;128");
		// The frame that fills the last of the three sample slots ends the run: the program sends
		// 9, reports the run finished and clears the ini's file entry.
		Rig.expect("9");
		assertTrue(InfoMeasureDialog.stopped);
		assertEquals("Measurement finished", InfoMeasureDialog.alertText);
		assertEquals("", Rig.ini("File"));
		Properties p = record(rec);
		assertEquals("1", p.getProperty("measurement_01_channel"));
		assertEquals("3", p.getProperty("measurement_02_channel"));
		assertEquals("32", p.getProperty("measurement_03_channel"));
		assertEquals("70", p.getProperty("measurement_02_temp"));
		assertEquals("120", p.getProperty("measurement_02_time"));
		assertEquals("80", p.getProperty("measurement_03_temp"));
		// Stored times are seconds: 120 is 2 minutes, and 3603 is 1 hour, 0 minutes and 3 seconds.
		assertEquals("3603", p.getProperty("measurement_03_time"));
		Rig.press("Reset");
		Rig.expect("10");
	}

	@Test
	public void t4_stopButtonStopsAndExitReopensTheRecordReadOnly() throws Exception {
		String rec = open();
		start("3");
		Rig.press("Stop");
		Rig.expect("9");
		Rig.await(() -> InfoMeasureDialog.stopped);
		assertEquals("Measurement stopped", InfoMeasureDialog.alertText);
		Rig.press("Exit");
		// Exit after a stop reopens the same record read-only, recognised by its Export button; a
		// second Exit returns to the enabled main window.
		Rig.await(() -> Rig.find(JButton.class, b -> "Export".equals(b.getText())));
		assertTrue(InfoMeasureDialog.ctx.getTitle().endsWith(rec));
		assertFalse(InfoMeasureDialog.active);
		Rig.press("Exit");
		Rig.await(() -> DataExchangeTest.frame.isEnabled() && !InfoMeasureDialog.ctx.isShowing());
	}

	@Test
	public void t5_deviceFramesSetHeatAndEndTheRun() throws Exception {
		open();
		Rig.send("8;1");
		Rig.await(() -> "Heat off".equals(InfoMeasureDialog.heatBtn.getText()));
		Rig.send("8;0");
		Rig.await(() -> "Heat on".equals(InfoMeasureDialog.heatBtn.getText()));
		Rig.send("5");
		Rig.await(() -> InfoMeasureDialog.started);
		Rig.send("15;0");
		// Frame 15 with 0 is only logged and leaves the run going; 16 ends it, and 15 with 2 later
		// stops it with a thermocouple message.
		Rig.await(() -> DataExchangeTest.frame.textArea.getText().contains("thermpoare OK 15,0"));
		assertFalse(InfoMeasureDialog.stopped);
		Rig.send("16");
		Rig.await(() -> InfoMeasureDialog.stopped && "Measurement ended by the device (16)".equals(InfoMeasureDialog.alertText));
		stopAndReset();

		open();
		start("3");
		Rig.send("15;2");
		Rig.await(() -> InfoMeasureDialog.stopped);
		assertEquals("Thermocouple error 2 short circuit to ground", InfoMeasureDialog.alertText);
		stopAndReset();
	}

	@Test
	public void t6_resetByTheDeviceOrTheButtonDeletesTheRecord() throws Exception {
		String rec = open();
		Rig.send("12");
		// Frame 12 from the device, like Reset after a stop, closes the window and deletes the
		// record; the button's path also sends 10.
		Rig.await(() -> !InfoMeasureDialog.ctx.isShowing() && !new File(rec).exists());
		assertTrue(DataExchangeTest.frame.isEnabled());

		String rec2 = open();
		Rig.press("Start");
		Rig.press("Stop");
		Rig.press("Reset");
		Rig.expect("10");
		Rig.await(() -> !InfoMeasureDialog.ctx.isShowing() && !new File(rec2).exists());
	}

	@Test
	public void t7_exitBeforeStartDiscardsOrKeepsTheRecord() throws Exception {
		String rec = open();
		Rig.press("Exit");
		// Exit before Start asks first: Yes sends 9 and 10 and deletes the record, while No keeps
		// the file and leaves it named in the ini.
		Rig.dialog("Measurement");
		Rig.press("Yes");
		Rig.expect("9");
		Rig.expect("10");
		Rig.await(() -> !new File(rec).exists());

		String kept = open();
		Rig.press("Exit");
		Rig.dialog("Measurement");
		Rig.press("No");
		Rig.await(() -> kept.equals(Rig.ini("File")) && !InfoMeasureDialog.ctx.isShowing());
		assertTrue(new File(kept).exists());
	}

	/** Opens a live window for a new measurement of three samples with no options. */
	private static String open() throws Exception {
		Rig.press("New measurement");
		JDialog d = (JDialog) Rig.dialog("New measurement");
		List<JTextField> texts = Rig.all(d.getContentPane(), JTextField.class);
		List<JComboBox> combos = Rig.all(d.getContentPane(), JComboBox.class);
		Rig.onEdt(() -> {
			texts.get(0).setText("m");
			combos.get(0).setSelectedItem(3);
			return null;
		});
		accept();
		// 7;0 is the last set-up command, and it is awaited here so that later expects do not meet
		// it.
		Rig.expect("7;0");
		Rig.await(() -> InfoMeasureDialog.active && InfoMeasureDialog.ctx.isShowing());
		return DataExchangeTest.lastFileRecName;
	}

	/** Accepts in a new second, so that each measurement gets a record of its own. */
	private static void accept() throws Exception {
		// If the clock reads 12.234 s, this sleeps 766 ms and presses at 13.000 s, so two records
		// made back to back never share a name.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		Rig.press("Accept");
	}

	private static void start(String command) throws Exception {
		Rig.press("Start");
		Rig.expect(command);
		Rig.await(() -> InfoMeasureDialog.started);
	}

	private static void stopAndReset() throws Exception {
		// Stop is pressed only while the run is still going; a run the device already ended goes
		// straight to Reset.
		if (!InfoMeasureDialog.stopped) Rig.press("Stop");
		Rig.press("Reset");
		Rig.await(() -> !InfoMeasureDialog.ctx.isShowing());
	}

	private static Properties record(String rec) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(rec)) {
			p.load(in);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return p;
	}
}
