/*
 * Builds a java.util.logging handler for a web instance, which writes to a rotating file under the
 * installation root when the file opens and to the console otherwise. getLogPath finds the log
 * directory through an instance name read from a marker file. getI4WebHandler opens that path and
 * attaches I4WebFormatter.
 */
package com.sydalia.ifweb.Shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogUtils {
	/**
	 * Byte limit per log file; with the four rotating files opened by getI4WebHandler, up to about
	 * 40 MB of log is kept.
	 */
	public static final int FILE_SIZE = 10000000;
	public static final String TIME_FORMAT = "yy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * The instance name is the file name of the only empty regular file in the instance directory.
	 * Zero or several such files, or a directory that cannot be listed (listFiles returning null),
	 * make this throw.
	 */
	private static String readInstanceName(String i3Root, String instanceIdStr) throws Exception {
		File dir = new File(i3Root, BaseConstants.instanceDir(instanceIdStr));
		
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File pathname) {
				if(pathname.isDirectory()) {
					return false;
				}
				return pathname.length() == 0;
			}
		};
		File[] files = dir.listFiles(fileFilter);		
		if (files == null || files.length != 1) {
			throw new Exception("Instance name file was not found.");
		}
		return files[0].getName();		
	}

	public static String getLogPath(String i3root, String instanceIdStr, String logFileName) {
		String logPath;
		try {
			String instanceName = readInstanceName(i3root, instanceIdStr);
			logPath = "logs/web/" + instanceName + "/" + logFileName;
		}
		catch (Exception e) {
			// Without an instance name, the path falls back to the instance's lib directory, and
			// logFileName is not appended.
			logPath = BaseConstants.instanceLibDir(instanceIdStr);
		}
		return new File(i3root, logPath).getAbsolutePath();
	}

	private static String readFileLine(File f) throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(f));
		try
		{
			return br.readLine();
		}
		finally
		{
			br.close();
		}
	}

	/**
	 * When PidJNI gives no instance, the result is "NA_" plus a random number from 0 to 98, so two
	 * calls may differ.
	 */
	private static String getPid(String i3root, String instanceFolder) {
		PidJNI pidJni = PidJNI.getInstance(i3root, instanceFolder);
		if (pidJni != null)
		{
			return pidJni.getPid();
		}
	     return "NA_" + (new Random()).nextInt(99);
	}

	public static Handler getI4WebHandler(String i3root, String instanceFolder, String logFileName) {
		Handler handler;
		try {
			String path = getLogPath(i3root, instanceFolder, logFileName);
			// Append mode keeps earlier records in the existing file. On any failure, only SEVERE
			// records reach the console instead.
			handler = new FileHandler(path, FILE_SIZE, 4, true);
			handler.setLevel(Level.ALL);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new ConsoleHandler();
			handler.setLevel(Level.SEVERE);
		}
		handler.setFormatter(new I4WebFormatter(getPid(i3root, instanceFolder)));
		return handler;
	}
	
	/**
	 * Writes one line per record: time in TIME_FORMAT, (pid:P), (tid:T), the level name and
	 * SimpleClass:method, then ": " and the message, followed by any stack trace.
	 */
	private static class I4WebFormatter extends Formatter {
		Date dat = new Date();
		final FieldPosition fieldPosition = new FieldPosition(0);
		final SimpleDateFormat formatter;
		final String pid;
		Method getId;

		private static int nextId = 10;

		// fallback thread number when Thread.getId is unavailable
		private static ThreadLocal threadNum = new ThreadLocal() {
			// Each thread gets the next number from 10 upward on its first lookup. The lock on the
			// shared ThreadLocal stops two threads from getting the same number.
			synchronized protected Object initialValue() {
				return new Integer(nextId++);
			}
		};
		
		public I4WebFormatter(String pid) {
			this.pid = pid;
			formatter = new SimpleDateFormat(TIME_FORMAT);
	
			try {
				getId = Thread.class.getDeclaredMethod("getId", new Class[0]);
			} catch (Throwable e) {
				getId = null;
			}
			
		}
		
		/**
		 * Synchronized because dat, formatter and fieldPosition are shared, and SimpleDateFormat
		 * is not thread-safe.
		 */
		public synchronized String format(LogRecord record) {
			StringBuffer sb = new StringBuffer();
			dat.setTime(record.getMillis());
			StringBuffer text = new StringBuffer();
			formatter.format(dat, text, fieldPosition);
			sb.append(text);
			sb.append(" ").append("(pid:" + pid + ")");
			sb.append(" ").append("(tid:" + getThreadId() + ")");
			sb.append(" ").append(record.getLevel().getLocalizedName());
			sb.append(" ").append(getClassMethod(record.getSourceClassName(), record.getSourceMethodName()));

			sb.append(": ");

			// get the rest of the message:
			String message = formatMessage(record);
			sb.append(message).append("\n");
			
			//append the exception
			if (record.getThrown() != null) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					record.getThrown().printStackTrace(pw);
					pw.close();
					sb.append(sw.toString());
				} catch (Exception ex) {
				}
			}
			return sb.toString();
		}
		
		private String getThreadId() {
		   if (getId != null) {
		       try {
		    	    Thread thread = Thread.currentThread();
					return getId.invoke(thread, null).toString();
				} catch (Exception e) {
				}
		   }
		   return threadNum.get().toString();	
		}
		
		/**
		 * Keeps only the simple class name: "com.x.Foo" and "run" give "Foo:run", a null class
		 * gives ":run", and both null give an empty string.
		 */
		private String getClassMethod(String className, String methodName) {
			StringBuffer sb = new StringBuffer();
			if (className != null) {
				int k = className.lastIndexOf(".");
				if (k != -1)
				{
					className = className.substring(k + 1);
				}
				
				sb.append(className);
			}
			if (methodName != null) {
				sb.append(":").append(methodName);
			}
			return sb.toString();
		}
	}

}
