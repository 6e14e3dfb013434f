/*
 * Builds a modal, fixed-size about box under the given frame. Its title and texts come from the
 * main frame's resource bundle, so DataExchangeTest.frame must already exist when it is
 * constructed. The content is a two-row grid: the upper row holds the application title and a
 * notice line, and the lower row holds an OK button that only hides the dialog.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends JDialog {

    public AboutDialog(JFrame parent) {
        super(parent, DataExchangeTest.frame.r.getString("submenu.Help.About"), true);
        try {
            // A missing or unreadable icon file is ignored, and the dialog keeps the default icon.
            setIconImage(ImageIO.read(new File("res/ailogic.png")));
        } catch (IOException ioe) {
        }
        // add labels to a panel
        JPanel panelInfo = new JPanel();
        panelInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelInfo.add(Box.createHorizontalGlue());
        panelInfo.add(new JLabel(DataExchangeTest.frame.r.getString("appTitle")));
        panelInfo.add(Box.createHorizontalGlue());
        panelInfo.add(new JLabel("(c) Example Labs 2018"));
        // add button to second panel
        JPanel p2 = new JPanel();
        p2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton ok = new JButton(DataExchangeTest.frame.r.getString("okButton"));
        p2.add(ok);
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Hiding rather than disposing keeps this instance reusable by a later
                // setVisible(true).
                setVisible(false);
            }
        });

        // add panels to dialog
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridLayout(2, 1));
        contentPane.add(panelInfo);
        contentPane.add(p2);
        setResizable(false);
        setSize(250, 150);
    }
}
