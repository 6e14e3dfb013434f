package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 17: Exit asks; No keeps the program, Yes ends its JVM, so the program runs in a child JVM. */
public class ExitTest {

	@Test
	public void exitAsksAndOnlyYesEndsTheProgram() throws Exception {
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dbasedir=" + Rig.ROOT.getAbsolutePath(), "-Duser.language=en", ExitTest.class.getName())
				.redirectErrorStream(true).start();
		byte[] out = child.getInputStream().readAllBytes();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertTrue(new String(out), new String(out).contains("kept running after No"));
		assertEquals(new String(out), 0, child.exitValue());
	}

	/** The child: closes the window and answers No, then takes Exit from the menu and answers Yes. */
	public static void main(String[] args) {
		try {
			Rig.start(null);
			DataExchangeFrame f = DataExchangeTest.frame;
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			Rig.dialog("Measurement Recorder");
			Rig.press("No");
			Rig.await(() -> Rig.find(Dialog.class, d -> true) == null);
			if (f.isShowing()) System.out.println("kept running after No");
			Rig.press("Exit");
			Rig.dialog("Measurement Recorder");
			Rig.press("Yes");
			Thread.sleep(10000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(3);
	}
}
