/*
 * Lets the user pick the device LED brightness from three levels and previews each choice live.
 * Changing the list sends the level to the device at once through twsCOM. OK saves the index to
 * DataExchangeTest.iLEDBrightnessLevel and the ini file, then sends the level again. Closing the
 * window without OK sends back the level that was stored when the dialog opened, and closeOK and
 * lastbr carry that state between the listeners.
 */
package lorvovel;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LEDBrightnessLevelDialog extends JDialog {

    /**
     * Only OK sets this, so windowClosing can tell a confirmed choice from a cancel.
     */
    private boolean closeOK = false;
    private JComboBox<String> combo;
    /**
     * Holds the index stored when the dialog opened, and stays 1 if the saved text is not a
     * number.
     */
    private int lastbr = 1;

    public LEDBrightnessLevelDialog(JFrame parent) {
        super(parent, DataExchangeTest.frame.r.getString("submenu.Settings.LEDBrightnessLevel"), true);        
        try {
            setIconImage(ImageIO.read(new File("res/ailogic.png")));
        } catch (IOException ioe) {
        }
        Container cp = getContentPane();
        cp.setLayout(new GridLayout(2, 1));
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        panel.add(Box.createHorizontalGlue());

        //combobox        
        String s[] = {DataExchangeTest.frame.r.getString("LedLevelMinimum"), DataExchangeTest.frame.r.getString("LedLevelMedium"), DataExchangeTest.frame.r.getString("LedLevelMaximum") };        
        combo = new JComboBox<>(s);        
        
        try {
            lastbr = Integer.parseInt(DataExchangeTest.iLEDBrightnessLevel);
        } catch (Exception ex) {            
        }
        // The saved value is an index into the three labels: 0 is minimum, 1 is medium and 2 is
        // maximum.
        combo.setSelectedIndex(lastbr);
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {                
                settBrLevel(combo.getSelectedIndex());
            }
        });

        panel.add(combo);
        // end combobox
        cp.add(panel);

        // button panel
        JPanel p2 = new JPanel();
        p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton ok = new JButton(DataExchangeTest.frame.r.getString("okButton"));
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeOK = true;
                DataExchangeTest.iLEDBrightnessLevel = combo.getSelectedIndex() + "";
                DataExchangeTest.setPropIni("iLEDBrightnessLevel", DataExchangeTest.iLEDBrightnessLevel);
                settBrLevel(combo.getSelectedIndex());
                setVisible(false);
            }
        });

        addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
            }
            public void windowClosed(WindowEvent e) {
            }
            public void windowClosing(WindowEvent e) {
                // This runs only through the window's close button, and without an earlier OK it
                // sends the opening level again.
                if (closeOK == false) {
                    settBrLevel(lastbr);  
               
                }                
            }
        });
        p2.add(ok);
        // end button panel
        cp.add(p2);
        pack();
        setSize(250, 150);
        setResizable(false);

    }

    /**
     * Maps an index to a level value and sends it as "13;" plus that value. Index 1 gives "13;20",
     * index 2 gives "13;40", and 0 or any other index gives "13;5".
     */
    private void settBrLevel(int id) {
        int levelbr = 5;
        switch (id) {
            case 1:
                levelbr = 20;
                break;
            case 2:
                levelbr = 40;
                break;
        }
        DataExchangeTest.twsCOM.sendFromPC("13;" + levelbr);
    }
}
