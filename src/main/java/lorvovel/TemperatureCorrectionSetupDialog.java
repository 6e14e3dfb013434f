/*
 * Lets the user pick a temperature correction from -10 to +10 °C. On OK it updates the shared
 * TemperatureCorrection value, stores it with setPropIni, sends it to the device over the serial
 * link and hides the dialog. Closing the window without OK changes nothing.
 */
package lorvovel;

import static lorvovel.DataExchangeTest.TemperatureCorrection;
import static lorvovel.DataExchangeTest.frame;
import static lorvovel.DataExchangeTest.setPropIni;
import static lorvovel.DataExchangeTest.twsCOM;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class TemperatureCorrectionSetupDialog extends JDialog
{
	private JComboBox<Integer> combo;

	public TemperatureCorrectionSetupDialog(JFrame parent)
	{
		super(parent, frame.r.getString("submenu.Settings.TemperatureCorrection"), true);

		try {
			setIconImage(ImageIO.read(new File("res/ailogic.png")));
		} catch (IOException e1) {
		}
		
		Container cp = getContentPane();
		// Two rows: the combo panel on top and the OK button panel below.
		cp.setLayout( new GridLayout(2, 1) );
		
		JPanel panel = new JPanel();
		
		panel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		
		panel.add(Box.createHorizontalGlue());
		combo = new JComboBox<Integer>();
		
		((JLabel) combo.getRenderer()).setHorizontalAlignment( SwingConstants.RIGHT );
		
		// 21 values, -10 through 10. The first one added, -10, stays selected when the stored
		// value is not an integer in that range.
		for (int i = -10;i < 11; i++)
		{
			combo.addItem(i);
		}
		
		try {
			combo.setSelectedItem( Integer.parseInt( TemperatureCorrection ) );
		} catch(Exception ignore) {}
		
		panel.add(combo);
		panel.add(new JLabel(" \u00B0C"));
		
		cp.add(panel);
	
		JPanel p2 = new JPanel();		
		p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	
		JButton ok = new JButton( frame.r.getString("okButton") );		
		p2.add( ok );
		
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Stored as the decimal string of the chosen Integer, for example "-3".
				TemperatureCorrection = combo.getSelectedItem() + "";
				setPropIni( "TemperatureCorrection", TemperatureCorrection ); 

				// the device expects the correction offset by 127
				int val = 127 + Integer.parseInt( TemperatureCorrection ); 

				// For example, -3 becomes 124 and +10 becomes 137, sent as "12;124" or "12;137".
				twsCOM.sendFromPC("12;"+val);
				setVisible(false);
			}
		});
		
		cp.add(panel);
		cp.add(p2);
		
		pack();
		setSize(250, 150);
		setResizable(false);
	}
}
