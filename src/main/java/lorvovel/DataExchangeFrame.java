/*
 * Builds the application's main window and loads its settings from the ini file into static fields
 * of DataExchangeTest. The constructor reads and clamps each setting, or writes a default ini if
 * the file cannot be read, then picks a resource bundle and builds the menus, flag icons, COM
 * status line and connect/disconnect buttons. The measurement, LED and temperature-correction
 * items start disabled and follow TwoWaySerialComm.connectedtoPort, checked once after startup and
 * again on connect and disconnect. Menu handlers open the matching dialogs. changeLanguage
 * re-reads every caption from r, so r must hold the new bundle before it is called.
 */
package lorvovel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main application frame with measurement, settings and help menus
 * and buttons to connect to and disconnect from the COM port.
 */
class DataExchangeFrame extends JFrame
{  
   private static final long serialVersionUID = 1L;


   //resourceBundle
   public ResourceBundle r;
   
   //initialization file
   public Properties p;

   //menus
   private JMenu measureMenu;
   private JMenu setupMenu;
   private JMenu helpMenu;

   //sub menus
   private JMenuItem newmeasureItem;
   /**
    * Menu items are kept as fields so changeLanguage can relabel them and the connect and
    * disconnect handlers can enable or disable them.
    */
   private JMenuItem masureregistryItem;
   private JMenuItem exitItem;
   private JMenuItem helpItem;
   private JMenuItem aboutItem;
   private JMenuItem setupComItem;
   private JMenuItem setupLanguageItem;
   private JMenuItem setupCannelsInHeater;
   private JMenuItem setupTemperatureCorrection;
   private JMenuItem setupLEDBrightnessLevel;

   /**
    * Buttons are fields so changeLanguage can refresh their captions after a language switch.
    */
   private JButton connectBtn;
   private JButton disconnectBtn;
   private JButton sendBtn;

   //dimensions of the main window
   public static final int DEFAULT_WIDTH = 800;
   /**
    * Used once by setSize in the constructor; the user can still resize the window afterwards.
    */
   public static final int DEFAULT_HEIGHT = 600;

   //text area in the center of the main window
   public JTextArea textArea;
   //field which shows the selected COM port
   public JTextField linetosend;
   
   /**
    * refresh interface with actual localization
    */
   public void changeLanguage() {

	      // Title and COM line are written through DataExchangeTest.frame, not this, so they only
	      // change this window when this instance is that shared frame.
	      DataExchangeTest.frame.setTitle(r.getString("appTitle"));

	      //refresh captions in the menu
	      measureMenu.setText(r.getString("mainmenu.Measurement"));
	      setupMenu.setText(r.getString("mainmenu.Settings"));
	      helpMenu.setText(r.getString("mainmenu.Help"));
	      newmeasureItem.setText(r.getString("submenu.Measurement.New"));
	      masureregistryItem.setText(r.getString("submenu.Measurement.RegisterOfMeasurements"));
	      exitItem.setText(r.getString("submenu.Measurement.Exit"));
	      // The Help item uses the same bundle key as the Help menu, so both always show the same
	      // caption.
	      helpItem.setText(r.getString("mainmenu.Help"));
	      aboutItem.setText(r.getString("submenu.Help.About"));
	      setupComItem.setText(r.getString("submenu.Settings.ChooseCOM"));
	      setupLanguageItem.setText(r.getString("submenu.Settings.ChooseLanguage"));
	      setupCannelsInHeater.setText(r.getString("submenu.Settings.CannelsInHeaterSetupDialog"));
	      setupTemperatureCorrection.setText(r.getString("submenu.Settings.TemperatureCorrection"));
	      setupLEDBrightnessLevel.setText(r.getString("submenu.Settings.LEDBrightnessLevel"));

	      connectBtn.setText(r.getString("connectButton"));
	      disconnectBtn.setText(r.getString("disconnectButton"));
	      sendBtn.setText(r.getString("sendButton"));

	      // An empty pCOM shows the noCOMSelected text; otherwise the COMSelected text, a space
	      // and the port name, e.g. pCOM "COM3" gives that text followed by " COM3".
	      if (DataExchangeTest.pCOM.equalsIgnoreCase(""))
	      	{
	      	DataExchangeTest.frame.linetosend.setText(r.getString("noCOMSelected"));
	      	}
	      else
	      	{
	      	DataExchangeTest.frame.linetosend.setText(DataExchangeTest.frame.r.getString("COMSelected") + " " + DataExchangeTest.pCOM);
	      	}
   }
   
   /**
    * Converts a language index to a Locale object
    *
    * @param ilocale language index
    * @return localization
    */
   public Locale getLocale(int ilocale)
   {
   // These defaults cover any index outside 0..3, so getLocale(7) returns en_EN just as
   // getLocale(1) does, while getLocale(2) returns fr_FR.
   String lang = "en";
   String country = "EN";

   // The index order matches the flag icons in the constructor: 0 German, 1 English, 2 French, 3
   // Polish.
   switch (ilocale)
       {
       case 0:
           lang = "de";
           country = "DE";
           break;
       case 1:
           lang = "en";
           country = "EN";
           break;
       case 2:
           lang = "fr";
           country = "FR";
           break;
       case 3:
           lang = "pl";
           country = "PL";
           break;
       }

   // Overloads Component.getLocale() rather than replacing it, and builds a new Locale on every
   // call.
   return new Locale(lang, country);
   }

   /**
    * Constructor
    */
   public DataExchangeFrame()
   {  
	  //reset measurement arrays
	  DataExchangeTest.resetMeasureArrays();

	   //default state of variables
	   TwoWaySerialComm.connectedtoPort = false;
	   // These flags and connectedtoPort are reset before any menu is built, so the delayed enable
	   // check below starts from a disconnected state unless a port is opened in the meantime.
	   InfoMeasureDialog.active = false;
	   InfoMeasureDialog.started = false;
	   InfoMeasureDialog.stopped = false;
	   InfoMeasureDialog.heaton = false;

		// The loaded properties stay in this field after construction, and in the fallback path
		// they hold the defaults that are written out.
		p = new Properties();


		try
		{    
		File f = new File(DataExchangeTest.iniFileNAME);
		// Any failure to open or read the ini file goes to the outer catch, which writes a fresh
		// ini with default values. Inside, each setting has its own try. A missing key gives null
		// from getProperty, parseInt(null) throws, and that setting's catch applies the default. A
		// missing COM key gives no port.
		try (FileInputStream in = new FileInputStream(f)) { p.load(in); }

		// Because getProperty is given a default, pCOM is the empty string rather than null when
		// the key is absent.
		try{DataExchangeTest.pCOM = p.getProperty("COM", "");} catch (Exception e) {}
			try
			{
			// Values 0 to 3 select a language; a missing or non-numeric value makes parseInt
			// throw, and the catch sets "1", which getLocale maps to English.
			DataExchangeTest.iLanguage = p.getProperty("iLang");
			if(Integer.parseInt(DataExchangeTest.iLanguage)<0) {
				DataExchangeTest.iLanguage = "3";
			};
			if(Integer.parseInt(DataExchangeTest.iLanguage)>3) {
				DataExchangeTest.iLanguage = "3";
			};
			} catch (Exception e) {DataExchangeTest.iLanguage = "1";}
			try
			{
			// Settings stay strings and are parsed only for the range check: 150 becomes "120", 5
			// becomes "20", and a missing key falls back to "100".
			DataExchangeTest.TempToStartC = p.getProperty("TempToStartC");
			if(Integer.parseInt(DataExchangeTest.TempToStartC)<20) {
				DataExchangeTest.TempToStartC = "20";
			};
			if(Integer.parseInt(DataExchangeTest.TempToStartC)>120) {
				DataExchangeTest.TempToStartC = "120";
			};
			} catch (Exception e) {DataExchangeTest.TempToStartC = "100";}
			try
			{
			// Values below 20 become "20", and a missing or non-numeric value becomes "200".
			DataExchangeTest.TempToStopC = p.getProperty("TempToStopC");
			if(Integer.parseInt(DataExchangeTest.TempToStopC)<20) {
				DataExchangeTest.TempToStopC = "20";
			};
			if(Integer.parseInt(DataExchangeTest.TempToStopC)>300) {
				DataExchangeTest.TempToStopC = "200";
			};
			} catch (Exception e) {DataExchangeTest.TempToStopC = "200";}
			try
			{
			// The channel count is kept between 1 and 32, e.g. 40 becomes "32" and 0 becomes "1";
			// a missing key gives "32".
			DataExchangeTest.CannalsInHeater = p.getProperty("CannalsInHeater");
			if(Integer.parseInt(DataExchangeTest.CannalsInHeater)>32) {
				DataExchangeTest.CannalsInHeater = "32";
			};
			if(Integer.parseInt(DataExchangeTest.CannalsInHeater)<1) {
				DataExchangeTest.CannalsInHeater = "1";
			};
			} catch (Exception e) {DataExchangeTest.CannalsInHeater = "32";}
			try
			{
			// The correction is kept between -10 and 10, e.g. -15 becomes "-10"; a missing or
			// non-numeric value gives "0".
			DataExchangeTest.TemperatureCorrection = p.getProperty("TemperatureCorrection");
			if(Integer.parseInt(DataExchangeTest.TemperatureCorrection)>10) {
				DataExchangeTest.TemperatureCorrection = "10";
			};
			if(Integer.parseInt(DataExchangeTest.TemperatureCorrection)<-10) {
				DataExchangeTest.TemperatureCorrection = "-10";
			};
			} catch (Exception e) {DataExchangeTest.TemperatureCorrection = "0";}
			try
			{
			// The brightness index is kept between 0 and 2; a missing value gives "1".
			DataExchangeTest.iLEDBrightnessLevel = p.getProperty("iLEDBrightnessLevel");
			if(Integer.parseInt(DataExchangeTest.iLEDBrightnessLevel)>2) {
				DataExchangeTest.iLEDBrightnessLevel = "2";
			};
			if(Integer.parseInt(DataExchangeTest.iLEDBrightnessLevel)<0) {
				DataExchangeTest.iLEDBrightnessLevel = "0";
			};
			} catch (Exception e) {DataExchangeTest.iLEDBrightnessLevel = "1";}
			try
			{
			// getProperty has no default here and does not throw, so a missing File key leaves
			// lastFileRecName null rather than taking the catch.
			DataExchangeTest.lastFileRecName = p.getProperty("File");
			} catch (Exception e) {DataExchangeTest.lastFileRecName = "";}
		} catch (Exception e)
		{
		try
			{   
			// Reached when the ini file cannot be opened or loaded. Of the DataExchangeTest
			// settings, only pCOM and iLanguage are assigned here; the others are only put into p
			// and written to the new file.
			DataExchangeTest.pCOM = "";
			DataExchangeTest.iLanguage = "1";
			p.setProperty("COM","");
			p.setProperty("iLang","1");
			p.setProperty("TempToStartC","100");
			p.setProperty("TempToStopC","200");
			p.setProperty("TemperatureCorrection","0");
			p.setProperty("CannalsInHeater","32");
			p.setProperty("iLEDBrightnessLevel","1");
			p.setProperty("File","");

			File f = new File(DataExchangeTest.iniFileNAME);
			try (OutputStream out = new FileOutputStream(f )) {
				// The header comment always comes from the English bundle (index 1), whatever
				// language is chosen later. A write failure is only printed, and construction
				// continues with the defaults in p.
				p.store( out, ResourceBundle.getBundle("lorvovel/Bundle", getLocale(1)).getString("INIinfotext"));
			}
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		
       // choose language
	   if (!(DataExchangeTest.iLanguage.equals("")))
	        {
	        try
	        {
	         // By this point iLanguage has been set on every path above, so parsing only fails if
	         // it holds non-numeric text.
	         int i = Integer.parseInt(DataExchangeTest.iLanguage);
	         r = ResourceBundle.getBundle("lorvovel/Bundle", getLocale(i));
	        }
	        catch (Exception e)
	        {
	         // getBundle without a locale uses the JVM default locale to pick the bundle.
	         r = ResourceBundle.getBundle("lorvovel/Bundle");
	        }
	        }
	        else
	        {
	        r = ResourceBundle.getBundle("lorvovel/Bundle");
	        }
	   
		//application title         
       setTitle(r.getString("appTitle"));

       //icon 
	    try{	    
		      // The path is resolved against the working directory; if the image cannot be read
		      // the IOException is ignored and the window keeps its default icon.
		      setIconImage(ImageIO.read(new File("res/ailogic.png")));
		    } catch (IOException e) {}
 
       //set application size
      setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);


      // set up menu bar
      JMenuBar mbar = new JMenuBar();
      setJMenuBar(mbar);
      
      //Measurement menu
      measureMenu = new JMenu(r.getString("mainmenu.Measurement"));
      mbar.add(measureMenu);
      
      //Settings menu
      setupMenu = new JMenu(r.getString("mainmenu.Settings"));
      mbar.add(setupMenu);

      //Help menu
      helpMenu = new JMenu(r.getString("mainmenu.Help"));
      mbar.add(helpMenu);

      //New measurement
      newmeasureItem = new JMenuItem(r.getString("submenu.Measurement.New"));
      // Menu items share one listener class per action, and each class only forwards to a public
      // Show method, so other code can open the same dialog directly.
      newmeasureItem.addActionListener(new NewMeasurementActions());

      //temperature correction
      setupTemperatureCorrection  = new JMenuItem(r.getString("submenu.Settings.TemperatureCorrection"));
      //LED brightness
      setupLEDBrightnessLevel   = new JMenuItem(r.getString("submenu.Settings.LEDBrightnessLevel"));
      
      measureMenu.add(newmeasureItem);
      
      //buttons & menu items enabled after short time after run (wait till COM start comm)
      newmeasureItem.setEnabled(false);
      // These three items need an open port, so they start disabled whatever the saved settings
      // say.
      setupLEDBrightnessLevel.setEnabled(false);
      setupTemperatureCorrection.setEnabled(false);
      ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
      Runnable task = new Runnable()
          {
          public void run()
              {
              // The items are changed on the event thread.
              SwingUtilities.invokeLater(new Runnable()
                  {
                  public void run()
                      {
                      // connectedtoPort is read once, 3000 ms after construction; if the port is
                      // not open by then the items stay disabled until the connect button is used.
                      newmeasureItem.setEnabled(TwoWaySerialComm.connectedtoPort);
                      setupLEDBrightnessLevel.setEnabled(TwoWaySerialComm.connectedtoPort);
                      setupTemperatureCorrection.setEnabled(TwoWaySerialComm.connectedtoPort);
                      }
                  });
              }
          };
      
      // shutdown right after schedule still lets the delayed task run, because a scheduled
      // executor by default executes pending delayed tasks after shutdown; its thread then ends.
      scheduler.schedule(task, 3000, TimeUnit.MILLISECONDS);
      scheduler.shutdown();
      
      //open measurements submenu
      masureregistryItem =  new JMenuItem(r.getString("submenu.Measurement.RegisterOfMeasurements"));
      masureregistryItem.addActionListener(new OpenMeasurementsActions());
      measureMenu.add(masureregistryItem);
   
      exitItem = new JMenuItem(r.getString("submenu.Measurement.Exit"));
      exitItem.addActionListener(new ActionListener()
         {  
            public void actionPerformed(ActionEvent event)
            {
               // Both this item and the window close button go through closeApp, so quitting
               // always asks for confirmation first.
               closeApp();
            }
         });
      measureMenu.add(exitItem);

      // Help menu items
      helpItem = new JMenuItem(r.getString("mainmenu.Help"));
      helpItem.addActionListener(new HelpAction());
      helpMenu.add(helpItem);

      aboutItem = new JMenuItem(r.getString("submenu.Help.About"));
      aboutItem.addActionListener(new AboutAction());
      helpMenu.add(aboutItem);

      // COM settings submenu
      setupComItem = new JMenuItem(r.getString("submenu.Settings.ChooseCOM"));
      setupComItem.addActionListener(new ComSetupActions());
      setupMenu.add(setupComItem);

      // language settings submenu
      setupLanguageItem = new JMenuItem(r.getString("submenu.Settings.ChooseLanguage"));
      setupLanguageItem.addActionListener(new LanguageAction());
      setupMenu.add(setupLanguageItem);

      // channels in heater settings submenu
      setupCannelsInHeater  = new JMenuItem(r.getString("submenu.Settings.CannelsInHeaterSetupDialog"));
      setupCannelsInHeater.addActionListener(new CannelsInHeaterAction());
      setupMenu.add(setupCannelsInHeater);
 
      // temperature correction submenu
      setupTemperatureCorrection.addActionListener(new TemperatureCorrectionAction());
      setupMenu.add(setupTemperatureCorrection);

      // LED brightness level submenu
      setupLEDBrightnessLevel.addActionListener(new LEDBrightnessLevel());
      setupMenu.add(setupLEDBrightnessLevel);
      
      
      // text area in the center
      Container cp = getContentPane();
      textArea = new JTextArea();
      textArea.setEditable(false);
      textArea.setFocusable(false);
      // JFrame.add forwards to the content pane, so this lands in the same container as cp below.
      add(new JScrollPane(textArea), BorderLayout.CENTER);

      //place to show the selected COM port
      linetosend = new JTextField();
      linetosend.setEditable(false);
      linetosend.setFocusable(false);
      // This text is replaced at once by the check below; the field only shows the port and is
      // never edited by the user.
      linetosend.setText(r.getString("noCOMSelected"));
      if (DataExchangeTest.pCOM.equalsIgnoreCase(""))
	      {
	      linetosend.setText(r.getString("noCOMSelected"));
	      }
	      else
	      {
	      linetosend.setText(r.getString("COMSelected") + " " + DataExchangeTest.pCOM);
	      }
      
	    JPanel southPanel = new JPanel();
	    
	    BoxLayout layout = new BoxLayout(southPanel,BoxLayout.X_AXIS);
	    southPanel.setLayout(layout);
	    southPanel.add(linetosend);
	    

	    try{
	      // Each flag switches the language by the same index that getLocale uses, without opening
	      // the language dialog.
	      JLabel jlIconPL = new JLabel(new ImageIcon("res/pl.png"));
	      jlIconPL.addMouseListener(new MouseAdapter() {
	         public void mouseClicked(MouseEvent e) {
	        	 // Index 3 is Polish in getLocale.
	        	 LanguageSetupDialog.changeLanguage(3);
	         }
	       });
	      southPanel.add(jlIconPL);
	    } catch (Exception e) {}
	    
	    try{
	      JLabel jlIconDE = new JLabel(new ImageIcon("res/de.png"));
	      jlIconDE.addMouseListener(new MouseAdapter() {
	         public void mouseClicked(MouseEvent e) {
	        	 // Index 0 is German in getLocale.
	        	 LanguageSetupDialog.changeLanguage(0);
	         }
	       });
	      southPanel.add(jlIconDE);
	    } catch (Exception e) {}
	    
	    try{
	      JLabel jlIconEN = new JLabel(new ImageIcon("res/en.png"));
	      jlIconEN.addMouseListener(new MouseAdapter() {
	         public void mouseClicked(MouseEvent e) {
	        	 // Index 1 is English in getLocale.
	        	 LanguageSetupDialog.changeLanguage(1);
	         }
	       });
	      southPanel.add(jlIconEN);
	    } catch (Exception e) {}

	    try{
	      JLabel jlIconFR = new JLabel(new ImageIcon("res/fr.png"));
	      jlIconFR.addMouseListener(new MouseAdapter() {
	         public void mouseClicked(MouseEvent e) {
	        	 // Index 2 is French in getLocale.
	        	 LanguageSetupDialog.changeLanguage(2);
	         }
	       });
	      southPanel.add(jlIconFR);
	    } catch (Exception e) {}
	    
	    cp.add(southPanel, BorderLayout.SOUTH);

      //buttons
      JPanel buttonPanel = new JPanel();
      // Y_AXIS stacks the buttons vertically along the east edge of the window.
      BoxLayout layout2 = new BoxLayout(buttonPanel,BoxLayout.Y_AXIS);
      buttonPanel.setLayout(layout2);
      
      connectBtn = new JButton(r.getString("connectButton"));
      connectBtn.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent evt)
              {
              // The return value of connectToCOM enables New Measurement, while the other two
              // items read the connectedtoPort flag after that call.
              newmeasureItem.setEnabled(TwoWaySerialComm.connectToCOM());
              setupLEDBrightnessLevel.setEnabled(TwoWaySerialComm.connectedtoPort);
              setupTemperatureCorrection.setEnabled(TwoWaySerialComm.connectedtoPort);
              //waiting for the correct com-port opening
              ScheduledExecutorService sES14 = Executors.newSingleThreadScheduledExecutor();
              Runnable task14 = new Runnable()
                  {
                  public void run()
                      {
                	  // Sends the fixed command string "14" to the device through the shared
                	  // twsCOM object.
                	  DataExchangeTest.twsCOM.sendFromPC("14");
                      }
                  };
                  sES14.schedule(task14, 500, TimeUnit.MILLISECONDS);
                  sES14.shutdown();
              }
          });

      disconnectBtn = new JButton(r.getString("disconnectButton"));
      disconnectBtn.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent evt)
              {
        	  // twsCOM can be null if no connection was ever made, so the close is skipped in that
        	  // case; the items are disabled either way.
        	  if (DataExchangeTest.twsCOM != null) DataExchangeTest.twsCOM.closePort();
        	  newmeasureItem.setEnabled(false);
        	  //LED
        	  setupLEDBrightnessLevel.setEnabled(false);
        	  //Temperature correction
        	  setupTemperatureCorrection.setEnabled(false);
              }
          });

      sendBtn = new JButton(r.getString("sendButton"));
      sendBtn.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent evt)
              {
        	  // Only copies the COM status text into pSend; nothing is written to the port here.
        	  DataExchangeTest.pSend = linetosend.getText();
              }
          });

      // BoxLayout honours maximum sizes, so fixing all three sizes to 150x50 keeps the buttons
      // from stretching to the panel's width.
      Dimension dim = new Dimension(150, 50);
      connectBtn.setPreferredSize(dim);
      connectBtn.setMinimumSize(dim);
      connectBtn.setMaximumSize(dim);
      disconnectBtn.setPreferredSize(dim);
      disconnectBtn.setMinimumSize(dim);
      disconnectBtn.setMaximumSize(dim);
      sendBtn.setPreferredSize(dim);
      sendBtn.setMinimumSize(dim);
      sendBtn.setMaximumSize(dim);
      
      buttonPanel.add(connectBtn);
      buttonPanel.add(disconnectBtn);
      
      cp.add(buttonPanel, BorderLayout.EAST);

      // Closing the window goes through the same confirmation as the Exit item.
      addWindowListener(new WindowAdapter()
         {  public void windowOpened(WindowEvent e) {}

            public void windowClosed(WindowEvent e) {}
            
                  public void windowClosing(WindowEvent e)
                  {

                closeApp();
                }
            });
   }

   /**
    * this method is executed when one of:
    * - exit item selected or
    * - exit system application button clicked
    */
   private void closeApp(){
   //confirm application close
   int res = Tools.ShowYesNoDialog(DataExchangeFrame.this,"appTitle","JOptionPane.CloseApp","");
   // The port is closed before System.exit so the serial connection is released; any other answer
   // returns without closing.
   if(res==JOptionPane.YES_OPTION){
	   if (DataExchangeTest.twsCOM != null) DataExchangeTest.twsCOM.closePort();
   System.exit(0);
   }
   }

   /**
    * event handler for new measurement action
    */
   private class NewMeasurementActions implements ActionListener
      {
      public void actionPerformed(ActionEvent event)
          {
    	  ShowNewMeasurementDialog();
          }

      }


   /**
    * event handler for open measurement action
    */
   private class OpenMeasurementsActions implements ActionListener
      {
      public void actionPerformed(ActionEvent event)
          {
    	  ShowOpenMeasurementDialog();
          }

      }

   /**
    * Show open measurement dialog
    */
   public void ShowOpenMeasurementDialog()
       {
	   // The chooser is created before the UIManager strings are set, which is why
	   // updateComponentTreeUI below must re-apply its UI to pick up the localized texts.
	   JFileChooser jfc = new JFileChooser();
	    try
	    {
	    // UIManager.put is global, so these texts also apply to choosers created later. A missing
	    // bundle key throws MissingResourceException, which skips the remaining puts while keeping
	    // those already made.
	    UIManager.put("FileChooser.readOnly", Boolean.TRUE);
	    UIManager.put("FileChooser.openDialogTitleText",r.getString("FileChooser.openDialogTitleText"));
	    UIManager.put("FileChooser.lookInLabelText",r.getString("FileChooser.lookInLabelText"));
	    UIManager.put("FileChooser.openButtonText",r.getString("FileChooser.openButtonText"));
	    UIManager.put("FileChooser.cancelButtonText",r.getString("FileChooser.cancelButtonText"));
	    UIManager.put("FileChooser.fileNameLabelText",r.getString("FileChooser.fileNameLabelText"));
	    UIManager.put("FileChooser.filesOfTypeLabelText",r.getString("FileChooser.filesOfTypeLabelText"));
	    UIManager.put("FileChooser.fileTypeHeaderText",r.getString("FileChooser.fileTypeHeaderText"));
	    UIManager.put("FileChooser.openButtonToolTipText",r.getString("FileChooser.openButtonToolTipText"));
	    UIManager.put("FileChooser.cancelButtonToolTipText",r.getString("FileChooser.cancelButtonToolTipText"));
	    UIManager.put("FileChooser.fileNameHeaderText",r.getString("FileChooser.fileNameHeaderText"));
	    UIManager.put("FileChooser.upFolderToolTipText",r.getString("FileChooser.upFolderToolTipText"));
	    UIManager.put("FileChooser.homeFolderToolTipText",r.getString("FileChooser.homeFolderToolTipText"));
	    UIManager.put("FileChooser.newFolderToolTipText",r.getString("FileChooser.newFolderToolTipText"));
	    UIManager.put("FileChooser.listViewButtonToolTipText",r.getString("FileChooser.listViewButtonToolTipText"));
	    UIManager.put("FileChooser.newFolderButtonText",r.getString("FileChooser.newFolderButtonText"));
	    UIManager.put("FileChooser.renameFileButtonText",r.getString("FileChooser.renameFileButtonText"));
	    UIManager.put("FileChooser.deleteFileButtonText",r.getString("FileChooser.deleteFileButtonText"));
	    UIManager.put("FileChooser.filterLabelText",r.getString("FileChooser.filterLabelText"));
	    UIManager.put("FileChooser.detailsViewButtonToolTipText",r.getString("FileChooser.detailsViewButtonToolTipText"));
	    UIManager.put("FileChooser.fileSizeHeaderText",r.getString("FileChooser.fileSizeHeaderText"));
	    UIManager.put("FileChooser.fileDateHeaderText",r.getString("FileChooser.fileDateHeaderText"));
	    UIManager.put("FileChooser.fileAttrHeaderText",r.getString("FileChooser.fileAttrHeaderText"));

	    }
	    catch (Exception e) {}
	    // Reinstalls the chooser's look and feel so it reads the UIManager values set above.
	    SwingUtilities.updateComponentTreeUI(jfc);
	   
	    // Browsing starts in the recording directory from DataExchangeTest.
	    File cdr = new File(DataExchangeTest.RecordingPath);
	    jfc.setCurrentDirectory(cdr);
	    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    jfc.setMultiSelectionEnabled(false);
		// With the accept-all filter removed and one .rec filter added, only .rec files are
		// offered.
		jfc.setAcceptAllFileFilterUsed(false);
	    FileNameExtensionFilter filter = new FileNameExtensionFilter(r.getString("FileChooser.fileNameExtensionFilterName"),"rec");
	    jfc.addChoosableFileFilter(filter);
	    
	    // A null parent centers the dialog on the screen instead of over the main window.
	    int returnValue = jfc.showOpenDialog(null);

	    if (returnValue == JFileChooser.APPROVE_OPTION) {
	      File selectedFile = jfc.getSelectedFile();

	    	  // Only the absolute path of the chosen file is passed on, together with fixed
	    	  // arguments; cancelling the chooser opens nothing.
	    	  JFrame f = new InfoMeasureDialog(true,selectedFile.getAbsolutePath(),"",0,0,0,0);
		      // This viewer is centered over the main frame, unlike the settings dialogs, which
		      // are centered on the screen.
		      f.setLocationRelativeTo(DataExchangeTest.frame);
		      f.setVisible(true);

	    }
      }
      
      
   /**
    * event handler for COM setup dialog
    */
   private class ComSetupActions implements ActionListener
      {
      public void actionPerformed(ActionEvent event)
         {
    	  ShowComSetupDialog();
         }

      }

   /**
    * Show COM setup dialog
    */
   public void ShowComSetupDialog()
       {
       	// Each settings dialog gets a new JFrame as owner, and setLocationRelativeTo(null) centers
       	// it on the screen.
       	JDialog f = new ComSetupDialog(new JFrame());
       	f.setLocationRelativeTo(null);
       	f.setVisible(true);
       }

   /**
    * event handler for language setup dialog
    */
   private class LanguageAction implements ActionListener
       {
       public void actionPerformed(ActionEvent event)
           {
       	 ShowLanguageDialog();
           }

       }

   /**
    * Show Language dialog
    */
   public void ShowLanguageDialog()
       {
       JDialog f = new LanguageSetupDialog(new JFrame());
       f.setLocationRelativeTo(null);
       f.setVisible(true);
       }
   
    /**
    * event handler for About dialog
    */
   private class AboutAction implements ActionListener
       {
       public void actionPerformed(ActionEvent event)
           {
    	   ShowAboutDialog();
           }

       }

   /**
    * Show About dialog
    */
   public void ShowAboutDialog()
       {
       JDialog f = new AboutDialog(new JFrame());
       f.setLocationRelativeTo(null);
       f.setVisible(true);
       }


   /**
    * event handler for Help dialog
    */
   private class HelpAction implements ActionListener
       {
       public void actionPerformed(ActionEvent event)
           {
    	   ShowHelpDialog();
           }

       }

   /**
    * Show Help dialog
    */
   public void ShowHelpDialog()
       {
	   // Relies on iLanguage holding an integer string. The help name comes from the locale's
	   // country code, e.g. iLanguage "2" gives fr_FR and the name "help_FR".
	   Locale l = DataExchangeTest.frame.getLocale(Integer.parseInt(DataExchangeTest.iLanguage));
	   String sHelp = new HelpFile("help_"+l.getCountry()).toString();

	   if (sHelp!=null)
	           {
	           JDialog f = new Helpdetailpanel( new JFrame(), sHelp);
	            f.setLocationRelativeTo(null);
	            f.setVisible(true);
	           }
       }


   /**
    * event handler for cannel in heater setup dialog
    */
   private class CannelsInHeaterAction implements ActionListener
   {
   public void actionPerformed(ActionEvent event)
       {
	   ShowCannelsInHeater();
       }
   }
   
   /**
    * Cannel in Heater Dialog show
    */
   public void ShowCannelsInHeater()
   {
   JDialog f = new CannelsInHeaterSetupDialog(new JFrame());
   f.setLocationRelativeTo(null);
   f.setVisible(true);
   }
   
   
   /**
    * event handler for Temperature Correction Setup Dialog
    */
   private class TemperatureCorrectionAction implements ActionListener
   {
   public void actionPerformed(ActionEvent event)
       {
	   ShowTemperatureCorrectionDialog();
       }
   }
   
   /**
    * Temperature Correction Dialog show
    */
   public void ShowTemperatureCorrectionDialog()
   {
   JDialog f = new TemperatureCorrectionSetupDialog(new JFrame());
   f.setLocationRelativeTo(null);
   f.setVisible(true);
   }
   
   /**
    * event handler for LED Brightness Level Setup Dialog
    */
   private class LEDBrightnessLevel implements ActionListener
   {
   public void actionPerformed(ActionEvent event)
       {
	   ShowLEDBrightnessLevelDialog();
       }
   }
   
   /**
    * LED Brightness Level Dialog show
    */
   public void ShowLEDBrightnessLevelDialog()
   {
   JDialog f = new LEDBrightnessLevelDialog(new JFrame());
   f.setLocationRelativeTo(null);
   f.setVisible(true);
   }
   
   
   
   /**
    * Show New Measurement dialog
    */
   public void ShowNewMeasurementDialog()
       {
	   // Without a serial object the menu action does nothing and no message is shown.
	   if (DataExchangeTest.twsCOM != null)
	   	{
	       	JDialog f = new NewMeasurementDialog(new JFrame());
	       	f.setLocationRelativeTo(null);
	       	f.setVisible(true);
	   	}
       }

}
