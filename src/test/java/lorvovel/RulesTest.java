/*
 * Checks the static drawing rules directly, with no program running.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/** The colour, padding and time rules that the live and read-only windows draw with. */
public class RulesTest {

	@Test
	public void temperatureColourFollowsTheHeaterAndTheHeat() {
		// Without heat the colour is blue whatever the temperature; with heat it runs from green
		// at 50 through orange and red to dark red at 256.
		assertEquals(Color.BLUE, TwoWaySerialComm.tempColor(80, false));
		assertEquals(new Color(0, 255, 0), TwoWaySerialComm.tempColor(50, true));
		assertEquals(new Color(255, 175, 0), TwoWaySerialComm.tempColor(80, true));
		assertEquals(new Color(255, 55, 55), TwoWaySerialComm.tempColor(200, true));
		assertEquals(new Color(179, 0, 0), TwoWaySerialComm.tempColor(256, true));
	}

	@Test
	public void barColoursCycleThroughFiveForTheThirtyTwoChannels() {
		// Channels 3, 4, 30, 31 and 32 give five different colours, and 33, past the last channel,
		// gives yet another.
		assertEquals(new Color(0, 255, 0), TwoWaySerialComm.sampleColor(31));
		assertEquals(new Color(255, 255, 0), TwoWaySerialComm.sampleColor(32));
		assertEquals(new Color(255, 0, 255), TwoWaySerialComm.sampleColor(3));
		assertEquals(new Color(0, 255, 255), TwoWaySerialComm.sampleColor(4));
		assertEquals(new Color(255, 128, 0), TwoWaySerialComm.sampleColor(30));
		assertEquals(new Color(0, 192, 255), TwoWaySerialComm.sampleColor(33));
	}

	@Test
	public void numbersArePaddedButNeverCut() {
		assertEquals("07", InfoMeasureDialog.intToString(7, 2, '0'));
		// A number wider than the width is kept whole.
		assertEquals("123", InfoMeasureDialog.intToString(123, 2, '0'));
	}

	@Test
	public void secondsSplitIntoHoursMinutesAndSeconds() {
		// 3725 s = 1 h (3600) + 2 min (120) + 5 s; the other constructor adds 1 h, 2 min and 3 s
		// back into 3723 s.
		MeasureObjectsData m = new MeasureObjectsData((byte) 1, 0, 3725L);
		assertEquals(1, m.hours);
		assertEquals(2, m.minutes);
		assertEquals(5, m.seconds);
		assertEquals(3723, new MeasureObjectsData((byte) 1, 0, 1, (byte) 2, (byte) 3).sec);
	}
}
