/*
 * Loads filename plus ".html" into a string with FileUtils. If the file is absent it shows a
 * message instead, and toString then returns null, as it also does when reading fails.
 */
package lorvovel;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class HelpFile {
	private String helpContent = null;
	public HelpFile(String filename) {
		try {
			File file = new File(filename+".html");			
			if (file.exists())			
				helpContent = FileUtils.readFileToString(file);			
			else			
			Tools.ShowMessageDialog(DataExchangeTest.frame,"appTitle", "FileChooser.fileDoesNotExist",			
					"\n" + file.getPath() + "\n" +file.toString());
		} catch (Exception ex) {
			Logger.getLogger(HelpFile.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	@Override
	public String toString() {
		return helpContent;
	}
}
