/*
 * Holds the program's shared state in static fields, which the setup dialogs read and write, and
 * starts the application. main runs on the Swing event thread: it creates the recording and CSV
 * folders, shows the main frame, then schedules TwoWaySerialComm.connectToCOM on a separate thread
 * half a second later. setPropIni records one setting in the frame's property set and rewrites the
 * ini file. frame must be set before any dialog is built, because every dialog reads its texts
 * from frame.r.
 */
package lorvovel;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataExchangeTest {

    public final static boolean appTestVer = false;
    public static String pCOM = "";
    public static String iLanguage = "1";
    public static String TempToStartC = "100";
    public static String TempToStopC = "200";
    public static String CannalsInHeater = "32";
    public static String TemperatureCorrection = "0";
    public static String iLEDBrightnessLevel = "1";
    public static String pSend = "";
    public static DataExchangeFrame frame;
    public static String RecordingPath = "\\AiLogic\\Rec";
    public static String ExporCSVPath = "\\AiLogic\\Csv";
    public static String iniFileNAME = "MRecorder.ini";
    public static String lastFileRecName = "";
    public static ArrayList<MeasureObjectsData> aListMeasurements = new ArrayList<MeasureObjectsData>();
    public static TwoWaySerialComm twsCOM;

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // mkdirs also creates a missing parent folder.
                    new File(RecordingPath).mkdirs();
                } catch (Exception ex) {
                }
                try {
                    new File(ExporCSVPath).mkdirs();
                } catch (Exception ex) {
                }

                frame = new DataExchangeFrame();
                // With DO_NOTHING_ON_CLOSE, the close button does not end the program by itself.
                frame.setDefaultCloseOperation(DataExchangeFrame.DO_NOTHING_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);

                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                Runnable task = new Runnable() {

                    public void run() {
                        TwoWaySerialComm.connectToCOM();
                    }
                };
                scheduler.schedule(task, 500, TimeUnit.MILLISECONDS);
                // shutdown refuses new tasks, but under the default executor policy the already
                // scheduled connect still runs, and the thread ends after it.
                scheduler.shutdown();

            }
        });
    }

    //reset measures table
    public static void resetMeasureArrays() {
        aListMeasurements.removeAll(aListMeasurements);
    }

    public static void setPropIni(String key, String val) {
        try {
            // The "File" key also updates lastFileRecName, so the last recording name is kept in
            // memory as well as in the file.
            if (key.equals("File")) {
                lastFileRecName = val;
            }
            frame.p.setProperty(key, val);
            File f = new File(iniFileNAME);
            // Each call stores every property, not just this key, and any failure is only printed.
            try (OutputStream out = new FileOutputStream(f)) {
                frame.p.store(out, frame.r.getString("INIinfotext"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
