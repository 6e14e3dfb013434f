package lorvovel;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper: lays out the working folder, runs the serial stand-in from stubs/ and the program
 * as DataExchangeTest.main starts it, plays the device and presses the program's buttons.
 */
final class Rig {
	static final File ROOT = new File(System.getProperty("basedir", "."));
	static final String PORT = "/tmp/ttyCOM" + ProcessHandle.current().pid();
	static Writer toProgram;
	static BlockingQueue<String> commands;

	/** Starts the program with this ini ("COM=PORT" names the stand-in), or with none. */
	static void start(String ini) throws Exception {
		for (String f : new String[] {"help_EN.html", "help_DE.html", "help_FR.html", "help_PL.html",
				"res/ailogic.png", "res/pl.png", "res/de.png", "res/en.png", "res/fr.png"}) {
			new File(f).getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(new File(ROOT, f).toPath(), new File(f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		new File(DataExchangeTest.iniFileNAME).delete();
		if (ini != null) Files.writeString(new File(DataExchangeTest.iniFileNAME).toPath(), ini.replace("PORT", PORT));
		startDevice();
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
		DataExchangeTest.main(new String[0]);
		await(() -> DataExchangeTest.frame != null && DataExchangeTest.frame.isShowing());
	}

	private static void startDevice() throws Exception {
		Process device = new ProcessBuilder("bash", new File(ROOT, "stubs/device.sh").getPath(), PORT)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		toProgram = new OutputStreamWriter(device.getOutputStream());
		final BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream()));
		final BlockingQueue<String> q = commands = new LinkedBlockingQueue<String>();
		Thread t = new Thread() {
			public void run() {
				try {
					for (String l; (l = in.readLine()) != null;) if (!l.trim().isEmpty()) q.add(l.trim());
				} catch (Exception e) {}
			}
		};
		t.setDaemon(true);
		t.start();
		await(() -> new File(PORT).exists());
	}

	/** The device sends one frame. */
	static void send(String frame) throws Exception {
		toProgram.write(frame + "\n");
		toProgram.flush();
	}

	/** Waits for the device to receive cmd, passing over the commands before it. */
	static void expect(String cmd) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (String c; (c = commands.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c.equals(cmd)) return;
		fail("the device did not receive " + cmd);
	}

	/** Polls, up to 12 s, until what gives a value other than null or false. */
	static <T> T await(Supplier<T> what) throws Exception {
		long end = System.currentTimeMillis() + 12000;
		while (System.currentTimeMillis() < end) {
			T v = onEdt(what);
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	static <T> T onEdt(Supplier<T> what) throws Exception {
		final Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> r[0] = what.get());
		@SuppressWarnings("unchecked") T v = (T) r[0];
		return v;
	}

	/** The first component of this type that matches, in the newest showing window that has one. */
	static <T extends Component> T find(Class<T> type, Predicate<T> match) {
		Window[] all = Window.getWindows();
		for (int i = all.length - 1; i >= 0; i--)
			if (all[i].isShowing()) {
				Window w = all[i];
				T c = find(w, type, match);
				if (c != null) return c;
			}
		return null;
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> match) {
		if (type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : kids) {
			T f = find(k, type, match);
			if (f != null) return f;
		}
		return null;
	}

	/** The components of this type below c, in the order they were added. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	/** A value of the ini as it is on disk. */
	static String ini(String key) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(DataExchangeTest.iniFileNAME)) {
			p.load(in);
		} catch (IOException e) {
			return null;
		}
		return p.getProperty(key);
	}

	/** Waits for a showing dialog with this title. */
	static Dialog dialog(String title) throws Exception {
		return await(() -> find(Dialog.class, d -> title.equals(d.getTitle())));
	}

	/** Presses the button or menu item with this caption once it is there and enabled. */
	static void press(String caption) throws Exception {
		final AbstractButton b = await(() -> find(AbstractButton.class, x -> caption.equals(x.getText()) && x.isEnabled()
				&& !(x instanceof JMenu) && (x.isShowing() || x instanceof JMenuItem)));
		SwingUtilities.invokeLater(b::doClick);
	}
}
