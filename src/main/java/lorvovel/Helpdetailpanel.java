/*
 * Shows HTML help text in a non-modal, read-only editor inside a scroll pane, with a print button
 * below it. initComponents must run first, because it creates the editor and button that the
 * constructor then fills and places.
 */
package lorvovel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class Helpdetailpanel extends JDialog {

	private JEditorPane editor;
	private JButton btn;
	private Component cmp;

	public Helpdetailpanel(JFrame parent, String text) {
		super(parent, DataExchangeTest.frame.r.getString("mainmenu.Help")+" - "+DataExchangeTest.frame.r.getString("appTitle"),
                false);
		try {
			setIconImage(ImageIO.read(new File("res/ailogic.png")));
		} catch (IOException ioe) {
		}
		initComponents();
		editor.setText(text);
		editor.setMargin(new Insets(10, 10, 10, 10));
		// Inside the listener, this would refer to the listener, so the dialog is kept in cmp to
		// serve as the parent of the print messages.
		cmp = this;
		add(new JScrollPane(editor), BorderLayout.CENTER);
		// Putting the caret at 0 after setText scrolls the view back to the top.
		editor.setCaretPosition(0);
		add(btn, BorderLayout.SOUTH);
		setSize(980, 700);
	}

	private void initComponents() {
		editor = new JEditorPane();
		editor.setContentType("text/html");
		editor.setEditable(false);
		editor.setFocusable(false);
		btn = new JButton(DataExchangeTest.frame.r.getString("printButton"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// print returns false when the user cancels the print dialog, so a cancel is
					// also reported as PrintError.
					boolean done = editor.print();
					if (done) {
						Tools.ShowMessageDialog(cmp,"appTitle", "PrintDone", "");
					} else {
						Tools.ShowMessageDialog(cmp,"appTitle", "PrintError", "");
					}
				} catch (Exception pex) {                    
                                        Tools.ShowMessageDialog(cmp,"appTitle", "PrintError", "");
				}
			}
		});
	}
}
