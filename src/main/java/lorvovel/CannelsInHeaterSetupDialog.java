/*
 * Offers a modal choice of the number of channels in a heater, from 1 to 32, and stores the pick.
 * The list is preselected from the shared string DataExchangeTest.CannalsInHeater. OK writes the
 * choice back to that field as text, saves it to the ini file through setPropIni and then hides
 * the dialog.
 */
package lorvovel;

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

public class CannelsInHeaterSetupDialog extends JDialog {

    private JComboBox<Integer> combo;
    public CannelsInHeaterSetupDialog(JFrame parent) {
        super(parent,DataExchangeTest.frame.r.getString("submenu.Settings.CannelsInHeaterSetupDialog"), true);        
        try {
            setIconImage(ImageIO.read(new File("res/ailogic.png")));
        } catch (IOException ioe) {
        }
        //gui dialog
        Container cp = getContentPane();        
        cp.setLayout(new GridLayout(2,1));
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
        panel.add(Box.createHorizontalGlue());        
       
        //combobox
        
        combo = new JComboBox<Integer>();
        ((JLabel)combo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
       
      
        // The list runs from 1 to maxP inclusive, so with 32 it holds 32 items.
        int maxP=32;
        
        	        	           
                for(int i=1; i<maxP+1 ; i++){
                	combo.addItem(i);
                }
               
               try{                                   
                // Parsing the saved text "32" selects item 32. A non-numeric value throws and is
                // swallowed, and a number outside 1..32 matches no item, so in either case the
                // first item, 1, stays selected.
                combo.setSelectedItem(Integer.parseInt(DataExchangeTest.CannalsInHeater));                
               }catch (Exception ex) {             	                              
               }
               panel.add(combo);                                       
       
        //end combobox
        cp.add(panel);
       
        // button panel
        JPanel p2 = new JPanel();

        p2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        JButton ok = new JButton(DataExchangeTest.frame.r.getString("okButton"));
        p2.add(ok);
        
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Appending "" turns the selected Integer into its decimal text, so 16 becomes
                // "16", the string form kept in the field and in the ini file.
                DataExchangeTest.CannalsInHeater=combo.getSelectedItem()+"";   
                DataExchangeTest.setPropIni("CannalsInHeater", DataExchangeTest.CannalsInHeater);               
                setVisible(false);
            }
        });
        //end button panel

        //add panel to gui
        cp.add(panel);
        cp.add(p2);                  
        
        pack();
        setSize(250, 150);        
        setResizable(false);
    }
}
