/*
 * Lets the user choose one of four interface languages. While the choice changes, only this
 * dialog's title and button are relabelled, from a bundle for the chosen locale, as a preview. The
 * main frame changes only when the choice is confirmed. The setting is stored as the list index in
 * text form, kept in DataExchangeTest.iLanguage and saved under "iLang".
 */
package lorvovel;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LanguageSetupDialog extends JDialog {

    private JComboBox<String> combo;
    private JButton ok;
    /**
     * This is the index shown first, and it stays 0, the first entry, if the saved text is not a
     * number.
     */
    private int lastlang = 0;

    public LanguageSetupDialog(JFrame parent) {
        super(parent, DataExchangeTest.frame.r.getString("submenu.Settings.ChooseLanguage"), true);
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
        // The order matters because a saved index selects by position, so "1" picks English and
        // "3" picks Polski.
        String s[] = {"Deutsch", "English", "Française", "Polski"};
        combo = new JComboBox<>(s);
        try {
            lastlang = Integer.parseInt(DataExchangeTest.iLanguage);
        } catch (Exception ex) {
        }
        combo.setSelectedIndex(lastlang);
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // This bundle is local, so a preview leaves the frame's own bundle r untouched.
                ResourceBundle r = ResourceBundle.getBundle("lorvovel/Bundle", DataExchangeTest.frame.getLocale(combo.getSelectedIndex()));
                ok.setText(r.getString("selectButton"));
                setTitle(r.getString("submenu.Settings.ChooseLanguage"));
            }
        });

        panel.add(combo);
        // end combobox
        cp.add(panel);

        // button panel
        JPanel p2 = new JPanel();
        p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ok = new JButton(DataExchangeTest.frame.r.getString("selectButton"));
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                changeLanguage(combo.getSelectedIndex());
                setVisible(false);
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
     * Does nothing when the index equals the saved one. Otherwise it saves the index (2 becomes
     * "2") and replaces frame.r with the bundle for the new locale. Only then does it call
     * frame.changeLanguage, so frame.r already holds the new texts when that call runs.
     */
    public static void changeLanguage(int langid) {
        if (!DataExchangeTest.iLanguage.equals(langid + "")) {
            DataExchangeTest.iLanguage = langid + "";
            DataExchangeTest.setPropIni("iLang", DataExchangeTest.iLanguage);
            DataExchangeTest.frame.r = ResourceBundle.getBundle("lorvovel/Bundle", DataExchangeTest.frame.getLocale(langid));
            DataExchangeTest.frame.changeLanguage();
        }
    }

}
