/*
 * Connects to a serial device at 115200 baud, 8 data bits, 1 stop bit and no parity through the
 * RXTX gnu.io API. It reads newline-terminated, semicolon-separated frames, parses them into
 * integers and acts on the first field by driving the shared static state of DataExchangeTest and
 * InfoMeasureDialog. Commands go to the device through sendFromPC. connectToCOM creates the shared
 * instance if needed and calls connect, then askDevice sends "1" after 188 ms. The device's code-1
 * status reply can open the measurement dialog, send "11" and, 5 s later, run actionOnStatus. A
 * read IOException closes the port and offers a reconnect.
 */
package lorvovel;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TwoWaySerialComm {
  

  /**
   * Set true only when connect opens a real serial port; set false on failures and by the closing
   * thread in closePort.
   */
  public static boolean connectedtoPort = false;
  private SerialPort serialPort = null;
  private OutputStream outS = null;
  private InputStream inS = null;
  /**
   * Incremented by every code-13 frame and reset to 0 by askDevice's task and by actionOnStatus.
   */
  private static  int cntSamplesFrom13 = 0;
   
    
  /**
   * An owned port or a non-serial port only changes the status text and returns normally, so the
   * caller sees no exception; an unknown port name or an open that exceeds the 2000 ms timeout
   * throws to connectToCOM.
   */
  void connect(String portName) throws Exception {
    CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
    if (portIdentifier.isCurrentlyOwned()) {
      DataExchangeTest.frame.linetosend.setText(portName + " " + DataExchangeTest.frame.r.getString("portAlreadyOpened")); // "Port already opened"
     
     
    } else {
      CommPort commPort =
        portIdentifier.open(this.getClass().getName(), 2000);
      if (commPort instanceof SerialPort) {
        serialPort = (SerialPort) commPort;
        // The device must use the same line settings, or frames arrive garbled and parse to zeros.
        serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8,
                                       SerialPort.STOPBITS_1,
                                       SerialPort.PARITY_NONE);

        outS = serialPort.getOutputStream();        
        inS = serialPort.getInputStream();
        // Data-available events are switched on only after the listener is attached, so every
        // event reaches serialEvent, which runs on the library's event thread.
        serialPort.addEventListener(new SerialReader2(inS));
        serialPort.notifyOnDataAvailable(true);
        DataExchangeTest.frame.linetosend.setText(DataExchangeTest.pCOM + " " + DataExchangeTest.frame.r.getString("connectedToPort"));  //  "connected to port"
        connectedtoPort = true;
        
      } else {
        DataExchangeTest.frame.linetosend.setText(portName + " " + DataExchangeTest.frame.r.getString("wrongPortType"));   ///   Wrong port type
        
        connectedtoPort = false;
       
      }

     
    }
  }

  /**
   * Null or empty text is ignored. Once the document grows past 1024 characters, all of it is
   * removed before appending, so the area shows only the most recent lines; e.g. at length 1030 it
   * drops to 0 and then holds just the new line. The caret is moved to the end so the newest line
   * stays in view.
   */
  public static void sendToJtextArea(String _s) {
    if ((_s == null) || _s.equalsIgnoreCase("")) {
      return;
    }
    _s = _s + "\n";
    int xlen = DataExchangeTest.frame.textArea.getDocument().getLength();

    if (xlen>1024) {
         // A failing remove is swallowed and the line is still appended.
         try{DataExchangeTest.frame.textArea.getDocument().remove(0, xlen);}catch(Exception e){}
    }
    DataExchangeTest.frame.textArea.append(_s);
    xlen = DataExchangeTest.frame.textArea.getDocument().getLength();
    
    DataExchangeTest.frame.textArea.setCaretPosition(xlen);
    
  }

  /**
   * Keeps dta and sTime across events, so fields missing from a shorter frame keep the values of
   * earlier frames.
   */
  public class SerialReader2 implements SerialPortEventListener {

    /**
     * Index 0 is the frame code, 1 the temperature, 2 to 4 the time parts and 5 to 8 the channel
     * bitmasks. A frame with more than 10 fields throws an index error from the catch branch of
     * the parse loop, and that error leaves serialEvent.
     */
    private int[] dta = new int[10];
    private String sTime = "";
    private InputStream in;
    /**
     * One line may hold at most 1024 bytes before its LF; the next byte overruns the array.
     */
    private byte[] buffer = new byte[1024];

    public SerialReader2(InputStream in) {
      this.in = in;
    }
    /**
     * Colours the temperature label from dta[1] and the heating flag last set by a code-1 frame.
     */
    private void sendTempToIMD() {
    	InfoMeasureDialog.jlCTemp.setForeground(tempColor(dta[1], InfoMeasureDialog.heaton));
        InfoMeasureDialog.jlCTemp.setText(dta[1] + "°C");
    }

    /**
     * Walks the 32 bits of dta[5..8]. A set bit c in dta[5+id] means channel 8*id+c+1; e.g. bit 2
     * of dta[6] gives channel 11. A channel whose lookup in aListMeasurements finds a match is
     * skipped. When a record file is set, three properties are stored under the new list size;
     * e.g. the third entry uses "measurement_03_", with time dta[2]*3600+dta[3]*60+dta[4], so
     * 1,2,3 gives 3723.
     */
    private void saveMeasurement() {
        byte xC = 0;
        int id, c,cnt=0;
        String ms="";
        InfoMeasureDialog.jlCTime.setText(sTime);
        for (id = 0; id < 4; id++) {
            for (c = 0; c < 8; c++) {
                if (BitUtils.is_bit_set(dta[id + 5], c)) {
                    xC = (byte) ((8 * id) + c + 1);

                   
                    if  ((DataExchangeTest.aListMeasurements.indexOf(new MeasureObjectsData(xC)) < 0)) {
                    if (  DataExchangeTest.aListMeasurements.add(
                          new MeasureObjectsData(xC, dta[1], dta[2], (byte) dta[3], (byte) dta[4]))) {
                   	  if (!DataExchangeTest.lastFileRecName.equals("")){
                   		cnt=DataExchangeTest.aListMeasurements.size(); 
                   		ms=InfoMeasureDialog.intToString(cnt, 2, '0');
                   		InfoMeasureDialog.MSetProp(DataExchangeTest.lastFileRecName, "measurement_"+ms+"_channel", ""+xC);
                   		InfoMeasureDialog.MSetProp(DataExchangeTest.lastFileRecName, "measurement_"+ms+"_temp", ""+dta[1]);
                   		InfoMeasureDialog.MSetProp(DataExchangeTest.lastFileRecName, "measurement_"+ms+"_time", ""+(dta[4] + (dta[3] * 60) +(dta[2] * 60 * 60)));
                   	  }
                    }
                    }
                    
                    
                }
            }  
        }
    }
    
    
    /**
     * Uses the same bit-to-channel mapping as saveMeasurement, but only prints a success line for
     * each set channel.
     */
    private void testCanal() {
        byte xC = 0;
        int id, c;       
        for (id = 0; id < 4; id++) {
            for (c = 0; c < 8; c++) {
                if (BitUtils.is_bit_set(dta[id + 5], c)) {
                    xC = (byte) ((8 * id) + c + 1);
                    sendToJtextArea(xC+ " " + DataExchangeTest.frame.r.getString("ChannelTestOK"));
                }
            }  
        }
    }

    /**
     * Ignores the event type. It reads bytes until LF or a negative read result, and trim then
     * removes the trailing CR and any spaces. An empty line leaves dta untouched and dispatches
     * nothing.
     */
    public void serialEvent(SerialPortEvent event) {
     int data;
     String sframe = "";
     final String s = ";";
    
     try {
        int len = 0;
        // read one line from the device
        while ((data = in.read()) > -1) {
           if (data == '\n') { 
              break;
           }
           buffer[len++] = (byte) data;
        }
        
        sframe=new String(buffer,0,len);
        sframe=sframe.trim();
        if (!sframe.equals("")) {
           sendToJtextArea(sframe);
           // For example, "7;45;1;2;3;1;0;0;0" gives code 7, temperature 45, time parts 1, 2 and
           // 3, and channel 1 in dta[5].
           String[] aF = sframe.split(s);
           
           for (int i=0;i<aF.length;i++) {
        	   try{
        		   // A field that is not a number becomes 0.
        		   dta[i]=Integer.parseInt(aF[i]);
        	   }catch (Exception e){dta[i]=0;}
           }
           // sTime changes only for frames with at least five fields; shorter frames keep the
           // previous time text.
           if (aF.length>4)
        	   sTime = InfoMeasureDialog.intToString(dta[2], 3, '0') + ":" + InfoMeasureDialog.intToString(dta[3], 2, '0') + "'" + InfoMeasureDialog.intToString(dta[4], 2, '0') + "\"";
        }
        
        if (!sframe.equals("")) {
	         // Codes not listed fall to the empty default and are only logged to the text area.
	         switch (dta[0]){
		       case 1:  //sync
		    	   // Status reply: dta[4] is the device status and dta[5] a sample count, both
		    	   // captured as finals for the delayed tasks below.
		    	   if (dta[1]==1) {
		    		   final int mStatus = dta[4]; 
			    	   final int cntSamples = dta[5];
			    	   if (!InfoMeasureDialog.active) {	    		     		   
			    		  // With no dialog open, the record file is checked on the event dispatch
			    		  // thread. Dialog creation is queued behind this task, and the 188 ms
			    		  // timer gives it time to run before buttonPanel is touched.
			    		  EventQueue.invokeLater(new Runnable() {
								public void run() {
								  try {
									final String mfileName=DataExchangeTest.lastFileRecName;
									// A record that is missing or unreadable opens no dialog.
									if (!mfileName.equals("") && new File(mfileName).canRead()) {
										  EventQueue.invokeLater(new Runnable() {
											     public void run() {
												 Properties p = new Properties();
													File f = new File(mfileName);
													try (FileInputStream in = new FileInputStream(f)) {
														p.load(in);
													} catch (FileNotFoundException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												  // The record must contain "1_Name" or trim fails
												  // inside this task. The four numeric keys fall back
												  // to 0 when they are missing or not numbers. A
												  // failed load is only printed and leaves p empty.
												  String mName = p.getProperty("1_Name").trim();
												  String sPom="";
												  int mItems=0,mTemp=0,mTempSTP=0,mTime=0;
												  try{sPom=p.getProperty("3_Samples");mItems =Integer.parseInt(sPom.trim());}catch(Exception e){}
												  try{sPom=p.getProperty("4_StartFromTemperature");mTemp  =Integer.parseInt(sPom.trim());}catch(Exception e){}
												  try{sPom=p.getProperty("4_StopWhenTemperature");mTempSTP=Integer.parseInt(sPom.trim());}catch(Exception e){}
												  try{sPom=p.getProperty("7_Measure_Time");        mTime   =Integer.parseInt(sPom.trim());}catch(Exception e){}											  
												  final JFrame jd = new InfoMeasureDialog(false,mfileName,mName,mItems,mTemp,mTempSTP,mTime);              	  
												  jd.setLocationRelativeTo(DataExchangeTest.frame);
												  jd.setVisible(true);
												  try{InfoMeasureDialog.buttonPanel.setVisible(false);}catch (Exception e){}
											     }
											 });
										  int delay=188; 
											// Each step uses its own single-thread executor that
											// is shut down at once; the already scheduled task
											// still runs after shutdown.
											ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
									        Runnable task = new Runnable() {
									     	public void run() {	
									     		// create new infomeasured and than state 11 
									     		try{InfoMeasureDialog.buttonPanel.setVisible(false);}catch (Exception e){}
									     		// Status 100 opens the dialog without starting a
									     		// run.
									     		if (mStatus!=100) {
									     		      InfoMeasureDialog.actionOnStart();											     		
									     		}
												// active turns true only here, so frames that arrive
												// during the 188 ms window still find the dialog
												// inactive.
												InfoMeasureDialog.active = true;
												ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
	    										Runnable task = new Runnable() {
	    									      public void run() {
									     		  sendFromPC("11");
									     		  ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
									   	        	      Runnable task = new Runnable() {
									   	        	        public void run() {
									   	        	          actionOnStatus(mStatus, cntSamples);
									   	        	        }
									   	        	      }; 
									   	        	      // The device gets 5000 ms to answer "11" before
									   	        	      // actionOnStatus reports the status.
									   	        	      sES.schedule(task, 5000, TimeUnit.MILLISECONDS);
									   	        	      sES.shutdown();	   	        	      
									     		  }
									     		};   
										        sES.schedule(task, delay, TimeUnit.MILLISECONDS);
										        sES.shutdown();
									     	}
									        }; 
									        sES.schedule(task, delay, TimeUnit.MILLISECONDS);
									        sES.shutdown();
									     	
									}
								  } catch (Exception e){}
								}
				    		  });
				    	   } else {
				    		   // The dialog is already open: a wait alert is shown and the same
				    		   // "11" then actionOnStatus chain runs without reopening it.
				    		   InfoMeasureDialog.alertText=DataExchangeTest.frame.r.getString("StatusWait");
				    		   InfoMeasureDialog.showAlert();
				    		   try{InfoMeasureDialog.buttonPanel.setVisible(false);}catch (Exception e){}
				    		   ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
					           Runnable task = new Runnable() {
					        	
					        	public void run() {
						    		  sendFromPC("11");
						    		  ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
					    	        	  Runnable task = new Runnable() {
					    	        	    public void run() {
					    	        	       actionOnStatus(mStatus, cntSamples);
					    	        	     }
					    	        	  }; 
					    	        	  sES.schedule(task, 5000, TimeUnit.MILLISECONDS);
					    	        	  sES.shutdown();	
						    		  }
						    		};   
							        sES.schedule(task, 188, TimeUnit.MILLISECONDS);
							        sES.shutdown();
				    	   }
		    	   }
		    	   
		    	   // Any code-1 frame updates the heating flag from dta[3], whatever dta[1] holds.
		    	   if (dta[3]==1) {
		    		   InfoMeasureDialog.heaton = true;
		    	   } else {
		    		   InfoMeasureDialog.heaton = false;
		    	   }  
		    	   break;//Status
		       case 2:  //teplota
		    	   if (InfoMeasureDialog.active) sendTempToIMD();
		   		   break;

		       // Codes 3 and 4 start an idle dialog or refresh a running one, and show the
		       // Status255 alert whenever the dialog is active.
		       case 3:  //Start
		       case 4:  //Start
		    	   if (InfoMeasureDialog.active) InfoMeasureDialog.ctx.toFront();
		    	   if (!InfoMeasureDialog.started&&!InfoMeasureDialog.stopped&&InfoMeasureDialog.active) InfoMeasureDialog.actionOnStart();
		    	   if (InfoMeasureDialog.started&&!InfoMeasureDialog.stopped&&InfoMeasureDialog.active) {
		    		   sendTempToIMD();
		    		   InfoMeasureDialog.jlCTime.setText(sTime);
		    	   }
		    	   if (InfoMeasureDialog.active) {
		    		   InfoMeasureDialog.alertText = DataExchangeTest.frame.r.getString("Status255");
		    		   InfoMeasureDialog.showAlert();
		    	   }
		    	   break;
		       // Only an idle dialog, neither started nor stopped, is started, with an alert
		       // first.
		       case 5:
		    	     if (InfoMeasureDialog.active) InfoMeasureDialog.ctx.toFront();
			    	   if (!InfoMeasureDialog.started&&!InfoMeasureDialog.stopped&&InfoMeasureDialog.active) {
				    		   InfoMeasureDialog.alertText = DataExchangeTest.frame.r.getString("Status255");
				    		   InfoMeasureDialog.showAlert();
				    		   InfoMeasureDialog.actionOnStart();
			    	   } 
			    	   
		    	   break;
		       // Refreshes temperature and time only during a running measurement.
		       case 6:  //regime len teplota
		    	   if (InfoMeasureDialog.started&&!InfoMeasureDialog.stopped&&InfoMeasureDialog.active){
		    		   sendTempToIMD();
		    		   InfoMeasureDialog.jlCTime.setText(sTime);
		    	   }
		   		   break;
		        // Has no break, so after counting, code 13 also runs the code-7 handling.
		        case 13: //  zapise hodnoty - prejde do 7
		        	cntSamplesFrom13++;
		        case 7:  //regime + zapise hodnoty
		        	// Values are saved only while a run is started and not stopped; without an
		        	// active dialog they are saved with no screen update.
		        	if (InfoMeasureDialog.started&&!InfoMeasureDialog.stopped) {
		        		if (InfoMeasureDialog.active) {
		        			saveMeasurement();
		        			InfoMeasureDialog.ctx.toFront();
		        			sendTempToIMD(); // teplota
		        			InfoMeasureDialog.panelResult.repaint();
		        			// Once the number of distinct channels reaches mItems, e.g. the eighth
		        			// channel when mItems is 8, the run stops and "9" is sent to the
		        			// device.
		        			if (DataExchangeTest.aListMeasurements.size()>=InfoMeasureDialog.mItems) {
		        				InfoMeasureDialog.actionOnStop();
		        				InfoMeasureDialog.alertText = DataExchangeTest.frame.r.getString("Status9");
			    		        InfoMeasureDialog.showAlert();    		        
			    		        DataExchangeTest.twsCOM.sendFromPC("9");
		        			}    		
		        		} else {saveMeasurement();}
		        	}
		    	   break;
		       case 8:
		    	   if (InfoMeasureDialog.active) InfoMeasureDialog.actionOnHeat(dta[1]);
		    	   break;
		       // The alert key is built from the code, e.g. "Status10" for code 10.
		       case 9:// Koniec
		       case 10:
		       case 11:
		       case 16:
		    	   if (InfoMeasureDialog.active) InfoMeasureDialog.ctx.toFront();
		    	   if (InfoMeasureDialog.started&&!InfoMeasureDialog.stopped&&InfoMeasureDialog.active) {
		    		   sendTempToIMD(); // teplota
		    		   InfoMeasureDialog.panelResult.repaint();
		    	   		   InfoMeasureDialog.actionOnStop();
		    	   		   InfoMeasureDialog.alertText=DataExchangeTest.frame.r.getString("Status"+ dta[0]);
		    	   		   InfoMeasureDialog.showAlert();		    	   			
		    	   }
		    	   break;	   			    				    	    
		       // Closes the dialog and restores the main frame if the dialog is active. The record
		       // file is deleted in either case.
		       case 12:
		    	   if ( InfoMeasureDialog.active) {
		    		   DataExchangeTest.frame.setEnabled(true);
		   		        InfoMeasureDialog.ctx.setVisible(false);
		   		        InfoMeasureDialog.ctx.dispose();
		   		        DataExchangeTest.frame.setState(JFrame.NORMAL);
		   		        InfoMeasureDialog.active = false;
		    	   }
		    	   InfoMeasureDialog.deleteRecFile(DataExchangeTest.lastFileRecName);    		   
		    	   break;
		    	   
		       // A channel test is reported only while no measurement dialog is open.
		       case 14:   
		    	   if (!InfoMeasureDialog.active) {
		    	       testCanal();
		    	   }
		    	   break;
		       // Codes 1 to 3 in dta[1] add a specific message, other positive values get only the
		       // generic text, and 0 or less is logged as OK.
		       case 15:{		      // Thermocouple         		      
			      String txt="";			        
				   switch (dta[1]){
		      
		       case 1:
		    	     txt=DataExchangeTest.frame.r.getString("Thermocouple.errorNo1");
		             break;
		       case 2:
		    	     txt=DataExchangeTest.frame.r.getString("Thermocouple.errorNo2");
		             break;
		       case 3:
		    	     txt=DataExchangeTest.frame.r.getString("Thermocouple.errorNo3");
		             break;
		    	  }
		    	      if (dta[1]>0) {
		    	    	  txt=DataExchangeTest.frame.r.getString("Thermocouple.error")+ " " + dta[1]+" "+txt;
		    	    	  if (InfoMeasureDialog.active) {
		    	    		  InfoMeasureDialog.ctx.toFront();    	    		  
		    	    		  InfoMeasureDialog.alertText = txt;
		    	    		  InfoMeasureDialog.showAlert();
				    		 
		    	    		  // An open dialog is always alerted, but a run is stopped only if it
		    	    		  // has started.
		    	    		  if (InfoMeasureDialog.started) {
		    	    			  InfoMeasureDialog.actionOnStop();
		    	    		  }
		    	    	  }
		    	       } else {
		    	    	   sendToJtextArea("thermpoare OK " + dta[0] + ","+dta[1]);
		    	       }
		    	      
		    	      break;}
		       default: 
	         }
	      }
     } catch (IOException e) {
         // closePort finishes on its own thread, so the reconnect waits 3000 ms after the user's
         // answer.
         closePort(); // musi sa zatvorit port
        reConnectToPort();
        
     }
  }
  }//SerialReader


    
    
/**
 * Only a Yes answer reconnects; the measurement arrays are reset first when a dialog is open.
 * connectToCOM runs on a timer thread and builds a new instance if closePort has already cleared
 * twsCOM.
 */
private void reConnectToPort() {
	int res=Tools.ShowYesNoDialog(null,"InfoMeasurementDialog.Title", "JOptionPane.Disconnected", "");
    
    if (res==JOptionPane.YES_OPTION) {
  	  if (InfoMeasureDialog.active) {
          DataExchangeTest.resetMeasureArrays();
  		  InfoMeasureDialog.panelResult.repaint();	
  	  }
  	 
      ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
      Runnable task = new Runnable() {
    	public void run() {
    		connectToCOM(); //druhy pokus
    	}
      }; 
      sES.schedule(task, 3000, TimeUnit.MILLISECONDS); 
      sES.shutdown();
    }
	
	
}




  /**
   * Polls DataExchangeTest.pSend with no pause while outS is non-null, and sends and clears each
   * non-empty value.
   */
  class SerialWriter implements Runnable {

    public void run() {
      while (outS != null) {
        try {
          if (!DataExchangeTest.pSend.equals("")) {
            sendFromPC(DataExchangeTest.pSend);
            DataExchangeTest.pSend = "";
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }

  }

 /**
  * Does nothing without an open output stream, and only prints write errors. The text is encoded
  * with the platform default charset.
  */
 public void sendFromPC(String msg) {
    try {
      if (outS != null) {
        // Each message ends with LF and then CR.
        outS.write(msg.getBytes());
        outS.write('\n');
        outS.write('\r');
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false for an empty port name or when connect throws. It returns true after an owned or
   * non-serial port, because those paths do not throw. askDevice is scheduled only after connect
   * returns.
   */
  public static boolean connectToCOM() {
    boolean ret = false;
   

    if (!DataExchangeTest.pCOM.equalsIgnoreCase("")) {
      DataExchangeTest.frame.linetosend.setText("");
      DataExchangeTest.frame.linetosend.setText(DataExchangeTest.pCOM + " " + DataExchangeTest.frame.r.getString("connectingToPort"));               //'...connecting to port  ...'
      
      try {
        ret = true;
        // An existing instance is reused, so connect runs again on the same object.
        if (DataExchangeTest.twsCOM==null) {
           DataExchangeTest.twsCOM = new TwoWaySerialComm();
          }
        DataExchangeTest.twsCOM.connect(DataExchangeTest.pCOM);
        askDevice();
      } catch (Exception e) {
        ret = false;
        connectedtoPort = false;
        DataExchangeTest.frame.linetosend.setText(DataExchangeTest.pCOM+" "+DataExchangeTest.frame.r.getString("portBusy")); //  port busy
      }
    } else {
      connectedtoPort = false;
      DataExchangeTest.frame.linetosend.setText(DataExchangeTest.frame.r.getString("noCOMSelected")); //   "no port selected"
    }

    return ret;
  }

  /**
   * The displayed name drops '/' and '.', e.g. "/dev/ttyUSB0" becomes "devttyUSB0". The actual
   * closing runs on a new thread, so the method returns before the port is closed.
   */
  public void closePort() {
    if (serialPort != null) {
    	String sN=serialPort.getName();
    	sN=sN.replaceAll("/", "");
    	sN=sN.replace(".", "");
      DataExchangeTest.frame.linetosend.setText(sN+" "+DataExchangeTest.frame.r.getString("closingPort"));  //closing port ...
    }
    
    Thread close = new Thread() {
      public void run() {
        // Loops until serialPort is null. The streams are closed first, and an IOException from
        // them is ignored before the port itself is closed.
        while (serialPort!=null) {
          try {
            if (outS != null) {
              outS.close();
              serialPort.getOutputStream().close();
              outS = null;
            }
            
            if (inS != null) {
                inS.close();
                serialPort.getInputStream().close();
                inS=null;
              }
          } catch (IOException e) {
          	
          }

          if (serialPort != null) {
            serialPort.close();
            serialPort=null;
            DataExchangeTest.frame.linetosend.setText(DataExchangeTest.pCOM+" "+DataExchangeTest.frame.r.getString("portClosed")); // "port closed"
            
            connectedtoPort = false;
            // Clearing the shared instance makes the next connectToCOM create a fresh object.
            DataExchangeTest.twsCOM = null;
        	
            
          }

          
        
        }
       
        
      }
    };

    close.start();
  }

  /**
   * With heating off the colour is always blue. Up to 50 it is green; 51 to 100 gives (255,
   * 255-temp, 0), e.g. 80 gives (255,175,0); 101 to 255 gives (255, x, x), e.g. 200 gives
   * (255,55,55); above 255 it is dark red.
   */
  public static Color tempColor(int temp,boolean _heaton) {
	if (_heaton) {
    		int x=255-temp;
    		if (temp <= 50) {
    			return new Color(0, 255, 0);
    		} else if ((temp > 50) && (temp <= 100)) {
    			return new Color(255, x, 0);
    		} else if (temp > 255) {
    			return new Color(179, 0, 0);
    		} else {
    			return new Color(255, x, x);
    		}
	} else
	   return Color.BLUE;
  }
  /**
   * Channels 1 to 32 cycle through five colours by (item-1) mod 5, e.g. 13 gives magenta and 31
   * gives green; any other value gets light blue.
   */
  public static Color sampleColor(int _item) {
	 switch (_item){
	 case 1: case 6: case 11:case 16:case 21:case 26:case 31:
		             return new Color(0, 255, 0);
	 case 2: case 7: case 12:case 17:case 22:case 27:case 32:
    		         return new Color(255,255, 0);
	 case 3: case 8: case 13:case 18:case 23:case 28:
		             return new Color(255,0, 255);
	 case 4: case 9: case 14:case 19:case 24:case 29:
		             return new Color(0,255, 255);
	 case 5: case 10: case 15:case 20:case 25:case 30:
		             return new Color(255,128, 0);
	
	 }
	 
	 return new Color(0, 192, 255);
	}
  
  

  
  
/**
 * A status with no "Status" resource key shows no alert because the lookup failure is caught.
 * Statuses 100 and 255 keep a started run going, and any other status stops it. The dialog buttons
 * are shown again and the code-13 counter is reset.
 */
private void actionOnStatus(int _status, int _cnt) {
	 
	  
	  String txt= "";
	  
	  try{txt=  DataExchangeTest.frame.r.getString("Status"+_status);
	  }catch (Exception e){txt="";}
	  	
	   if (!txt.equals("")) {
		   InfoMeasureDialog.alertText=txt;	    		   
		   InfoMeasureDialog.showAlert();
	   }
	   switch (_status){
	   case 100: break;
	   case 255: break;
	   default: 
		   if (InfoMeasureDialog.started) InfoMeasureDialog.actionOnStop();
	          break;
	   }
	   
       try{InfoMeasureDialog.buttonPanel.setVisible(true);}catch (Exception e){}
       cntSamplesFrom13=0;
       if (cntSamplesFrom13<_cnt) {cntSamplesFrom13=0;};
}

/**
 * Resets the code-13 counter and sends "1" after 188 ms through whichever instance twsCOM holds
 * when the task runs.
 */
private static void askDevice() {
	ScheduledExecutorService sES = Executors.newSingleThreadScheduledExecutor();
    Runnable task = new Runnable() {
  	public void run() {
  		cntSamplesFrom13 = 0;
      	 DataExchangeTest.twsCOM.sendFromPC("1");
        	}
    }; 
    sES.schedule(task, 188, TimeUnit.MILLISECONDS); 
    sES.shutdown();
}





 
 
  
}
