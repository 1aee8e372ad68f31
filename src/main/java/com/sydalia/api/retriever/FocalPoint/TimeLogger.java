/*
 * Appends elapsed-time lines to a per-product performance file under the logs directory, using
 * static state shared by all callers. Initialize opens the file once in append mode. Start records
 * the current time on a stack and returns its index. End computes the seconds since that start and
 * writes the line either to a given buffer or to the file. Each public static method is
 * synchronized and ignores failures; before initialize, start returns -1, which makes end do
 * nothing.
 */
package com.sydalia.api.retriever.FocalPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A general purpose class to write timing information as to retriever
 * functionality to the log file
 */
public class TimeLogger {

   // The log file writer is attached to logs/api.<product>.retriever.performance.out
   private static FileWriter        m_logFileWriter    = null;

   // A stack of the start times for subsequent timing entries
   private static ArrayList<Long>     m_timeStack        = null;

   // The index of the current entry on the start times stack
   private static int               m_index            = 0;

   private static String m_productId                   = null;
   private static boolean m_initialized = false;

   private static final String      TIME_LOGGER_FILE_NAME_ENDING   = ".retriever.performance.out";
   private static final String      LOG_DIR              = "logs";


   /**
    * Resets the stack so that later starts reuse indexes from 0; indexes handed out earlier no
    * longer refer to their own start times.
    */
   public static synchronized void clear() {
     if (m_initialized) {
        m_timeStack.clear();
        m_index = 0;
     }
   }

   @Override
   protected void finalize() {
      try {
         if (m_logFileWriter != null) {
            m_logFileWriter.close();
         }
         m_timeStack.clear();
         m_initialized = false;
      } catch (Exception e) {
      }
      m_logFileWriter = null;
      m_timeStack = null;
      m_productId = null;
      m_initialized = false;
   }

   public static synchronized boolean initialize(String productId) {
      if (!m_initialized) {
         try {
            m_productId = productId;
            m_timeStack = new ArrayList<>();
            initLogFileWriter();
            m_initialized = true;
         } catch (Exception e) {
            m_logFileWriter = null;
            m_timeStack = null;
            m_productId = null;
            m_initialized = false;
         }
      }
      return m_initialized;
   }



   private static void initLogFileWriter() throws Exception{
      // Uses characters 2 and 3 of the product id, e.g. id ABCDEF gives
      // logs/api.CD.retriever.performance.out, relative to the working directory.
      String perfLogFileName = LOG_DIR + File.separator +"api."+m_productId.substring(2,4) +TIME_LOGGER_FILE_NAME_ENDING;

      m_logFileWriter = new FileWriter(perfLogFileName, true);
   }



   public synchronized static void writeString(String str) {
     try {
       if (m_initialized) {
        try {
          m_logFileWriter.write(str+"\n");
          m_logFileWriter.flush();
        } catch (Exception e) {
        }
      }
     } catch (Exception e) {
     }
   }

   public synchronized static int start() {
      int index = -1;
      try {
        if (m_initialized) {
            m_timeStack.add(m_index,new Long(Calendar.getInstance().getTime().getTime()));
            index = m_index++;
         }
      } catch (Exception e) {
      }
      return index;
   }



   public synchronized static void end(int index, String logString, StringBuffer buff) {
      try {
         if (index>=0) {
            // Example: a start at 1000 ms and an end at 3500 ms give 2.5 seconds.
            float delta =(float)(Calendar.getInstance().getTime().getTime() - m_timeStack.get(index).longValue())/1000;
            String str = logString + Float.toString(delta) + " seconds\n";
            if (buff != null) {
               buff.append(str);
            } else {
               m_logFileWriter.write(str);
               m_logFileWriter.flush();
            }
         }
      } catch (Exception e) {

      }
   }



}
