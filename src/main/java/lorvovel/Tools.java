/*
 * Static helpers that show option dialogs with localized texts: the title and message are resource
 * keys looked up through frame.r, and addedmsg is appended verbatim to the message.
 */
package lorvovel;

import static lorvovel.DataExchangeTest.frame;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Tools
{
	/**
	 * Returns the chosen index: 0 for Yes, 1 for No, or JOptionPane.CLOSED_OPTION (-1) when the
	 * window is closed. No is the default button.
	 */
	public static int ShowYesNoDialog(final Component parentC, final String kTitle, final String kMessage, final String addedmsg)
	{
		Object[] choices = { frame.r.getString("yesButton"), frame.r.getString("noButton") };
		Object defaultChoice = choices[1];

		return JOptionPane.showOptionDialog(parentC, 
				frame.r.getString(kMessage) + addedmsg, 
				frame.r.getString(kTitle), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, choices, defaultChoice);
	}

	/**
	 * Shows a single OK button and discards the result.
	 */
	public static void ShowMessageDialog(final Component parentC, final String kTitle, final String kMessage, final String addedmsg)
	{
		Object[] choices = { frame.r.getString("okButton") }; 
		Object defaultChoice = choices[0];

		JOptionPane.showOptionDialog(parentC, 
				frame.r.getString(kMessage) + addedmsg, 
				frame.r.getString(kTitle), 
				JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE, 
				null, choices, defaultChoice);
	}	
}
