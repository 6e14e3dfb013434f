/*
 * Checks the first start with no ini, then how later starts read an ini. Setup deletes the AiLogic
 * folder and points the record and CSV folders inside it before the application starts. The first
 * test checks the English window and the defaults written to the ini. The second test writes whole
 * ini texts and builds a new frame for each, checking the values that land in DataExchangeTest's
 * static fields.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1, the first start with no ini, and the rules that read the ini. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		// Removing the folder leaves both data folders and their parent missing, so the start must
		// create all three.
		FileUtils.deleteDirectory(new File("AiLogic"));
		DataExchangeTest.RecordingPath = "AiLogic/Rec";
		DataExchangeTest.ExporCSVPath = "AiLogic/Csv";
		Rig.start(null);
	}

	@Test
	public void firstStartOpensTheMainWindowAndWritesTheDefaultsInEnglish() throws Exception {
		DataExchangeFrame f = DataExchangeTest.frame;
		assertEquals("Measurement Recorder", f.getTitle());
		JMenuBar bar = f.getJMenuBar();
		assertEquals("Measurement", bar.getMenu(0).getText());
		assertEquals("Settings", bar.getMenu(1).getText());
		assertEquals("Help", bar.getMenu(2).getText());
		assertEquals("no COM selected", f.linetosend.getText());
		// Counts the labels beside the status line with 24-pixel icons, which are the four flags.
		assertEquals(4, (int) Rig.onEdt(() -> {
			int n = 0;
			for (Component c : f.linetosend.getParent().getComponents())
				if (c instanceof JLabel && ((JLabel) c).getIcon().getIconWidth() == 24) n++;
			return n;
		}));
		assertNotNull(Rig.find(JButton.class, b -> "Connect".equals(b.getText())));
		assertNotNull(Rig.find(JButton.class, b -> "Disconnect".equals(b.getText())));

		Properties p = new Properties();
		p.load(new FileInputStream(DataExchangeTest.iniFileNAME));
		// An empty COM matches the "no COM selected" status.
		assertEquals("", p.getProperty("COM"));
		assertEquals("1", p.getProperty("iLang"));
		assertEquals("100", p.getProperty("TempToStartC"));
		assertEquals("200", p.getProperty("TempToStopC"));
		assertEquals("0", p.getProperty("TemperatureCorrection"));
		assertEquals("32", p.getProperty("CannalsInHeater"));
		assertEquals("1", p.getProperty("iLEDBrightnessLevel"));
		assertEquals("", p.getProperty("File"));
		// the folders are made with their missing parent
		assertTrue(new File(DataExchangeTest.RecordingPath).isDirectory());
		assertTrue(new File(DataExchangeTest.ExporCSVPath).isDirectory());

		// the second start reads that ini and comes up in English again
		DataExchangeFrame second = Rig.onEdt(() -> new DataExchangeFrame());
		assertEquals("1", DataExchangeTest.iLanguage);
		assertEquals("Measurement Recorder", second.getTitle());
	}

	@Test
	public void iniValuesAreClampedOrDefaulted() throws Exception {
		// an ini without COM=
		write("iLang=-1\nTempToStartC=15\nTempToStopC=10\nCannalsInHeater=0\nTemperatureCorrection=-11\niLEDBrightnessLevel=-1\n");
		assertEquals("", DataExchangeTest.pCOM);
		assertEquals("3", DataExchangeTest.iLanguage);
		assertEquals("20", DataExchangeTest.TempToStartC);
		assertEquals("20", DataExchangeTest.TempToStopC);
		assertEquals("1", DataExchangeTest.CannalsInHeater);
		assertEquals("-10", DataExchangeTest.TemperatureCorrection);
		assertEquals("0", DataExchangeTest.iLEDBrightnessLevel);

		// Values above range are clamped too: iLang 4 gives 3, start 150 gives 120, stop 350 gives
		// 200, channels 40 gives 32, correction 11 gives 10, and brightness 3 gives 2.
		write("iLang=4\nTempToStartC=150\nTempToStopC=350\nCannalsInHeater=40\nTemperatureCorrection=11\niLEDBrightnessLevel=3\nFile=x.rec\n");
		assertEquals("3", DataExchangeTest.iLanguage);
		assertEquals("120", DataExchangeTest.TempToStartC);
		assertEquals("200", DataExchangeTest.TempToStopC);
		assertEquals("32", DataExchangeTest.CannalsInHeater);
		assertEquals("10", DataExchangeTest.TemperatureCorrection);
		assertEquals("2", DataExchangeTest.iLEDBrightnessLevel);
		assertEquals("x.rec", DataExchangeTest.lastFileRecName);

		// A non-number iLang gives 1, and stop 250 is kept. The keys left out fall back to 100,
		// 32, 0 and 1.
		write("COM=\niLang=x\nTempToStopC=250\n");
		assertEquals("1", DataExchangeTest.iLanguage);
		assertEquals("100", DataExchangeTest.TempToStartC);
		assertEquals("250", DataExchangeTest.TempToStopC);
		assertEquals("32", DataExchangeTest.CannalsInHeater);
		assertEquals("0", DataExchangeTest.TemperatureCorrection);
		assertEquals("1", DataExchangeTest.iLEDBrightnessLevel);
	}

	/** Writes the ini and reads it as a start does. */
	private static void write(String ini) throws Exception {
		// Overwrites the whole ini, so no key from an earlier call carries over.
		Files.writeString(new File(DataExchangeTest.iniFileNAME).toPath(), ini);
		// Building a frame on the EDT reads the ini into the static fields, as a start does.
		Rig.onEdt(() -> new DataExchangeFrame());
	}
}
