/*
 * Builds the modal form that starts a new furnace measurement: name, description, sample count,
 * optional start and stop temperatures, optional duration and operator. Accepting it writes a
 * properties record, named by the current timestamp, under the recording path. It then sends a
 * timed series of commands to the device through the shared serial link and opens the info window
 * for the new record. Defaults and localized texts come from static state in DataExchangeTest, and
 * the record name is written back there. Each checkbox enables or disables its own combo and unit
 * label through a small helper.
 */
package lorvovel;

import static lorvovel.DataExchangeTest.CannalsInHeater;
import static lorvovel.DataExchangeTest.RecordingPath;
import static lorvovel.DataExchangeTest.TempToStartC;
import static lorvovel.DataExchangeTest.TempToStopC;
import static lorvovel.DataExchangeTest.frame;
import static lorvovel.DataExchangeTest.lastFileRecName;
import static lorvovel.DataExchangeTest.resetMeasureArrays;
import static lorvovel.DataExchangeTest.twsCOM;
import static lorvovel.InfoMeasureDialog.intToString;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class NewMeasurementDialog extends JDialog
{
	/**
	 * True only after Accept has passed the name check and hidden the dialog; Cancel or closing
	 * the window leaves it false.
	 */
	boolean ok = false;

	private JTextField mName;
	private JTextField pMaker;
	private JTextField mOpis;
	private JComboBox<Integer> combo;
	private JComboBox<Integer> combo2;
	private JComboBox<Integer> combo2a;
	private JComboBox<Integer> combo3;
	private JComboBox<Integer> combo3a;
	private JCheckBox jcbDOM;
	private JCheckBox jcbTS; //TS - TempStart
	private JCheckBox jcbTSP; //TSP - TempStop
	private JLabel jlDOMDays;
	private JLabel jlDOMHours;
	private JLabel jlSTunit; //TS - TempStart unit = °C
	private JLabel jlSTPunit; //TSP - TempStop unit = °C

	/**
	 * Shared by every combo and unit label so the numeric widgets look alike.
	 */
	private int fSize = 18;
	private String fType = "Arial";
	private int fStyle = Font.BOLD;

	public NewMeasurementDialog(JFrame parent)
	{
		super(parent, frame.r.getString("submenu.Measurement.New"), true);

		try {
			setIconImage(ImageIO.read(new File("res/ailogic.png")));
		} catch (IOException e1) {
		}

		resetMeasureArrays();

		setLayout(new FlowLayout());

		Container cp = getContentPane();
		// The BoxLayout stacks the titled panels top to bottom in the order they are added below.
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		((JComponent) cp).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JPanel panelName = new JPanel();
		panelName.setBorder(BorderFactory.createTitledBorder(frame.r.getString("MeasurementName")));
		panelName.setPreferredSize(new Dimension(700, 35));
		panelName.add(mName = new JTextField(""));

		mName.setPreferredSize(new Dimension(680, 24));
		mName.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mName.setDocument(new JTextFieldLimit(80));
		
		cp.add(panelName);
		
		JPanel panelOpis = new JPanel(); 
		panelOpis.setBorder(BorderFactory.createTitledBorder(frame.r.getString("DescriptionOfTheMeasurement")));
		panelOpis.setPreferredSize(new Dimension(700, 35));
		mOpis = new JTextField("");
		mOpis.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mOpis.setPreferredSize(new Dimension(680, 24));
		mOpis.setDocument(new JTextFieldLimit(200));
		panelOpis.add(mOpis);
		
		cp.add(panelOpis);

		JPanel panelProbki = new JPanel();
		panelProbki.setBorder(BorderFactory.createTitledBorder(frame.r.getString("TheNumberOfSamplesInTheFurnace")));
		
		combo = new JComboBox<Integer>();
		combo.setFont(new Font(fType, fStyle, fSize));
		
		((JLabel) combo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);		
		
		// Falls back to 32 samples when CannalsInHeater is not an integer. The list then holds 1
		// to maxP with the largest count preselected; for example "16" gives 1 to 16 with 16
		// chosen.
		int maxP = 32;
		try { maxP = Integer.parseInt(CannalsInHeater); } catch(Exception ignore) {}
		
		for (int i = 1; i < maxP + 1; i++)
		{			
			combo.addItem( i );
		}
		combo.setSelectedIndex(maxP-1);
		
		panelProbki.add(combo);
		
		cp.add(panelProbki);
		
		JPanel panelTempStartStop = new JPanel();
		panelTempStartStop.setBorder(BorderFactory.createTitledBorder(frame.r.getString("TemperaturesOfMeasurements")));
		
		JPanel panelTempStart = new JPanel();
		panelTempStart.setBorder(BorderFactory.createTitledBorder(frame.r.getString("startButton")));
		
		jcbTS = new JCheckBox(frame.r.getString("onLabelText"));
		jcbTS.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setTSoptions( jcbTS.isSelected() );
			}
		});
		panelTempStart.add(jcbTS);
		
		combo2 = new JComboBox<Integer>();
		combo2.setFont(new Font(fType, fStyle, fSize));
		
		((JLabel) combo2.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);		
		
		int icrement = 5;
		int max = 5;
		
		// Each pass adds before testing again, so the list runs 10, 15, … 120 (23 values), and 5
		// itself is never offered.
		while ( max < 120 )
		{
			max += icrement;
			combo2.addItem( max );
		}

		// A stored start temperature that is not a number, or not one of the listed values, leaves
		// the first entry (10) selected.
		try {
			combo2.setSelectedItem( Integer.parseInt(TempToStartC) );
		} catch(Exception ignore) {}
		
		// Registered only after the stored start value is selected, so that initial selection does
		// not rebuild the stop list; combo2a is still null at this point.
		combo2.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				int _icrement = 5;
				
				int _startT = Integer.parseInt( combo2.getSelectedItem() + "" );
				int _max = _startT;
				
				// Replaces the stop list with values from 5 above the chosen start up to 300; for
				// example a start of 120 gives 125 … 300. The first added value becomes the
				// selection, so any earlier stop choice is lost.
				combo2a.removeAllItems();
				
				while ( _max < 300 )
				{
					_max += _icrement;
					combo2a.addItem( _max );
				}
			}
		});
		
		panelTempStart.add(combo2);
				
		jlSTunit = new JLabel("°C    ");
		jlSTunit.setFont(new Font(fType, fStyle, fSize));
		
		panelTempStart.add(jlSTunit);
		
		// The checkbox starts unchecked, so this call disables the start combo and its unit label
		// until the user turns it on.
		setTSoptions( jcbTS.isSelected() );
		
		JPanel panelTempStop = new JPanel();
		panelTempStop.setBorder(BorderFactory.createTitledBorder(frame.r.getString("stopButton")));
		
		jcbTSP = new JCheckBox(frame.r.getString("onLabelText"));
		jcbTSP.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setTSPoptions( jcbTSP.isSelected() );
			}
		});
		
		panelTempStop.add(jcbTSP);
		
		combo2a = new JComboBox<Integer>();
		combo2a.setFont(new Font(fType, fStyle, fSize));
		
		((JLabel) combo2a.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);		
		
		icrement = 5;
		// The initial stop list is built from the stored start temperature, not from what combo2
		// shows, and this parse is outside any try, so TempToStartC must hold an integer here.
		int stopT = Integer.parseInt(TempToStartC);
		max = stopT;
		
		// Same rule as the listener: with a start of 100 the list runs 105 … 300, so the start
		// value itself is not in it.
		while ( max < 300 )
		{
			max += icrement;
			combo2a.addItem( max );
		}
				
		try {
			combo2a.setSelectedItem( Integer.parseInt( TempToStopC ) );
		} catch(Exception ignore) {
			combo2a.setSelectedItem( stopT );
		}
		
		panelTempStop.add(combo2a);
		
		jlSTPunit = new JLabel("°C");
		jlSTPunit.setFont(new Font(fType, fStyle, fSize));
		
		panelTempStop.add(jlSTPunit);
		
		setTSPoptions( jcbTSP.isSelected() );
		
		panelTempStartStop.add(panelTempStart);
		panelTempStartStop.add(panelTempStop);

		cp.add(panelTempStartStop);
		
		JPanel panelTimeOfMeasure = new JPanel(); 
		panelTimeOfMeasure.setBorder(BorderFactory.createTitledBorder( frame.r.getString("DurationOfMeasurement") ));

		jcbDOM = new JCheckBox( frame.r.getString("onLabelText") );
		jcbDOM.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setDOMoptions( jcbDOM.isSelected() );
			}
		});

		panelTimeOfMeasure.add(jcbDOM);		
		
		combo3 = new JComboBox<Integer>();
		combo3.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// 0 hours is only allowed when at least one day is selected
				int h = Integer.parseInt( combo3.getSelectedItem().toString() );
				
				// removeItem(0) boxes its argument, so it removes the value 0 wherever it sits,
				// not the entry at index 0. insertItemAt(0, 0) puts the value 0 at the front,
				// giving hours 0 to 23 whenever days is at least 1.
				if ( h == 0 )
				{
					// The try also absorbs the null combo3a when this listener fires as the first
					// day value is added, before combo3a is built.
					try {
						combo3a.removeItem(0);
					} catch(Exception ignore) {}
				} else { 
					try {
						if ( combo3a.getItemAt(0) != 0 )
						{
							combo3a.insertItemAt(0, 0);
						}
					} catch(Exception ignore) {}
				}
			}
		});
				
		((JLabel) combo3.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);		
		combo3.setFont(new Font(fType, fStyle, fSize));

		// Days run from 0 to 40.
		for (int i = 0; i < 41; i++) 
		{			
			combo3.addItem( i );
		}
		
		jlDOMDays = new JLabel( frame.r.getString("daysLabelText") );
				
		jlDOMDays.setFont( new Font(fType, fStyle, fSize) );
		
		panelTimeOfMeasure.add(combo3);
		panelTimeOfMeasure.add(jlDOMDays);

		combo3a = new JComboBox<Integer>();
		((JLabel) combo3a.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);		
		combo3a.setFont(new Font(fType, fStyle, fSize));

		// Hours start at 1 because days starts at 0; the days listener puts 0 back once a day
		// count above 0 is chosen.
		for (int i = 1; i < 24; i++) 
		{			
			combo3a.addItem( i );
		}
		
		jlDOMHours = new JLabel( frame.r.getString("hoursLabelText") );
		jlDOMHours.setFont( new Font(fType, fStyle, fSize) );
		
		panelTimeOfMeasure.add(combo3a);
		panelTimeOfMeasure.add(jlDOMHours);
		
		// The duration controls start disabled, like the temperature ones.
		setDOMoptions( jcbDOM.isSelected() );
		
		cp.add(panelTimeOfMeasure);
		
		JPanel panelMaker = new JPanel(); 
		panelMaker.setBorder(BorderFactory.createTitledBorder( frame.r.getString("PerformingMeasurement") ));
		
		panelMaker.add(pMaker = new JTextField(""));
		panelMaker.setPreferredSize(new Dimension(700, 35));
		pMaker.setPreferredSize(new Dimension(680, 24));
		pMaker.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		pMaker.setDocument(new JTextFieldLimit(80));
		
		cp.add(panelMaker);
		
		JButton okBtn = new JButton( frame.r.getString("acceptButton") );
		okBtn.setPreferredSize(new Dimension(120, 30));
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Only an exactly empty name is refused: focus returns to the name field and
				// nothing is written or sent. A name made of spaces passes.
				if ( !mName.getText().equals("") )
				{				
					String fName = "";
					int xtime = 0;
					int xtemp = 0;
					int xtempSTP = 0;
					
					int mItems = 0;
					
					// A record that cannot be written is reported and keeps the dialog open. Any
					// other failure below is printed, and the dialog still closes and opens the
					// info window with the values set so far; fName stays empty if the failure
					// came before the file name was built.
					try {
						// mItems sets how many empty measurement channel, time and temp triples
						// the record gets.
						mItems = Integer.parseInt( combo.getSelectedItem().toString() );
													
						Properties prec = new Properties();
						prec.setProperty("1_Name", mName.getText()); 
						prec.setProperty("2_Description", mOpis.getText());
						prec.setProperty("3_Samples", combo.getSelectedItem().toString()); // liczba probek

						// A disabled option is stored as an empty string in the record, but as 0
						// in the values sent to the device and passed to the info window.
						if ( jcbTS.isSelected() )
						{
							prec.setProperty("4_StartFromTemperature", combo2.getSelectedItem().toString());
						} else
						{
							prec.setProperty("4_StartFromTemperature", "");
						}
						
						if ( jcbTSP.isSelected() )
						{
							prec.setProperty("4_StopWhenTemperature", combo2a.getSelectedItem().toString());
						} else
						{
							prec.setProperty("4_StopWhenTemperature", "");
						}

						prec.setProperty("5_Author", pMaker.getText()); 
						// The date key stays empty; the timestamp only appears in the file name.
						prec.setProperty("6_Date", "");

						if ( jcbDOM.isSelected() )
						{
							// Total hours: for example 2 days and 5 hours give 2*24+5 = 53. The
							// same value is computed again after the file is written.
							xtime = Integer.parseInt( combo3.getSelectedItem().toString() ) * 24 + Integer.parseInt( combo3a.getSelectedItem().toString() );						
							prec.setProperty("7_Measure_Time", xtime + "");
						} else
						{
							prec.setProperty("7_Measure_Time", "");
						}
						
						String cnt = "";

						// One triple per sample, numbered from 1 up to the sample count with
						// intToString.
						for (int i = 1; i < mItems + 1; i++)
						{
							cnt = intToString(i, 2, '0');
							prec.setProperty("measurement_"+cnt+"_channel", "");
							prec.setProperty("measurement_"+cnt+"_time", "");
							prec.setProperty("measurement_"+cnt+"_temp", "");
						}							
						
						Date dt = new Date();	
            			// A timestamp to the second with no colons or spaces forms the file name,
            			// which is joined under RecordingPath with a backslash separator.
            			DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            			String requiredDate = df.format( dt );
						
						fName = RecordingPath + "\\" + requiredDate + ".rec";
						lastFileRecName = fName;
						
						File f = new File(fName);
						
						// stores the keys in sorted order
						Properties tmp = new Properties() {
						    @Override
						    public synchronized Enumeration<Object> keys() {
						        return Collections.enumeration(new TreeSet<Object>(super.keySet()));
						    }
						};
						tmp.putAll(prec);

						// try-with-resources closes the stream even if storing fails; an
						// IOException here goes to the handler that keeps the dialog open, before
						// any command is sent.
						try (OutputStream out = new FileOutputStream(f)) {
							tmp.store(out, frame.r.getString("appTitle"));
						}
						
						// These are the values actually sent; 0 means the option is off.
						if ( jcbTS.isSelected() )
						{
							xtemp = Integer.parseInt( combo2.getSelectedItem().toString() );
						}
						
						if ( jcbTSP.isSelected() )
						{
							xtempSTP = Integer.parseInt( combo2a.getSelectedItem().toString() );
						}

						if ( jcbDOM.isSelected() )
						{
							xtime = Integer.parseInt( combo3.getSelectedItem().toString() ) * 24 + Integer.parseInt( combo3a.getSelectedItem().toString() );
						}
						
						
						// Each command runs on a fresh single-thread scheduler that is shut down
						// right after scheduling. Shutdown still lets the already-delayed task
						// run, and that task schedules the next one. The six commands go out in
						// this fixed order at 0, 188, 376, 564, 752 and 940 ms.
						int delay = 188; // delay between commands in ms
						// For example, a start of 60 and a stop of 250 give "6;60;250", and 53
						// hours give "7;53". They are built here so the delayed tasks use the
						// values of this click.
						String s6 = "6;" + xtemp + ";" + xtempSTP;
						String s7 = "7;" + xtime;
						
						// sends the command sequence to the device, one command per delay
						twsCOM.sendFromPC("9");
						
						ScheduledExecutorService scheduler2 = Executors.newSingleThreadScheduledExecutor();
						 
						Runnable task2 = new Runnable()
						{
							public void run()
							{								
								twsCOM.sendFromPC("10");

								ScheduledExecutorService scheduler3 = Executors.newSingleThreadScheduledExecutor();
								 
								Runnable task3 = new Runnable()
								{
									public void run()
									{								
										twsCOM.sendFromPC("2;1;1");

										ScheduledExecutorService scheduler5 = Executors.newSingleThreadScheduledExecutor();
										 
										Runnable task5 = new Runnable()
										{
											public void run()
											{								
												// Reads the sample count from the combo when the
												// task runs, not from mItems; the dialog is hidden
												// by then, so the user can no longer change it.
												twsCOM.sendFromPC("5;" + combo.getSelectedItem().toString());

												ScheduledExecutorService scheduler6 = Executors.newSingleThreadScheduledExecutor();
												 
												Runnable task6 = new Runnable()
												{
													public void run()
													{
														twsCOM.sendFromPC( s6 );
														
														ScheduledExecutorService scheduler7 = Executors.newSingleThreadScheduledExecutor();
														 
														Runnable task7 = new Runnable()
														{
															public void run()
															{
																twsCOM.sendFromPC( s7 );																
															}
														};
														
														scheduler7.schedule(task7, delay, TimeUnit.MILLISECONDS);
														scheduler7.shutdown();																				
													}
												};
												
												scheduler6.schedule(task6, delay, TimeUnit.MILLISECONDS);
												scheduler6.shutdown();																
											}
										};
										
										scheduler5.schedule(task5, delay, TimeUnit.MILLISECONDS);
										scheduler5.shutdown();																
									}
								};
								
								scheduler3.schedule(task3, delay, TimeUnit.MILLISECONDS);
								scheduler3.shutdown();
							}
						};
						
						scheduler2.schedule(task2, delay, TimeUnit.MILLISECONDS);
						scheduler2.shutdown();
						
					} catch(IOException e) {
						// The record could not be written: the dialog stays open.
						e.printStackTrace();
						Tools.ShowMessageDialog(NewMeasurementDialog.this, "appTitle", "RecordFileError", "\n" + fName);
						return;
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					// The dialog is hidden first, and the info window is then queued on the event
					// thread.
					ok = true;
					setVisible(false);
					ShowInfoMeasurementDialog( fName, mName.getText(), Integer.parseInt( combo.getSelectedItem().toString() ), xtemp, xtempSTP, xtime );
					
				} else
				{
					mName.requestFocus();
				}
			}
		});
		
		JButton cancelBtn = new JButton( frame.r.getString("cancelButton") );
		cancelBtn.setPreferredSize(new Dimension(120, 30));
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Cancel only hides the dialog; ok stays false and nothing is written or sent.
				setVisible(false);
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		
		cp.add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		setResizable(false);
		// This fixed size replaces the size that pack() computed.
		setSize(750, 600);
	}

	/**
	 * The checkbox state is read again on Accept, so values in disabled combos are ignored even
	 * though they keep their selection.
	 */
	private void setDOMoptions(boolean aEnabled)
	{
		combo3.setEnabled(aEnabled);
		combo3a.setEnabled(aEnabled);
		jlDOMDays.setEnabled(aEnabled);
		jlDOMHours.setEnabled(aEnabled);
	}

	/**
	 * Toggles only the start combo and its unit label; the stop list is still rebuilt from start
	 * changes while they are disabled.
	 */
	private void setTSoptions(boolean aEnabled)
	{
		combo2.setEnabled(aEnabled);
		jlSTunit.setEnabled(aEnabled);
	}

	/**
	 * Toggles only the stop combo and its unit label.
	 */
	private void setTSPoptions(boolean aEnabled)
	{
		combo2a.setEnabled(aEnabled);
		jlSTPunit.setEnabled(aEnabled);
	}

	/**
	 * Opens the InfoMeasureDialog window asynchronously on the event thread, centred on the main
	 * frame, and passes the form's values straight to its constructor. When called from Accept
	 * after an early failure, aFileName can be empty.
	 */
	public void ShowInfoMeasurementDialog(final String aFileName, final String aName, 
			final int aItems, final int aTempStart, final int aTempStop, final int aTime)
	{
	      EventQueue.invokeLater(new Runnable() 
	      {
				public void run()
				{		
			    	JFrame f = new InfoMeasureDialog(false, aFileName, aName, aItems, aTempStart, aTempStop, aTime);            
			    	f.setLocationRelativeTo(frame);
			    	f.setVisible(true);	      
			     }        
		    });
	}
}
