/*
 * Shows one temperature measurement run in a full-screen window, either live while the device runs
 * or as a read-only view of a recorded properties file, and draws each sample's temperature as a
 * horizontal bar. The constructor builds an info column and a bar column. In view mode it loads
 * samples from the file into DataExchangeTest.aListMeasurements; in live mode it wires heat,
 * start, stop and reset buttons that send command strings through DataExchangeTest.twsCOM. Much
 * state is static (buttons, panels, flags, timers, mDate, alertText), so the static actionOn...
 * methods and showAlert act on the most recently built window and need a live-mode window to exist
 * first. The main frame stays disabled while the window is open, and closing goes through
 * actionWhenClose, which can delete the record, keep it, or reopen it in view mode once the run
 * has stopped.
 */
package lorvovel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class InfoMeasureDialog extends JFrame{
	/**
	 * Static so actionOnStart can set it and panelStartTime paints it; a new live window shows
	 * "..." until a start stamps it.
	 */
	public static String mDate = "";
	/**
	 * Painted by panelAlert through scaleText; the button handlers change it and then repaint that
	 * panel.
	 */
	public static String alertText = "";
	public static JButton stopBtn, heatBtn, startBtn;
	/**
	 * True while a live-mode window is open; the end of the constructor sets it and every close
	 * path clears it.
	 */
	public static boolean active = false;
	public static JLabel jlCTemp, jlCTime;
	public static JPanel panelStartTime, panelResult;
	/**
	 * Mirrors the heater toggle: the heat button reads it to choose which command to send, and
	 * actionOnHeat, actionOnStart and actionOnStop update it.
	 */
	public static boolean heaton = false;
	/**
	 * The bar painter reads this on every repaint, and it is static, so a later window's count
	 * replaces it for any open window.
	 */
	public static int mItems = 0;
	
	private String fType = "Arial";
	private int fStyle = Font.BOLD;
	private final static int fSizeBtn = 18;
	private final static int fSize = 32;//alertText, jlCTime, jlCTemp
	private final static int fSize2 = 50;//jlMItems
	private Color fColor = Color.BLUE;
	/**
	 * Chooses the mode: true shows a saved record with print and export, false drives a live run.
	 */
	private boolean showFileRecContent = false;
	private String mNme = "", mAuthor = "", mDescription = "";
	private Container contentPane;
	/**
	 * "..." stays visible when no start or stop temperature is given; mMaxTime is filled only from
	 * a loaded file and is used only by the export.
	 */
	private String mTemp = "...", mTempSTP = "...", mMaxTime = "";

	/**
	 * In live mode fileName is the record being written, tempStart and tempStop are in °C and
	 * timeMax in hours; in view mode the name, count and temperatures are replaced by values read
	 * from the file.
	 */
	InfoMeasureDialog(boolean showRecContent,  final String fileName, String mName, int itemCount, int tempStart, int tempStop, int timeMax){
	
		// The main window stays disabled until windowClosed, the reset button or actionWhenClose
		// enables it again.
		DataExchangeTest.frame.setEnabled(false);
		// Closing is left to the windowClosing listener, which calls actionWhenClose so the
		// keep-or-delete choice happens before disposal.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		final Font btnFont = new Font(fType, fStyle, fSizeBtn);
		final Dimension btnDim = new Dimension(160, 50);
		showFileRecContent = showRecContent;
		mItems = itemCount;
		// The title is set before the icon is read, so a missing icon file leaves only the default
		// icon.
		try {
			setTitle(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.Title")+" "+mName+" "+fileName);
			setIconImage(ImageIO.read(new File("res/ailogic.png")));	
		} catch (IOException e1) { }

		JPanel panelInfo  = new JPanel(){
			public void paintComponent(Graphics g) {
		        super.paintComponent(g);
		    }
		};
		
		// Zero or negative temperatures keep the "..." text.
		if(tempStart>0){
			mTemp = String.valueOf(tempStart);
		}
		if(tempStop>0){
			mTempSTP = String.valueOf(tempStop);
		}
		
		DataExchangeTest.resetMeasureArrays();
		
		if(showFileRecContent){
			try{
				Properties p = new Properties();
				File f = new File(fileName);
				try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
				
				// The file's name replaces the caller's mName, which is why view mode is opened
				// with an empty name.
				mName = p.getProperty("1_Name");
				mNme = mName;
				mDescription = p.getProperty("2_Description");
				// The file's 3_Samples replaces itemCount; a missing key or an unparsable number
				// jumps to the empty catch, keeping whatever was read up to that point.
				mItems = Integer.parseInt(p.getProperty("3_Samples"));//(items qty)
				mTemp = p.getProperty("4_StartFromTemperature");
				if(mTemp.equals("")) mTemp = "...";
				mTempSTP = p.getProperty("4_StopWhenTemperature");
				if(mTempSTP.equals("")) mTempSTP = "...";
				mMaxTime = p.getProperty("7_Measure_Time");
				if(mMaxTime.equals("")) mMaxTime = "";
				mAuthor = p.getProperty("5_Author");
				mDate = p.getProperty("6_Date");
			
				String ms = "";
				byte channel = 0;
				int temp = 0; 
				long time = 0;
				// Sample keys use a two-digit index, so sample 3 is read from
				// measurement_03_channel, measurement_03_temp and measurement_03_time.
				for(int i=1;i<=mItems;i++){
					ms = intToString(i, 2, '0');
					channel = Byte.parseByte(p.getProperty("measurement_"+ms+"_channel"));
					temp = Integer.parseInt(p.getProperty("measurement_"+ms+"_temp"));
					time = Long.parseLong(p.getProperty("measurement_"+ms+"_time"));
					// indexOf uses MeasureObjectsData's equals against a channel-only object, so a
					// second entry for a channel already in the list is not added.
					if(DataExchangeTest.aListMeasurements.indexOf(new MeasureObjectsData(channel))<0) DataExchangeTest.aListMeasurements.add(new MeasureObjectsData(channel, temp, time));
				}
		 
			}catch (Exception e){}
		}else{
			// A fresh live window starts with no run started or stopped, and resetting alertadded
			// lets showAlert fire again.
			started = false;
			stopped = false;
			timeadded = false;
			alertadded = false;
		}
	
		//INFO_PANEL
		panelInfo.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelInfo")));
		final BoxLayout layout = new BoxLayout(panelInfo, BoxLayout.Y_AXIS);
		panelInfo.setLayout(layout);
		JPanel panelMItem  = new JPanel();
		final JLabel jlMItems = new JLabel(String.valueOf(mItems));
		jlMItems.setFont(new Font(fType, fStyle, fSize2));
	    jlMItems.setForeground(fColor);
	    panelMItem.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("TheNumberOfSamplesInTheFurnace")));
		panelMItem.add(jlMItems);
		// The packed height is measured after the label is added and then cut by 30 px to tighten
		// the titled border.
		Dimension dd = panelMItem.getPreferredSize();
		panelMItem.setPreferredSize(new Dimension(dd.width, dd.height-30));
		panelMItem.repaint();
		panelInfo.add(panelMItem);
		
		final JPanel panelTempStartStop  = new JPanel(); //PANEL TEMP TO START AND STOP
		panelTempStartStop.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("TemperaturesOfMeasurements")));
		final JPanel panelTempToStart  = new JPanel(); //PANEL TEMP TO START MEASURE
		panelTempToStart.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("startButton")));
		JLabel jl1 = new JLabel(mTemp+"\u00B0C");
		jl1.setFont(new Font(fType, fStyle, fSize2));
	    jl1.setForeground(fColor);
		panelTempToStart.add(jl1);
		final JPanel panelTempToStop = new JPanel();//PANEL TEMP TO STOP MEASURE
		panelTempToStop.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("stopButton")));
		JLabel jl1a = new JLabel(mTempSTP+"\u00B0C");
		jl1a.setFont(new Font(fType, fStyle, fSize2));
	    jl1a.setForeground(fColor);
		panelTempToStop.add(jl1a);
		panelTempStartStop.add(panelTempToStart);
		panelTempStartStop.add(panelTempToStop);
		Dimension ddd = panelTempStartStop.getPreferredSize();
		panelTempStartStop.setPreferredSize(new Dimension(ddd.width, ddd.height-30));
		panelTempStartStop.repaint();
		panelInfo.add(panelTempStartStop);
		
		//SELECT INFO(NEW) AND MEASURE(OPEN)
		if(!showFileRecContent){
			// Shown until actionOnStart stamps the start time.
			mDate = "...";
			String xTime = DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelTimeAfterAll");
			String sTime ="";
			String sTemp = "";
			// timeMax counts hours: 50 gives 2 days and 2 hours, 48 gives 2 days with no hours
			// part, and 5 gives 5 hours, with the unit words taken from resources.
			if(timeMax>0){
				if(timeMax/24>0){
					final int xD = timeMax/24;
					sTime = xD+" "+DataExchangeTest.frame.r.getString("daysLabelText");
					final int xh = timeMax-xD*24;
					if(xh>0) sTime= sTime+"  "+xh+" "+DataExchangeTest.frame.r.getString("hoursLabelText");
				}else{
					sTime = timeMax+" "+DataExchangeTest.frame.r.getString("hoursLabelText");
				}
			}
			// With tempStop 900 this appends the "or after temperature" wording followed by ">
			// 900°C" after the time part.
			if(tempStop>0){
				sTemp = DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelTimeOrAfterTemp") +" > "+tempStop+"\u00B0C";
			}
			
			if(timeMax>0) xTime+=", "+sTime;
			if(!sTemp.equals("")) xTime+=", "+sTemp; 
			final String sText = xTime;
			final JPanel panelTime = new JPanel(){
				public Color color = Color.red;
		        public void paintComponent(Graphics g) {
		  	        super.paintComponent(g);
		  	        scaleText(g, getInsets(), getWidth(), getHeight(), color, sText);
		        }
		    };	
			panelTime.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelTime")));
			panelInfo.add(panelTime);
			
			//TIMER
			final JPanel panelTempTime  = new JPanel();
			panelTempTime.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelCurrentTemp")));
			final JPanel panelCurrentTemp = new JPanel();
			panelCurrentTemp.setBorder(BorderFactory.createTitledBorder(""));
			jlCTemp = new JLabel("...\u00B0C",SwingConstants.RIGHT);
			jlCTemp.setFont(new Font(fType, fStyle, fSize2));
			
		    jlCTemp.setForeground(fColor);
			panelCurrentTemp.add(jlCTemp);
			panelTempTime.add(panelCurrentTemp);
			final JPanel panelCurrentTime = new JPanel();
			panelCurrentTime.setBorder(BorderFactory.createTitledBorder(""));
			// Public and static, so code outside this class can update the elapsed time; the timer
			// below changes only its colour.
			jlCTime = new JLabel("000:00'00\"",SwingConstants.RIGHT);
			jlCTime.setFont(new Font(fType, fStyle, fSize2));
		    jlCTime.setForeground(fColor);
			// Created stopped; actionOnStop starts it to blink the elapsed time red and grey once
			// a second.
			timerLB = new Timer(1000, new LbBlink(jlCTime));
			panelCurrentTime.add(jlCTime);
			panelTempTime.add(panelCurrentTime);
			Dimension d = panelTempTime.getPreferredSize();
			panelTempTime.setPreferredSize(new Dimension(d.width, d.height));
			//PANEL FOR STATUS INFO
			alertText = DataExchangeTest.frame.r.getString("StatusWait");
			// Paints the static alertText in this window's panelAlertColor, which the stop handler
			// and JPBlink change.
			panelAlert = new JPanel(){
		        public void paintComponent(Graphics g) {
		  	        super.paintComponent(g);
		  	        scaleText(g,getInsets(),getWidth(),getHeight(),panelAlertColor,alertText);
		        }
		    };	
			panelAlert.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelAlert")));
			// Started only by showAlert, at most once per window.
			timerLB2 = new Timer(1000, new JPBlink(panelAlert));
			panelInfo.add(panelTempTime);
			panelInfo.add(panelAlert);	
		}else{
			// Copied into a final local so the anonymous panel can read it.
			final String xName = mName;
			final JPanel panelName = new JPanel(){
				public Color color = Color.blue;
		        public void paintComponent(Graphics g) {
		  	        super.paintComponent(g);
		  	        scaleText(g, getInsets(), getWidth(), getHeight(), color, xName);
		        }
		    };	
		    panelName.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("MeasurementName")));
			panelInfo.add(panelName);
			final JPanel panelDecription = new JPanel(){
				public Color color = Color.blue;
		        public void paintComponent(Graphics g) {
		  	        super.paintComponent(g);
		  	        scaleText(g, getInsets(), getWidth(), getHeight(), color, mDescription);
		        }
		    };	
			panelDecription.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("DescriptionOfTheMeasurement")));
			panelInfo.add(panelDecription);	
			final JPanel panelAuthor = new JPanel(){
				public Color color = Color.blue;
		        public void paintComponent(Graphics g) {
		  	        super.paintComponent(g);
		  	        scaleText(g, getInsets(), getWidth(), getHeight(), color, mAuthor);
		        }
		    };	
			panelAuthor.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("PerformingMeasurement")));
			panelInfo.add(panelAuthor);
		}
				
		panelStartTime = new JPanel(){
			public Color color = Color.blue;
	        public void paintComponent(Graphics g) {
	  	        super.paintComponent(g);
	  	        // mDate is static, so actionOnStart can change it and repaint this panel to show
	  	        // the stamp.
	  	        scaleText(g, getInsets(), getWidth(), getHeight(), color, mDate);
	        }
	    };		
		panelStartTime.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelStartTime")));
		panelInfo.add(panelStartTime);
		
		//RESULT PANEL
		panelResult  = new JPanel(){
	        public void paintComponent(Graphics g) {
	            super.paintComponent(g);
	  	        // Bars and text are painted directly on the panel; no child components are added
	  	        // to it.
	  	        Insets insets = getInsets();
	  	        int width = getWidth() - insets.left - insets.right;
	  	        int width2 = width/2;
				int x0 = insets.left + width2;
				int height = getHeight();
				// bar height per sample, 4 px gap between bars; no samples count as one
			    int h = (height-20)/Math.max(mItems, 1)-4;
			    int hw;
			    int rt = 0;
			    int rb = 0;
			    // Half the bar height is the base of the label font size and the baseline offset
			    // from the row's bottom: with h 46, 5 + 23 = 28 is clamped to 25.
			    int xShr = h/2;
			    int ff = 5+xShr;
			    if(ff<12) ff = 12;
			    if(ff>25) ff = 25;
			    g.setFont(new Font(null, Font.BOLD, ff));
			    String text;
			    // One row per expected sample, even when fewer measurements have arrived so far.
			    for(int i=0;i<mItems;i++) {
			        hw = x0;
			        // The highest temperature in the list: each bar's length is relative to the
			        // hottest sample. Example: width 600, temp 450 and max 900 give 300 px. A
			        // maximum of 0 is raised to 1 to keep the division defined.
			        long maxTemp = 0;
			        text = "#" + intToString(i + 1, 2, '0') + " - "+DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelResultChannel");
			        try {
				        for (MeasureObjectsData obj2 : DataExchangeTest.aListMeasurements) {
				            if (maxTemp < obj2.temp) {
				            	maxTemp = obj2.temp;
				            }
				        }
				        if(maxTemp==0) maxTemp = 1;
			        	// When sample i does not exist yet, get(i) throws after this line, so the
			        	// bar keeps full width and is drawn light grey with " ..." appended.
			        	hw = width;
				        MeasureObjectsData obj = DataExchangeTest.aListMeasurements.get(i);
				        // Fields are zero-padded: channel 3 at 85 degrees after 1 h 2 min 9 s
				        // reads 03, 085°C, 001:02'09".
				        text+= " "+intToString(obj.canal, 2, '0') +", "+intToString(obj.temp, 3, '0')+"\u00B0C, "+intToString(obj.hours, 3, '0')+":"+intToString(obj.minutes, 2, '0')+"'"+intToString(obj.seconds, 2, '0')+"\"";
					    hw = (int)((hw*obj.temp)/maxTemp);
					    g.setColor(TwoWaySerialComm.sampleColor(i+1));
			        }catch(Exception e){
			        	g.setColor(new Color(230,230,230));
				        text+= " ...";
			        }
			        // Rows stack with a pitch of h plus the 4 px gap: with h 46, the second row (i
			        // 1) fills 50 to 96 px below the top inset and its text baseline sits at 100 −
			        // 23 = 77 px.
			        rt = i*(h+4);
			        rb = (i+1)*(h+4);
			        g.fillRect(insets.left, insets.top+rt, hw, h);
			        g.setColor(Color.BLACK);
			        g.drawString(text, insets.left + 5, insets.top + rb-xShr);
			    }
			}
		};
		panelResult.setBorder(BorderFactory.createTitledBorder(DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelResult")));
		final BoxLayout layout2 = new BoxLayout(panelResult, BoxLayout.Y_AXIS);
		panelResult.setLayout(layout2);
		
		contentPane = getContentPane();
		// Two equal columns, the info column on the left and the bars on the right.
		contentPane.setLayout(new GridLayout(1,2));
		contentPane.add(panelInfo);
		contentPane.add(panelResult);

		//BUTTON PANEL
		buttonPanel = new JPanel();
		// A 50 px top gap separates the buttons from the panels above.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0));
		if(!showFileRecContent){
			heatBtn = new JButton(DataExchangeTest.frame.r.getString("heatOnButton"));
			heatBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// heaton decides which of the two command strings goes out, and actionOnHeat
					// flips the flag and the caption to match.
					if(!heaton){
						DataExchangeTest.twsCOM.sendFromPC("8;1");
						actionOnHeat(1);
					}else{
						actionOnHeat(0);
						DataExchangeTest.twsCOM.sendFromPC("8;0");
					}
				}
			});
			resetBtn = new JButton(DataExchangeTest.frame.r.getString("resetButton"));
			resetBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Reset ends a stopped run: it re-enables the main frame, sends a command,
					// deletes the record file and closes this window without going through
					// actionWhenClose.
					DataExchangeTest.frame.setEnabled(true);
					DataExchangeTest.twsCOM.sendFromPC("10");
					deleteRecFile(fileName);
					active = false;
					setVisible(false);
					dispose();
					DataExchangeTest.frame.setState(Frame.NORMAL);
				}
			});
			// Stop and reset stay hidden until actionOnStart and then actionOnStop reveal them in
			// turn.
			resetBtn.setVisible(false);
			stopBtn = new JButton(DataExchangeTest.frame.r.getString("stopButton"));
			stopBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The red end status is painted first; the command then goes out and
					// actionOnStop swaps the buttons.
					alertText = DataExchangeTest.frame.r.getString("StatusEnd");
					panelAlertColor = Color.RED;
					panelAlert.repaint();
					DataExchangeTest.twsCOM.sendFromPC("9");
					actionOnStop();
				}
			});
			stopBtn.setVisible(false);
			startBtn = new JButton(DataExchangeTest.frame.r.getString("startButton"));
			startBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// A positive start temperature selects a different command string; both paths
					// then mark the run as started.
					if(tempStart>0){
						DataExchangeTest.twsCOM.sendFromPC("4");
					}else{
						DataExchangeTest.twsCOM.sendFromPC("3");
					}					
					alertText = DataExchangeTest.frame.r.getString("Status255");
					panelAlert.repaint();
					actionOnStart();
				}
			});
			heatBtn.setPreferredSize(btnDim);
			resetBtn.setPreferredSize(btnDim);
			startBtn.setPreferredSize(btnDim);
			stopBtn.setPreferredSize(btnDim);
			heatBtn.setFont(btnFont);
			startBtn.setFont(btnFont);
			stopBtn.setFont(btnFont);
			resetBtn.setFont(btnFont);
			
			buttonPanel.add(heatBtn);
			buttonPanel.add(startBtn);
			buttonPanel.add(stopBtn);
			buttonPanel.add(resetBtn);
			
		}else{
			JButton printBtn = new JButton(DataExchangeTest.frame.r.getString("printButton"));
			printBtn.setPreferredSize(btnDim);
			printBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Hiding the buttons keeps them out of the printed content pane; they return
					// once printing ends or is cancelled.
					buttonPanel.setVisible(false);
					PrinterJob pjob = PrinterJob.getPrinterJob();
			        PageFormat preformat = pjob.defaultPage();
			        preformat.setOrientation(PageFormat.LANDSCAPE);
			        PageFormat postformat = pjob.pageDialog(preformat);
			        // PrinterJob.pageDialog returns the same PageFormat object when the user
			        // cancels, so a cancelled page setup skips printing.
			        if (preformat != postformat) {
			        	pjob.setPrintable(new Printer(contentPane), postformat);
			            if (pjob.printDialog()) {
			                try {
								pjob.print();
							} catch (PrinterException e) {
								 e.printStackTrace();
							}
			            }
			        }
			        buttonPanel.setVisible(true);
				}
			});
			printBtn.setFont(btnFont);
			buttonPanel.add(printBtn);
			
			JButton exportBtn = new JButton(DataExchangeTest.frame.r.getString("exportButton"));
			exportBtn.setPreferredSize(btnDim);
			exportBtn.setFont(btnFont);
			exportBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					File f = new File(fileName);
					// The base name ends at the first dot, so run.a.rec exports as run.csv under
					// DataExchangeTest.ExporCSVPath, joined with a backslash.
					final int dotPos = f.getName().indexOf(".");
					final String name = dotPos < 0 ? f.getName() : f.getName().substring(0, dotPos);
					final File csvFile = new File(DataExchangeTest.ExporCSVPath+"\\"+name+".csv");
					String source = "";
					BufferedWriter outFile = null;
					try{
						outFile = new BufferedWriter(new FileWriter(csvFile));
						// Rows are semicolon-separated: a header of localized labels, the record's
						// values, two blank lines, a sample header, and then one row per sample.
						source = DataExchangeTest.frame.r.getString("MeasurementName")+";"+
								 DataExchangeTest.frame.r.getString("DescriptionOfTheMeasurement")+";"+
								 DataExchangeTest.frame.r.getString("TheNumberOfSamplesInTheFurnace")+";"+
								 DataExchangeTest.frame.r.getString("startButton")+" \u00B0C;"+
								 DataExchangeTest.frame.r.getString("stopButton")+" \u00B0C;"+
								 "Max "+DataExchangeTest.frame.r.getString("DurationOfMeasurement")+" (h);"+
								 DataExchangeTest.frame.r.getString("PerformingMeasurement")+";"+
								 DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelStartTime");
						outFile.write(source);
						// Newlines and semicolons become spaces so each text value stays in one
						// CSV cell on one line; the fields are changed in place, so the panels
						// painting them show the same edits.
						mDescription = mDescription.replace("\n", " ");
						mDescription = mDescription.replace(";", " ");
						mNme = mNme.replace("\n", " ");
						mNme = mNme.replace(";", " ");
						mAuthor = mAuthor.replace("\n", " ");
						mAuthor = mAuthor.replace(";", " ");
						source = ""+mNme +";"+
								 mDescription +";"+
								(mItems) +";"+
								mTemp +";"+
								mTempSTP+";"+
								mMaxTime+";"+
								mAuthor +";"+ 
								mDate;
						outFile.write("\n");
						outFile.write(source);
						outFile.write("\n");//empty line
						outFile.write("\n");//empty line
						//HEADER MEASUREMENTS IN FILE
						source = DataExchangeTest.frame.r.getString("measurementLabel")+";"+
								 DataExchangeTest.frame.r.getString("InfoMeasurementDialog.PanelResultChannel")+";"+
								 DataExchangeTest.frame.r.getString("tempLabel")+" \u00B0C;"+
								 DataExchangeTest.frame.r.getString("timeLabel");
						outFile.write("\n");
						outFile.write(source);
						for(int i=0;i<DataExchangeTest.aListMeasurements.size();i++){
							MeasureObjectsData obj = DataExchangeTest.aListMeasurements.get(i);
			    			// Unlike the bars, times here are not padded: 1 h 2 min 9 s is written
			    			// as 1:2:9.
			    			source = (i+1)+";"+obj.canal+";"+obj.temp+";"+obj.hours+":"+obj.minutes+":"+obj.seconds;
					        outFile.write("\n");
			    			outFile.write(source);
			    		}
						outFile.close();
						Tools.ShowMessageDialog(null, "appTitle", "ExportCSVDone", "\n"+csvFile);
					} catch (IOException ex) {
						Tools.ShowMessageDialog(null, "appTitle", "ExportCSVError", "\n"+csvFile);
						ex.printStackTrace();
					}finally {
						// Also closes the writer when a write failed midway; closing a
						// BufferedWriter that is already closed has no effect.
						if (outFile != null) {
						  try {
							  outFile.close();
						  } catch (IOException e) {}
					 }
					}
				}
			});
			buttonPanel.add(exportBtn);
		}
		
		final JButton cancelBtn = new JButton(DataExchangeTest.frame.r.getString("submenu.Measurement.Exit"));
		cancelBtn.setPreferredSize(btnDim);
		cancelBtn.setFont(btnFont);
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				actionWhenClose(fileName);
			}
		});
		buttonPanel.add(cancelBtn);
		panelInfo.add(buttonPanel);
		
		// setBounds below then replaces the packed size with the usable screen area.
		pack();
		addWindowListener(new WindowAdapter() {
		       // Runs after dispose, so every close path ends here with the main frame enabled
		       // again.
		       public void windowClosed(WindowEvent e) {
		    	   // A live window's blink timers stop with it.
		    	   if (!showFileRecContent) {
		    		   timerLB.stop();
		    		   timerLB2.stop();
		    	   }
		    	   active = false;
		    	   DataExchangeTest.frame.setEnabled(true);
		       }
		       public void windowClosing(WindowEvent e) {
		    	   // The close box takes the same path as the exit button.
		    	   actionWhenClose(fileName);
		       }
		});
		addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				// Minimizing this window also minimizes the main frame; maximizing only logs.
				if ((e.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
					DataExchangeTest.frame.setState(Frame.ICONIFIED);
	                System.out.println("jfreme info window to min event received");
	            }else if ((e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
	                // Frame has been maximized
	                System.out.println("jfreme info window to max event received");
	            }
			}	    	
	    });
		// getMaximumWindowBounds leaves out screen areas such as a taskbar.
		Rectangle bounds=GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setBounds(bounds);
		// ctx keeps the most recently built window for use outside the constructor.
		ctx = this;
		// View windows leave active false, so it reports only live runs.
		active = !showFileRecContent;//only for measure
	}
	
	/**
	 * Stands in place of JFrame's toFront: it sets NORMAL state, which restores a minimized
	 * window, unless the window is maximized.
	 */
	public void toFront(){
		System.out.println("getExtendedState()="+getExtendedState());
		if (getExtendedState() != Frame.MAXIMIZED_BOTH) {
          setExtendedState(JFrame.NORMAL);
        }
	}
	
	public static void deleteRecFile(String fName){
		System.out.println("delete "+fName);
		// The "File" ini entry is cleared before the delete is tried.
		DataExchangeTest.setPropIni("File", "");
		try{
			File f = new File(fName);
    		f.delete();
    		System.out.println("deleted "+fName);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	
	/**
	 * The outcome depends on the run state: before a start the user chooses to discard or keep the
	 * record, after a stop the record reopens read-only, and a started but unstopped run just
	 * closes; every path then hides and disposes this window and restores the main frame.
	 */
	private void actionWhenClose(String fName){
		DataExchangeTest.frame.setEnabled(true);
    	active = false;
    	if(!showFileRecContent){
    		// Keeping the record stores its name under "File" in the ini, the same key that
    		// deleteRecFile and actionOnStop clear.
    		if(!started){
    			int res = Tools.ShowYesNoDialog(null,"InfoMeasurementDialog.Title","InfoMeasurementDialog.DialogResetDataQuestion","");
    			if(res==JOptionPane.YES_OPTION){//RESET DATA
    				DataExchangeTest.resetMeasureArrays();
    				deleteRecFile(fName);
       				// Two commands go out 188 ms apart; calling shutdown right after schedule
       				// still lets the delayed task run, because a ScheduledThreadPoolExecutor runs
       				// tasks already delayed after shutdown by default, and its thread ends
       				// afterwards.
       				DataExchangeTest.twsCOM.sendFromPC("9");
    				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        			Runnable task = new Runnable() {
        				public void run() {
	        				DataExchangeTest.twsCOM.sendFromPC("10");
        				}
        			};
        			scheduler.schedule(task, 188, TimeUnit.MILLISECONDS);
        			scheduler.shutdown();
    			}else{//SAVE DATA
    				DataExchangeTest.setPropIni("File", fName);
    			}
    		}else if(stopped){
    			DataExchangeTest.setPropIni("File", "");
    			// Disposing first queues this window's windowClosed handling ahead of the view
    			// window, which is built 333 ms later and disables the main frame again.
    			setVisible(false);
				dispose();
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    			Runnable task = new Runnable() {
    				public void run() {
    					// The window is built on the event thread.
    					EventQueue.invokeLater(new Runnable() {
    						public void run() {
						        // View mode replaces the name and every number with values read
						        // from fName, so these arguments are overridden.
						        JFrame f= new InfoMeasureDialog(true, fName,"",0,0,0,0);
						        f.setLocationRelativeTo(DataExchangeTest.frame);
						        f.setVisible(true);
    						}
    					});
    				}
    			};
    			scheduler.schedule(task, 333, TimeUnit.MILLISECONDS);
    			scheduler.shutdown();
    		}
    	}
		// Runs on every path, including after the stopped case has already disposed the window.
		setVisible(false);
		dispose();
		DataExchangeTest.frame.setState(Frame.NORMAL);
		active = false;
	}
	
	public static void MSetProp(String file, String key, String val){
		// An empty path returns without doing anything; a missing file prints the exception and
		// nothing is written.
		if(file.equals("")) return;
		Properties p = new Properties();
		File f = new File(file);
		try {
			try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
			p.setProperty(key,val);
			// keys() returns the keys sorted by TreeSet, so where store walks keys() the file
			// lists 1_Name, 2_Description and so on before measurement_01_...; the two-digit index
			// keeps measurement_02 ahead of measurement_10.
			Properties tmp = new Properties(){
				@Override
				public synchronized Enumeration<Object> keys() {
					return Collections.enumeration(new TreeSet<Object>(super
							.keySet()));
				}

			};
			tmp.putAll(p);
			// The whole file is rewritten with the application title as its header comment.
			try (OutputStream out = new FileOutputStream(f)) {
				tmp.store(out, DataExchangeTest.frame.r.getString("appTitle"));
			}
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Left-pads with fill up to digits characters and never truncates: (7, 2, '0') gives "07" and
	 * (123, 2, '0') gives "123".
	 */
	public static String intToString(int num, int digits, char fill) {
	    String output = Integer.toString(num);
	    while (output.length() < digits) output = fill + output;
	    return output;
	}
	
	public static JButton resetBtn;
	public static JPanel buttonPanel;
	/**
	 * Static, so the last live window's timers are the ones that are started and stopped.
	 */
	private static Timer timerLB;
	private static Timer timerLB2;
	/**
	 * alertadded makes showAlert act once per live window; the live-mode constructor resets both
	 * flags.
	 */
	public static boolean timeadded = false;
	public static boolean alertadded = false;
	
	/**
	 * Needs a live window built first, since it uses the static buttons and timer; it clears the
	 * "File" ini entry and starts the blinking of the elapsed-time label.
	 */
	public static void actionOnStop(){
		heaton = false;
		stopped = true;
		stopBtn.setVisible(false);
		resetBtn.setVisible(true);
		DataExchangeTest.setPropIni("File", "");
		timerLB.start();
	}
	
	/**
	 * Stamps the start time once: a record that already has a 6_Date keeps it; otherwise the
	 * current time as day-month-year hour:minute is written into the file and the file is
	 * remembered in the ini.
	 */
	public static void actionOnStart(){
		started = true;
		heaton = true;
		try{
			Properties p = new Properties();
			// Reads DataExchangeTest.lastFileRecName, not the fileName given to the constructor.
			File f = new File(DataExchangeTest.lastFileRecName);
			try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
			mDate = p.getProperty("6_Date");
		}catch (Exception e){}
		if(mDate.equals("")){
			Date dt = new Date();
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			mDate = df.format(dt);
			MSetProp(DataExchangeTest.lastFileRecName, "6_Date", mDate);
			DataExchangeTest.setPropIni("File", DataExchangeTest.lastFileRecName);
		}
		panelStartTime.repaint();
		// Stop is left as the only run button, and heat is hidden too.
		heatBtn.setVisible(false);
		startBtn.setVisible(false);
		stopBtn.setVisible(true);
	}
	
	/**
	 * Only 0 and 1 change anything; the caption names the action the next click will take.
	 */
	public static void actionOnHeat(int onoff){
		switch(onoff){
			case 0: heaton = false;heatBtn.setText(DataExchangeTest.frame.r.getString("heatOnButton"));break;
			case 1: heaton = true;heatBtn.setText(DataExchangeTest.frame.r.getString("heatOffButton"));break;
		}
	}

	/**
	 * Alternates the label colour on each timer tick, red on the first tick and light grey on the
	 * next.
	 */
	class LbBlink implements ActionListener {
		private JLabel label; private Color cor1 = Color.red, cor2 = Color.lightGray; private int count;
		public LbBlink(JLabel label) { this.label = label; }
		public void actionPerformed(ActionEvent e) {
			if (count++ % 2 == 0) label.setForeground(cor1);
			else label.setForeground(cor2);
		}
	}
	public static JPanel panelAlert;
	/**
	 * Per-window colour used by the alert panel's painter; the stop handler sets it to red and
	 * JPBlink alternates it.
	 */
	private Color panelAlertColor = Color.BLUE;
	
	/**
	 * setForeground makes Swing repaint the panel, and its paintComponent then draws alertText in
	 * panelAlertColor. Both are set so the text colour follows the blink.
	 */
	class JPBlink implements ActionListener {
		protected JPanel panel;
		private Color col1 = Color.red, col2 = Color.lightGray; private int count;
		public JPBlink(JPanel panel) { this.panel = panel; }
		public void actionPerformed(ActionEvent e) {
			if (count++ % 2 == 0){
				panelAlertColor = col1;
				panel.setForeground(col1);
			}else{
				panelAlertColor = col2;
				panel.setForeground(col2);
			}
		}
	}

		
	/**
	 * Static flags read by actionWhenClose; each live window resets them in its constructor.
	 */
	public static boolean started = false;
	public static boolean stopped = false;
	public static InfoMeasureDialog ctx = null;
	
	/**
	 * Needs a live window first; later calls do nothing until a new live window resets alertadded.
	 */
	public static void showAlert(){
		if(!alertadded){
			alertadded = true;
			panelAlert.setVisible(true);
			timerLB2.start();
		}
	}

	/**
	 * Centres text in the panel and wraps long text. The row estimate is length/45 rounded up, at
	 * least 1: 60 characters give 1.33, rounded to 1 and bumped to 2, and 100 give 3. The font
	 * size is the largest that fits the first 45 characters or fewer, capped at 32 and divided by
	 * the rows.
	 */
	private void scaleText(Graphics g, Insets insets, int w, int h, Color c, String text){
		int[] ret = new int[3];
		int halfWidth = w / 2;
    	int halfHeight = h / 2;
        // First guesses for x and y; x is recomputed from measured widths below, and y is the
        // vertical middle pushed down by half the top inset.
        ret[0] = halfWidth - (text.length()/2);
        ret[1] = halfHeight + (insets.top/2);
        ret[2] = halfHeight;
        if(ret[2]>fSize) ret[2] = fSize;
        
        g.setColor(c);
        String Line = text;
        float x;
        int max=45, rows;
        String test;
        x = Line.length()/(float)max;
        rows = Math.round(x);
        if ((x - rows) > 0) rows++;
        if (rows == 0) rows = 1;
        // More than one row means more than 45 characters, so this substring is in range.
        if(rows == 1) test = text;else test = text.substring(0, max);
        int tSize = getMaxFittingFontSize(g,g.getFont(),test,w,h);
        if(tSize>fSize) tSize = fSize;
        int fsize = tSize/rows;
        // For example tSize 32 over 3 rows gives 10, which is raised to 13.
        if(fsize<15) fsize = 13;
        ret[2]=fsize;
    	g.setFont(new Font(null, Font.BOLD, fsize));
      	
        FontMetrics metrics = g.getFontMetrics();
      	int characterWidth = metrics.stringWidth(text);
        ret[0] = halfWidth - (characterWidth/2)+insets.left;
    	
      	// Only three or more rows are wrapped, 52 characters per line starting at baseline 30 and
      	// stepping down by the font size, so 120 characters draw as lines of 52, 52 and 16; with
      	// one or two rows max becomes the full length and the text is drawn on one line.
      	if(rows>2){
       		max = 52;
      		ret[1] = 30;
      	}else{
      		max = text.length();
      	}
      	
      	while(Line.length()>max){
      		String pL = Line.substring(0, max);
      		characterWidth = metrics.stringWidth(pL);
      		ret[0] = halfWidth - (characterWidth/2)+insets.left;
    		g.drawString(pL, ret[0], ret[1]);
    		ret[1]+= ret[2];
    		Line = Line.substring(max);
    		characterWidth = metrics.stringWidth(Line);
      	}
      	// The last line is centred on the width measured inside the loop, or on the whole text
      	// when the loop did not run.
      	ret[0] = halfWidth - (characterWidth/2)+insets.left;
      	
        g.drawString(Line, ret[0], ret[1]);
    }
	/**
	 * Bisects sizes between 0 and 288 starting from the font's own size: a size too wide or too
	 * tall becomes the upper bound, and a fitting one becomes the lower bound, until the two are
	 * within 2; the last midpoint is returned. Example: 12 fits, so the low bound is 12 and 150 is
	 * tried; if that is too big it becomes the high bound and 81 is tried.
	 */
	public static int getMaxFittingFontSize(Graphics g, Font font, String string, int width, int height) {
        int minSize=0;
        int maxSize=288;
        int curSize = font.getSize();

        while ( (maxSize - minSize) > 2) {
            FontMetrics fm=g.getFontMetrics(new Font(font.getName(), font.getStyle(), curSize));
            int fontWidth = fm.stringWidth(string);
            // Height is the leading plus the maximum ascent and descent, the full line height of
            // the font.
            int fontHeight = fm.getLeading()+fm.getMaxAscent()+fm.getMaxDescent();

            if (fontWidth > width || fontHeight > height) {
                maxSize = curSize;
                curSize = (maxSize + minSize)/2;
                continue;
            }
            minSize = curSize;
            curSize = (maxSize + minSize)/2;
        }
        return curSize;
    }
}
