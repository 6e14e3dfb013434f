/*
 * Leaves a record named in the ini's File entry and checks that the device's reply after
 * connecting reopens it live, once running and once not started.
 */
package lorvovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 11: connecting with a kept record resumes its live window. */
public class ResumeTest {

	@Test
	public void theDevicesSyncReplyReopensAndStartsTheKeptRecord() throws Exception {
		// The file holds only a name, a sample count, empty temperatures and an empty date.
		File rec = new File("kept.rec").getAbsoluteFile();
		Files.writeString(rec.toPath(), "1_Name=Batch 9\n3_Samples=4\n4_StartFromTemperature=\n4_StopWhenTemperature=\n6_Date=\n");
		Rig.start("COM=PORT\nFile=" + rec.getPath() + "\n");
		Rig.expect("1");
		// This reply reopens the record and starts it; the window takes its title and sample count
		// from the file, sends 11, and shows its buttons only after a delay.
		Rig.send("1;1;0;1;255;0");
		Rig.await(() -> InfoMeasureDialog.active && InfoMeasureDialog.ctx.isShowing());
		assertTrue(InfoMeasureDialog.ctx.getTitle().contains("Batch 9"));
		assertEquals(4, InfoMeasureDialog.mItems);
		Rig.expect("11");
		assertTrue(InfoMeasureDialog.started);
		assertTrue(InfoMeasureDialog.heaton);
		assertFalse(InfoMeasureDialog.buttonPanel.isVisible());
		Rig.await(() -> InfoMeasureDialog.buttonPanel.isVisible());
		assertEquals("Measurement running", InfoMeasureDialog.alertText);
		assertFalse(InfoMeasureDialog.stopped);

		// status 100: reopened but not started
		Rig.press("Exit");
		Rig.await(() -> !InfoMeasureDialog.ctx.isShowing());
		Rig.send("1;1;0;0;100;0");
		Rig.await(() -> InfoMeasureDialog.active && InfoMeasureDialog.ctx.isShowing());
		Rig.expect("11");
		assertFalse(InfoMeasureDialog.started);
	}
}
