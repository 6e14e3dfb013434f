/*
 * Exercises the serial link of one program that is started once, in name order. Rig's device
 * script plays frames and records the commands it receives, presses run through the Swing event
 * thread, and the checks read the status line, the log, the menu states and the ini on disk. Each
 * test leaves the port connected for the next. Rig.expect discards any commands ahead of the one
 * awaited, so expected commands must be listed in the order they are sent.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 4, 7, 8 and 18: the port and the settings sent to the device. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {

	@BeforeClass
	public static void start() throws Exception {
		Rig.start("COM=PORT\n");
	}

	@Test
	public void t1_connectsByItselfAndLogsTheChannelTest() throws Exception {
		Rig.expect("1");
		assertEquals(Rig.PORT + " connected to port", DataExchangeTest.frame.linetosend.getText());
		Rig.await(() -> item("New measurement").isEnabled() && item("Temperature correction").isEnabled()
				&& item("LED brightness").isEnabled());
		Rig.send("14;0;0;0;0;1;4;0;128");
		// The log fills off the test thread, so the check waits for the last line before asserting
		// that all three lines are adjacent.
		Rig.await(() -> DataExchangeTest.frame.textArea.getText().contains("32 channel OK"));
		String log = DataExchangeTest.frame.textArea.getText();
		assertTrue(log.contains("\n1 channel OK\n11 channel OK\n32 channel OK"));
	}

	@Test
	public void t2_disconnectClosesThePortAndConnectOpensItAgain() throws Exception {
		Rig.press("Disconnect");
		Rig.await(() -> (Rig.PORT + " port closed").equals(DataExchangeTest.frame.linetosend.getText()));
		assertFalse(item("New measurement").isEnabled());
		assertFalse(item("Temperature correction").isEnabled());
		assertFalse(item("LED brightness").isEnabled());

		Rig.press("Connect");
		// Connect sends 1 and then 14, and both are expected in that order.
		Rig.expect("1");
		Rig.expect("14");
		assertEquals(Rig.PORT + " connected to port", DataExchangeTest.frame.linetosend.getText());
		assertTrue(item("New measurement").isEnabled() && item("Temperature correction").isEnabled()
				&& item("LED brightness").isEnabled());
	}

	@Test
	public void t3_connectReportsAnUnknownPortAndAMissingOne() throws Exception {
		Rig.press("Disconnect");
		// pCOM is changed only after the connection object is gone; a path with no device behind
		// it reads as busy, and an empty one as no port selected.
		Rig.await(() -> DataExchangeTest.twsCOM == null);
		DataExchangeTest.pCOM = "/tmp/ttyCOMnone";
		Rig.press("Connect");
		Rig.await(() -> "/tmp/ttyCOMnone port busy".equals(DataExchangeTest.frame.linetosend.getText()));
		DataExchangeTest.pCOM = "";
		Rig.press("Connect");
		Rig.await(() -> "no COM selected".equals(DataExchangeTest.frame.linetosend.getText()));
		assertFalse(item("New measurement").isEnabled());

		DataExchangeTest.pCOM = Rig.PORT;
		Rig.press("Connect");
		Rig.expect("14");
	}

	@Test
	public void t4_temperatureCorrectionIsSavedAndSent() throws Exception {
		Rig.press("Temperature correction");
		// The dialog's box is found by its 21 entries and starts at 0, because the ini holds no
		// correction yet.
		JComboBox<?> combo = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 21));
		assertEquals(0, combo.getSelectedItem());
		Rig.onEdt(() -> {
			combo.setSelectedItem(-3);
			return null;
		});
		Rig.press("OK");
		Rig.expect("12;124");
		assertEquals("-3", Rig.ini("TemperatureCorrection"));
	}

	@Test
	public void t5_ledBrightnessIsSentAtOnceSavedOnOkAndRevertedOnClose() throws Exception {
		Rig.press("LED brightness");
		// Each pick is sent at once as command 13, and OK sends the chosen level once more before
		// saving index 0.
		JComboBox<?> combo = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 3));
		select(combo, 2);
		Rig.expect("13;40");
		select(combo, 0);
		Rig.expect("13;5");
		Rig.press("OK");
		Rig.expect("13;5");
		assertEquals("0", Rig.ini("iLEDBrightnessLevel"));

		Rig.press("LED brightness");
		JComboBox<?> again = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 3 && c != combo));
		select(again, 1);
		Rig.expect("13;20");
		Window w = (Window) again.getTopLevelAncestor();
		// Closing the window instead of pressing OK sends the saved level back and leaves the ini
		// unchanged.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		Rig.expect("13;5");
		assertEquals("0", Rig.ini("iLEDBrightnessLevel"));
	}

	@Test
	public void t6_aReadFailureClosesThePortAndReconnectsOnYes() throws Exception {
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				throw new IOException("device gone");
			}
		};
		// The reader's stream always throws, as a vanished device would; serialEvent runs on its
		// own thread so that this one can answer the dialog it raises.
		TwoWaySerialComm.SerialReader2 reader = DataExchangeTest.twsCOM.new SerialReader2(failing);
		new Thread(() -> reader.serialEvent(null)).start();
		Rig.dialog("Measurement");
		Rig.await(() -> (Rig.PORT + " port closed").equals(DataExchangeTest.frame.linetosend.getText()));
		// Clearing the queue makes sure the 1 awaited next comes from the reconnect that Yes
		// starts.
		Rig.commands.clear();
		Rig.press("Yes");
		Rig.expect("1");
		Rig.await(() -> (Rig.PORT + " connected to port").equals(DataExchangeTest.frame.linetosend.getText()));
	}

	private static void select(JComboBox<?> combo, int index) throws Exception {
		Rig.onEdt(() -> {
			combo.setSelectedIndex(index);
			return null;
		});
	}

	private static JMenuItem item(String caption) {
		return Rig.find(JMenuItem.class, i -> caption.equals(i.getText()));
	}
}
