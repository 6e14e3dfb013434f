/*
 * Lets the user pick a serial port in a modal dialog. On construction it asks the gnu.io port
 * registry for every port, lists those whose names contain "COM", and preselects the port saved in
 * DataExchangeTest.pCOM. The select button stores the chosen name back into pCOM, shows it in the
 * main frame's linetosend field and saves it in the ini file under "COM".
 */
package lorvovel;

import gnu.io.CommPortIdentifier;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ComSetupDialog extends JDialog {
	private JComboBox<String> combo;
	public ComSetupDialog(JFrame parent) {
		super(parent,DataExchangeTest.frame.r.getString("comSetupDialog.title"), true);
		// window icon
		try {
		setIconImage(ImageIO.read(new File("res/ailogic.png")));
		} catch (IOException ioe) {			
		}				
		// gui dialog
		Container cp = getContentPane();
		cp.setLayout(new GridLayout(2, 1));
		// combobox
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		panel.add(Box.createHorizontalGlue());

		combo = new JComboBox<String>();
		try {
			String pName = "";
			Enumeration pot = CommPortIdentifier.getPortIdentifiers();
			while (pot.hasMoreElements()) {
				pName = ((CommPortIdentifier) pot.nextElement()).getName();
				// Names without "COM" are skipped, so only ports named that way appear.
				if (pName.indexOf("COM") >= 0) {
					combo.addItem(pName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			// Error is caught as well, so a failure while enumerating ports leaves the dialog open
			// with whatever was listed before the failure.
			er.printStackTrace();
		}
		if (DataExchangeTest.pCOM != "" && DataExchangeTest.pCOM.indexOf("COM") >= 0) {
			combo.setSelectedItem(DataExchangeTest.pCOM);
		}
		panel.add(combo);
		// end combobox
		cp.add(panel);
		// button panel
		JPanel p2 = new JPanel();
		p2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JButton ok = new JButton(DataExchangeTest.frame.r.getString("selectButton"));
				ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// With an empty list nothing is selected, and the saved port stays.
				if (combo.getSelectedItem() != null) {
					DataExchangeTest.pCOM = combo.getSelectedItem() + "";
					DataExchangeTest.frame.linetosend.setText(DataExchangeTest.frame.r.getString("COMSelected") + " " + DataExchangeTest.pCOM);
					DataExchangeTest.setPropIni("COM", DataExchangeTest.pCOM);
				}
				setVisible(false);
			}
		});
		p2.add(ok);
		// end button panel
		cp.add(p2);
		pack();
		// Calling setSize after pack replaces the packed size with a fixed 250 by 150.
		setSize(250, 150);		
		setResizable(false);
	}

}
