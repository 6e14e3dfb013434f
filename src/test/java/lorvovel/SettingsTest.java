/*
 * Drives the running main window through Swing to check the port dialog, the language dialog and
 * flags, the help and about windows, and that every language bundle holds each text key the main
 * sources read. The application is started once for the class, so all tests share one frame, one
 * ini file and the static fields of DataExchangeTest. Tests that change the serial port property,
 * the language or the default locale set them back before they end.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 5, 15 and 16, and the texts of the four languages. */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Started once per class, so each test meets the window as the tests before it left it.
		Rig.start(null);
	}

	@Test
	public void choosingThePortSavesIt() throws Exception {
		Rig.press("COM port");
		JComboBox<?> combo = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() > 0));
		assertEquals(Rig.PORT, combo.getSelectedItem());
		Rig.press("Select");
		// Waits for the status line to name the chosen port before reading the ini's COM entry.
		Rig.await(() -> ("COM selected " + Rig.PORT).equals(DataExchangeTest.frame.linetosend.getText()));
		assertEquals(Rig.PORT, Rig.ini("COM"));

		// with no port there, Select keeps the saved one
		System.setProperty("gnu.io.rxtx.SerialPorts", "/tmp/ttyNone");
		Rig.press("COM port");
		// The port property now points at a path with no device, so the dialog comes up with an
		// empty list.
		JComboBox<?> none = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 0));
		Rig.press("Select");
		Rig.await(() -> !none.isShowing());
		// Pressing Select on the empty list leaves both the field and the saved entry on the
		// earlier port.
		assertEquals(Rig.PORT, DataExchangeTest.pCOM);
		assertEquals(Rig.PORT, Rig.ini("COM"));
		// Restores the port so later tests see it again.
		System.setProperty("gnu.io.rxtx.SerialPorts", Rig.PORT);
	}

	@Test
	public void languageDialogAndFlagsSwitchEveryCaption() throws Exception {
		Rig.press("Language");
		// Four entries, one for each language.
		JComboBox<?> combo = Rig.await(() -> Rig.find(JComboBox.class, c -> c.getItemCount() == 4));
		Rig.onEdt(() -> {
			combo.setSelectedIndex(0);
			return null;
		});
		// The dialog's own title turns German as soon as index 0 is picked, while the main menu
		// stays English until Select is pressed.
		assertEquals("Sprache", ((JDialog) combo.getTopLevelAncestor()).getTitle());
		assertEquals("Measurement", DataExchangeTest.frame.getJMenuBar().getMenu(0).getText());
		Rig.press("Auswählen");
		Rig.await(() -> "Messung".equals(DataExchangeTest.frame.getJMenuBar().getMenu(0).getText()));
		// Index 0 is German, and the ini stores the index.
		assertEquals("0", Rig.ini("iLang"));
		assertEquals("Messschreiber", DataExchangeTest.frame.getTitle());
		assertTrue(Rig.find(JButton.class, b -> "Verbinden".equals(b.getText())).isShowing());

		// Flag order differs from language index: flag 0 gives index 3, flag 3 gives 2, and flag 2
		// gives 1.
		clickFlag(0); // PL
		Rig.await(() -> "Pomiar".equals(DataExchangeTest.frame.getJMenuBar().getMenu(0).getText()));
		assertEquals("3", Rig.ini("iLang"));
		clickFlag(3); // FR
		Rig.await(() -> "Mesure".equals(DataExchangeTest.frame.getJMenuBar().getMenu(0).getText()));
		assertEquals("2", Rig.ini("iLang"));
		clickFlag(2); // EN
		Rig.await(() -> "Measurement".equals(DataExchangeTest.frame.getJMenuBar().getMenu(0).getText()));
		assertEquals("1", Rig.ini("iLang"));

		// English comes up for index 1 whatever the machine's own language
		Locale own = Locale.getDefault();
		Locale.setDefault(new Locale("pl", "PL"));
		try {
			// Clearing the cache stops getBundle from reusing a bundle loaded under the old
			// default. Without a bundle for the requested locale, the lookup would try the Polish
			// default before the base bundle.
			ResourceBundle.clearCache();
			assertEquals("Yes", ResourceBundle.getBundle("lorvovel/Bundle", DataExchangeTest.frame.getLocale(1)).getString("yesButton"));
		} finally {
			Locale.setDefault(own);
		}
	}

	@Test
	public void helpShowsThePageOfTheLanguageAndPrintsIt() throws Exception {
		Rig.press("Help");
		JEditorPane page = Rig.await(() -> Rig.find(JEditorPane.class, e -> true));
		assertTrue(page.getText().contains("Register of measurements"));
		// Emptied first so the check below sees only this print's output.
		PsPrinter.printed.reset();
		Rig.press("Print");
		// The first Print opens a dialog titled Print, whose own Print button starts the job.
		Rig.dialog("Print");
		Rig.press("Print");
		Rig.press("OK"); // printing done
		assertTrue(PsPrinter.printed.toString().contains("%!PS"));
		Rig.onEdt(() -> {
			page.getTopLevelAncestor().setVisible(false);
			return null;
		});

		// With the German page gone, the German Help item must report a missing file.
		new File("help_DE.html").delete();
		LanguageSetupDialog.changeLanguage(0);
		Rig.press("Hilfe");
		JLabel msg = Rig.await(() -> Rig.find(JLabel.class, l -> String.valueOf(l.getText()).startsWith("Datei existiert nicht")));
		assertTrue(msg.isShowing());
		Rig.press("OK");
		// Puts English back for the tests that follow.
		LanguageSetupDialog.changeLanguage(1);
	}

	@Test
	public void aboutShowsTheTitleAndOkClosesIt() throws Exception {
		Rig.press("About");
		JLabel title = Rig.await(() -> Rig.find(JLabel.class, l -> "Measurement Recorder".equals(l.getText())));
		JDialog about = (JDialog) title.getTopLevelAncestor();
		assertEquals("About", about.getTitle());
		Rig.press("OK");
		Rig.await(() -> !about.isShowing());
	}

	@Test
	public void everyLanguageHoldsEveryKeyTheCodeReads() throws Exception {
		StringBuilder code = new StringBuilder();
		for (File f : new File(Rig.ROOT, "src/main/java/lorvovel").listFiles())
			code.append(Files.readString(f.toPath()));
		// Concatenates every main source and collects each getString("key") argument, plus the
		// second and third quoted arguments of a Dialog(x, "a", "b") call.
		Matcher m = Pattern.compile("getString\\(\"([^\"]+)\"\\)|Dialog\\([^,]+, *\"([^\"]+)\", *\"([^\"]+)\"").matcher(code);
		Set<String> keys = new TreeSet<String>(Arrays.asList("Status9", "Status10", "Status11", "Status16", "Status255"));
		while (m.find())
			for (int g = 1; g <= 3; g++)
				if (m.group(g) != null) keys.add(m.group(g));
		// Proves the scan found this key, so a pattern that matched nothing could not pass.
		assertTrue(keys.contains("JOptionPane.CloseApp"));
		// The empty suffix is the base bundle, which serves English.
		for (String lang : new String[] {"", "_de", "_fr", "_pl"}) {
			Properties p = new Properties();
			p.load(new InputStreamReader(new FileInputStream(new File(Rig.ROOT, "src/main/resources/lorvovel/Bundle" + lang + ".properties")), StandardCharsets.UTF_8));
			for (String k : keys)
				assertTrue("Bundle" + lang + " lacks " + k, p.containsKey(k));
		}
	}

	private static void clickFlag(int index) throws Exception {
		// The flags share a parent with the status line, one slot after the given index.
		JLabel flag = (JLabel) DataExchangeTest.frame.linetosend.getParent().getComponent(index + 1);
		Rig.onEdt(() -> {
			// A single click at (5,5), dispatched on the EDT straight to the flag's listeners.
			flag.dispatchEvent(new MouseEvent(flag, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			return null;
		});
	}
}
