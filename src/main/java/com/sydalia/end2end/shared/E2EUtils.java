package com.sydalia.end2end.shared;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.StringUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;

public abstract class E2EUtils {
	
	public static String getPackageName(Class<?> c) {
		String sFullyQualifiedClassName = c.getName();
		int lastDot = sFullyQualifiedClassName.lastIndexOf('.');
		if (lastDot == -1) {
			return "";
		}

		return sFullyQualifiedClassName.substring(0, lastDot);
	}
	
	/**
	* Remove the last token separated by sep from the given string 
	*/
	public static String removeLastToken(String str, char sep) {
		if (str.charAt(str.length() - 1) == sep) {
			str = str.substring(0, str.lastIndexOf(sep));
		}
		str = str.substring(0, str.lastIndexOf(sep));
		return str;
	}

	/**
	 * Get the last part of a string separated by sep
	 */
	public static String getLastToken(String str, char sep) {
		if (str.charAt(str.length() - 1) == sep) {
			str = str.substring(0, str.lastIndexOf(sep));
		}
		str = str.substring(str.lastIndexOf(sep) + 1);
		return str;

	}
	
	/**
	 * Trims a string removing occurrences of character c from 
	 * beginning and end
	 */
	public static String trim(String str, char c) {
		
		char[] val = str.toCharArray();
		int origLen = str.length();
		int len = origLen;
		int st = 0;
		int off = 0;
		while ((st < len) && (val[off + st] == c)) {
			st++;
		}
		while ((st < len) && (val[off + len - 1] == c)) {
			len--;
		}

		return ((st <= 0) && (len >= origLen)) ? str : str.substring(st, len);
		
	}
	
	public static boolean equals(char[] arr, int beginIndex, String str) {
		for (int i = 0; (i < str.length()) && (i + beginIndex < arr.length); i++) {
			if (arr[i + beginIndex] != str.charAt(i)) {
				return false;
			}
		}
		
		return true;
		
	}
	
	public static int indexOf(char[] arr, int beginIndex, String str) {
		for (int i = beginIndex; i < arr.length; i++) {
			if (equals(arr, i, str)) {
				return i;
			}
		}
		
		return -1;
		
	}
	
	public static void safeSleepMinute(int min, AppLogger logger) {
		try {
			Thread.sleep(min * 60 * 1000);
		} catch (Exception ex) {
			if (logger != null) {
				logger.severe(ex);
			}
		}
	}
	
	public static void safeSleep(int ms, AppLogger logger) {
		try {
			Thread.sleep(ms);
		} catch (Exception ex) {
			if (logger != null) {
				logger.severe(ex);
			}
		}
	}
	
	/**
	 *	Given an array of Strings all will be put together in a String one after the other, separated by spaces 
	 *	@param strArray -- an array of String
	 *	@return - one String containing all Strings one after the other, null if the array is null or empty
	 */
	public static String stringArrayToString(String[] strArray) {
		if ((strArray == null) || (strArray.length == 0)) {
			return null;
		}
		
		String str = "";
		for (String string : strArray) {
			str += string+" ";
		}
		
		return str.trim();
	}
	
	
	
	/**
	 * Run native script, for now just forwards the call
	 * 
	 * @param cmdArray
	 * @param inputLines
	 * @param outputBuffer
	 * @param logger
	 * @return return value of the script
	 * @throws IOException
	 */
	public static int runCommandLine(String[] cmdArray, String inputLines, StringBuilder outputBuffer, AppLogger logger)
									throws IOException {
		int retval = -1;
    	try {
    		if ((logger != null)  && logger.isDebugLevelFine()) {
    			logger.fine("running command: '"+stringArrayToString(cmdArray)+"'");
    		}
    		retval = CmdRun.runCommandLine(cmdArray, inputLines, outputBuffer, true);
    		if ((logger != null)  && logger.isDebugLevelFine()) {
    			logger.fine("reply for '"+stringArrayToString(cmdArray)+""+outputBuffer.toString()+"'");
    		}
    	
    	} catch (IOException e) {
    		if (logger != null) {
    			logger.severe("", "error running command", stringArrayToString(cmdArray), e);
    		}
    		throw e;
    	}
    	
    	return retval;
    	
	}

	/**
	 * tokenize String to an array of String based on delimiter
	 * 
	 * @param str
	 * @param delim
	 * @return
	 */
	public static String[] tokenizeString(String str, String delim) {
	    StringTokenizer st = (delim != null) ? new StringTokenizer(str, delim) : new StringTokenizer(str);
	    String[] arr = new String[st.countTokens()];
	    int i = 0;
	    while (st.hasMoreElements()) {
	    	arr[i++] = st.nextToken();
	    }
	    
	    return arr;
	}
	
	
	/**
	 * Run native script, for now just forwards the call
	 * 
	 * @param cmd - the commandline
	 * @param outputBuffer
	 * @param logger
	 * @return return value of the script
	 * @throws IOException
	 */
	public static int runCommandLine(String cmd, StringBuilder outputBuffer, AppLogger logger) 
			throws IOException {
		
		StringTokenizer st = new StringTokenizer(cmd);
		String[] cmdarray = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			cmdarray[i] = st.nextToken();
			i++;
		}
		
		return runCommandLine(cmdarray, null, outputBuffer, logger);
		
	}

	
	/**
	 * Run native script, for now just forwards the call
	 * 
	 * @param cmd - the commandline
	 * @param logger
	 * @return output of the script
	 * @throws IOException
	 */
	public static String runCommandLine(String cmd, AppLogger logger) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		try {
			runCommandLine(cmd, sb, logger);
		} catch (IOException e) {
			sb.append("");
			throw e;
		}
		
		return sb.toString();
		
	}

	/**
	 * Run native script, for now just forwards the call
	 * 
	 * @param cmd - the commandline
	 * @return output of the script
	 * @throws IOException
	 */
	public static String runCommandLine(String cmd)
			throws IOException {
		
		StringBuilder sb = new StringBuilder();
		try {
			runCommandLine(cmd, sb, null);
		} catch (IOException e) {
			sb.append("");
			throw e;
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Run native script, for now just forwards the call
	 * 
	 * @param cmd - the commandline
	 * @return return value of the script
	 * @throws IOException
	 */
	public static int runCommandLineNoWait(String cmd)
			throws IOException {
		
		return runCommandLine(cmd, null, null);
		
	}
	
	public static String timeStr(String prefix, long time) { 
		Date d = new Date(time);
		DateFormat df = new SimpleDateFormat("");
		if ((prefix == null) || "".equals(prefix)) {
			prefix  = "";
		} else {
			prefix += ": ";
		}
		
    	return prefix + " " + time+ "(" + df.format(d) + ") ";

	}

	public static long getI3Time() {
		return I3Time.getTime();
	}
	
	public static String getFormattedTime(long time) {
		Date d = new Date(time);
		DateFormat df = new SimpleDateFormat("");
    	return df.format(d);
	}
	
	public static String getFormattedTimeWithTZ(long time) {
		Date d = new Date(time);
		DateFormat df = new SimpleDateFormat("");
    	return df.format(d);
	}
	
	public static String getFormattedDate(long time) {
		Date d = new Date(time);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	return df.format(d);
	}
	
	public static String getFormattedDateTime(long time) {
		Date d = new Date(time);
		DateFormat df = new SimpleDateFormat("");
    	return df.format(d);
	}
	

	public static int getGCD(int n, int m) {
		//since these should be natural numbers like we see when we 
		//learn the mechanism we should check m < n
		if (m < n) {
			int t = m;
			m = n;
			n = t;
		}
		
		int r = m%n;
		if (r == 0) {
			return n;
		} else {
			return getGCD(n, r);
		}
		
	}
	
	public static File createFileWithContent(String fileName, Long content) throws FileNotFoundException { 
		return createFileWithContent(fileName, String.valueOf(content));
	}
	
	public static File createFileWithContent(String fileName, String content) throws FileNotFoundException { 
		File f = null;
		PrintWriter pw = null;
		try {
			f = new File(fileName);
			pw = new PrintWriter(f);
			pw.println(content);
			pw.flush();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		
		return f;
	}

	public static String readFileLine(String fileName) throws IOException { 
		File f = new File(fileName);
		BufferedReader br =  new BufferedReader(new FileReader(f));
		String line = br.readLine();
		br.close();
		return line;
	}
	
	public static void printToFile(File file, Long content) throws FileNotFoundException { 
		PrintWriter pw = new PrintWriter(file);
		pw.println(content);
		pw.flush();
		pw.close();
	}
	
	public static boolean deleteFile(String fileName) { 
		File f = new File(fileName);
		return f.delete();
	}

	/**
	 * Creates a directory if it does not exist
	 * @param sPath can be any path that each non exist directory is part of its path will be created 
	 */
	public static void createDirIfNotExist(String sPath) {
		File f = new File(sPath);
		if (f.exists()) { return; }
		if (f.getParent() != null) {
			createDirIfNotExist(f.getParent());
		}
		f.mkdir();
	}

	/**
	 * Generates a String of the given objects separated with comma ', '
	 */
	public static String objectArrayToString(Object[] strings) {
		return objectArrayToString(strings, ", ");
	}

	/**
	 * Generates a String of the given objects separated with the given seperator 
	 */
	public static String objectArrayToString(Object[] strings, String seperator) {
		if (strings == null) { return "[]"; }
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < strings.length; i++) {
			if (i != 0) { sb.append(seperator); }
			sb.append(strings[i]);
		}
		sb.append("]");
		return sb.toString();
	}

    /**
     * Read the file given by name to a String
     *
     * @param name - The name of the file we want to read.
     * @return The content of the file.
     */
	public static String readFileToString(String name) throws IOException {
		RandomAccessFile raf = null;
		String fileContent = null;
		try {
			raf = new RandomAccessFile(name, "r");
			byte[] data = new byte[(int) raf.length()];
			raf.readFully(data);
			fileContent = new String(data);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ioe) {
					System.err.println("Error closing file");
					ioe.printStackTrace(System.err);
				}
			}
		}
		return fileContent;
	}
	
	
	public static String changeFileExtention(String origFile, String newExt) { 
		
		StringBuilder sb =  new StringBuilder();
		int idx = origFile.lastIndexOf('.');
		if (idx ==  -1) { idx = origFile.length(); }
		sb.append(origFile.substring(0, idx));
		sb.append('.');
		sb.append(newExt);
		
		return sb.toString();

	}
	
	
	public static long getSliceStartTime(long time, long slicePeriod) {
		return  (time/slicePeriod)*slicePeriod;
	}
	
	
	public static long getSliceEndTime(long time, long slicePeriod) {
		return  ((time/slicePeriod)+1)*slicePeriod;
	}
	
	public static Object[] exceptionToArr(Throwable e) {
		Object[] objArray = new Object[1];
		objArray[0] = e;
		return objArray;
	}
	
	public static Conf getConf(Conf c, String tag) {
		try { 
		return c.getConf(tag);
		} catch (Exception ex) {
			//no worries ignore but return null
		}
		return null;
	}
	
	public static boolean intStrToBool(String str) {
		return "1".equalsIgnoreCase(str);
	}


	/**
	 * 
	 * Saves a given data into the file
	 * 
	 * @param data - data to store.
	 * @param fileName - The save location of the file.
	 * @throws IOException
	 */
	public static void saveToFile(String data, String fileName) throws IOException {

		FileWriter fw = null;
		try{
			fw = new FileWriter(fileName);
			fw.write(data);
			fw.flush();
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}


	/**
	 * Is This String null or empty.
	 */
	public static boolean isStrEmptyOrNull(String str) {
		return (str == null || str.length() == 0);
	}

	/**
	 * replace value between two fixed strings in a given string
	 * 
	 * @param srcStr the source string
	 * @param strSt the string immediatly before the replace string value
	 * @param strEnd the string immediatly at the end of the replace string value
	 * @param value the new value to place between strSr strEnd to replace old one
	 */ 
	public static String replaceStringBetweenStrings(String srcStr, String strSt, String strEnd, String value) throws Exception {
		int		index1 = -1;
		int		index2 = -1;
		
		index1 = srcStr.indexOf(strSt);
		if (index1 == -1) {
			throw new Exception(strSt);
		}
		
		index1 += strSt.length();
		index2 = srcStr.indexOf(strEnd, index1);
		if (index2 == -1) {
			throw new Exception(strEnd);
		}
		
		if (srcStr.regionMatches(index1, value, 0, value.length())) {
			return srcStr;
		}
		
		String src1 = srcStr.substring( 0, index1);
		String src2 = srcStr.substring( index2);
		
		return src1 + value + src2;
	}
	
	
	/**
	* Replace all occurance of aOldPattern in aInut with aNewPattern
	* @param aInput - the input string 
	* @param aOldPattern - the old Pattern 
	* @param aNewPattern - the new Pattern 
	*/
	public static String strReplace(String aInput, String aOldPattern, String aNewPattern) {
		if (aOldPattern.equals("")) {
			throw new IllegalArgumentException("Old pattern must have content.");
		}
		

		final StringBuffer result = new StringBuffer();
		//startIdx and idxOld delimit various chunks of aInput; these 
		//chunks always end where aOldPattern begins
		int startIdx = 0;
		int idxOld = 0;
		while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
			//grab a part of aInput which does not include aOldPattern
			result.append( aInput.substring(startIdx, idxOld) );
			//add aNewPattern to take place of aOldPattern
			result.append( aNewPattern );
			
			//reset the startIdx to just after the current match, to see 
			//if there are any further matches
			startIdx = idxOld + aOldPattern.length();
		}
		//the final chunk will go to the end of aInput
		result.append( aInput.substring(startIdx) );
		
		return result.toString();
	  }

	
	/**
	 * Transers a String that may be an HTTP encoded string to str in UTF-8 
	 * @param value value to decode
	 * @return the string after unescpaing all HTTP URL escape sequences
	 */
	public static String unescapeString(String value) {
		return unescapeString(value, "UTF-8"); 
	}
	
	
	/**
	 * Decodes a String that may be an HTTP encoded string to str in given charsetName 
	 * @param value value to decode
	 * @param charsetName the charset encoding to use in order to encode the string
	 * @return the string after unescpaing all HTTP URL escape sequences
	 */
	public static String unescapeString(String value, String charsetName) {
		return (value == null) ? null : StringUtil.encodeWebEscape(value, charsetName).trim();
	}
	
	
	/**
	 * Transforms milliseconds to seconds
	 */	
	public static long millisToSeconds(long timeMillis) { 
		return (timeMillis == 0) ? 0 : timeMillis/1000;
	}
	
	
	/**
	 * 
	 * Check to see if the string array contains a certain string.
	 * 
	 * @param strarr - a string array.
	 * @param str - the string we wish to check to see if its in the string array.
	 * 
	 * @return true if str is in strarr, otherwise false.
	 */
	public static boolean stringArrayContains(String[] strarr, String str) {
	
		for (int i = 0; i <  strarr.length; i++) {
			if (strarr[i].trim().equals(str.trim())) {
				return (true);
			}
		}
		
		return (false);
	}
	
	/**
	 * 
	 * Remove end-lines ('\r' and '\n') from a given String.
	 * 
	 * @param str - the String to remove end-lines from.
	 * 
	 * @return str without end-lines.
	 */
	public static String  removeEndLine(String str) {
		str  =  str.replace(System.getProperty("line.separator"), "");
		return str.replace("\r", "");
	}
	

	/**
	 * appends to string builder currnet date preceeded by "Time:"
	 * 
	 * @param sb stringBuilder to append desciption
	 */
	public static void appendTimeString(StringBuilder sb) {
		sb.append("Time: ").append(
				E2EUtils.getFormattedDateTime(System.currentTimeMillis()))
				.append(E2EConstants.NEW_LINE_STR).append(E2EConstants.NEW_LINE_STR);
	}
	


	/**
	 * Adds a file separator at the end of path if needed.
	 * null -> null
	 * "" -> File.separator
	 */
	public static String AddFileSeperatorIfNeeded(String path) { 
		if (path == null) { return null; } 
		if (path.endsWith(File.separator)) {
			return path;
		} else { 
			return path + File.separator;
		}
	}
	
	
	/**
	 * Return the requested charset by the given charset name.
	 *              
	 * @param
	 * charsetName - the charset we wish to get
	 * defaultCharset - the default charset to return on exception or if charsetName is null
	 * logger - application layer logger
	 */
	public static Charset getCharsetByName(String charsetName, Charset defaultCharset, AppLogger logger) { 
		Charset charset = defaultCharset;
		if (charsetName != null) {
			try {
				charset = Charset.forName(charsetName);
			} catch (Exception ex ) {
				if (!Charset.isSupported(charsetName) && logger != null) {
					logger.fine("given charset '"+charsetName+"' is not supported by the JVM");
				}
				Map<String, Charset> availableCharsets = Charset.availableCharsets();
				if (availableCharsets != null) {
					String allCharsets =  "";
					for (String availableCharsetName : availableCharsets.keySet()) {
						allCharsets += availableCharsetName + ", ";
					}
					if (logger != null) { 
						logger.config("available JVM charsets: "+ allCharsets);
					}
				}
				if (logger != null) { logger.severe(ex); }
			}
		}
		return charset;
	}

	public static void copyFile(String sourceFileName, String destFileName) throws IOException {
	    File sourceFile = new File(sourceFileName);
	    File destFile = new File(destFileName);
	    
	    if(!destFile.exists()) {
	        destFile.createNewFile();
	    }

	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}

	public static boolean isPWOracle() throws Exception {
		String dbms  = QuickRegistry.getValue("registry/products/pw/focalpoint/database/dbms");
		return (dbms.equalsIgnoreCase("oracle"));
	}
	
	public static String sendToListener(String connectionAlias, String messageCode, String msg) throws Exception { 
		return (String) sendToListenerPriv(connectionAlias, messageCode, null, msg, false);
	}
	
	public static String sendToListener(String connectionAlias, String messageCode, Document xmlDoc) throws Exception { 
		return (String) sendToListenerPriv(connectionAlias, messageCode, xmlDoc, null, false);
	}
	
	public static Document sendToListenerX(String connectionAlias, String messageCode, Document xmlDoc) throws Exception { 
		return (Document) sendToListenerPriv(connectionAlias, messageCode, xmlDoc, null, true);
	}
	
	
	private static Object sendToListenerPriv(String connectionAlias, String messageCode, Document xmlDoc, String msg, boolean getXMLResponse) throws Exception { 
		ClientRequestor requestor = new ClientRequestor(messageCode, connectionAlias);
		ByteArrayInputStream input = null;
		if (msg != null) { 
			input = new ByteArrayInputStream(msg.getBytes());
		}
		ClientData requestData = new ClientData(xmlDoc, input);

		// send the request over to the listener.
    	ClientData responseData = requestor.sendAndReceive(requestData);
    	
    	if ((responseData.getXml() != null) && getXMLResponse) {
    		return responseData.getXml();
    	} else {
    		if (getXMLResponse) {
    			return (new XmlBuilder(responseData.getReturnedInputStream()).getDocument());
    		}
    		return getStringFromInputStream(responseData.getReturnedInputStream());
    	}
	}
	
	/**
	 * Returns the String Data from the input Stream
	 * @param inputStream
	 * @return the read data, or null if nothing was read
	 * @throws Exception
	 */
	public static String getStringFromInputStream(InputStream inputStream) throws Exception{

		byte[] byteArray = new byte[1000];
		int len = 0;
	    StringBuilder sblResponse = new StringBuilder();
	    while ((len = inputStream.read(byteArray)) > 0)  {
	    	sblResponse.append(new String(byteArray, 0, len));
	    }
	    if(sblResponse.length() > 0){
	    	return sblResponse.toString();
	    }
		return null;
	}
	
	public static NumberFormatException createNumberFormatExceptionForString(String s) { 
		return new NumberFormatException("For input string: \"" + s + "\"");
	}
	
	/**
	 * Emulate parseUnsignedLong
	 * 
	 * @param arr
	 * @param start
	 * @param len
	 * @return
	 * @throws NumberFormatException
	 */
	public static long parseUnsignedLong(char[] arr, int start, int len) throws NumberFormatException {
		String s = new String(arr, start, len);
		BigInteger bi = new BigInteger(s);
		return bi.longValue();
	}

	/**
	 * Emulate Long.parseLong
	 * 
	 * @param arr
	 * @param start
	 * @param len
	 * @return
	 * @throws NumberFormatException
	 */
	
	public static long parseLong(char[] arr, int start, int len) throws NumberFormatException {
		return parseLong(arr, start, len, 10);
	}

	/**
	 * emulate (actually steal) code from Long.parseLong 
	 * 
	 * @param arr
	 * @param start
	 * @param len
	 * @param radix
	 * @return
	 * @throws NumberFormatException
	 */
	public static long parseLong(char[] arr, int start, int len, int radix) throws NumberFormatException {
		if (arr == null) {
	        throw new NumberFormatException("null");
	    }
	
	    if (radix < Character.MIN_RADIX) {
	        throw new NumberFormatException("radix " + radix +
	                " less than Character.MIN_RADIX");
	    }
	    
	    if (radix > Character.MAX_RADIX) {
	        throw new NumberFormatException("radix " + radix +
	                " greater than Character.MAX_RADIX");
	    }

	    long result = 0;
	    boolean negative = false;
	    int i = start, max = start + len;
	    long limit;
	    long multmin;
	    int digit;

	    if (len > 0) {
	        if (arr[start] == '-') {
	            negative = true;
	            limit = Long.MIN_VALUE;
	            i++;
	        } else {
	            limit = -Long.MAX_VALUE;
	        }
	        multmin = limit / radix;
	        if (i < max) {
	            digit = Character.digit(arr[i++],radix);
	            if (digit < 0) {
	                throw new NumberFormatException(new String(arr, start, len));
	            } else {
	                result = -digit;
	            }
	        }
	        while (i < max) {
	            // Accumulating negatively avoids surprises near MAX_VALUE
	            digit = Character.digit(arr[i++],radix);
	            if (digit < 0) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            if (result < multmin) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            result *= radix;
	            if (result < limit + digit) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            result -= digit;
	        }
	    } else {
	        throw createNumberFormatExceptionForString(new String(arr, start, len));
	    }
	    if (negative) {
	        if (i > start + 1) {
	            return result;
	        } else { 
	            throw createNumberFormatExceptionForString(new String(arr, start, len));
	        }
	    } else {
	        return -result;
	    }
	}
	
	
	/**
	 * Emulate Integer.parseInt
	 * 
	 * @param arr
	 * @param start
	 * @param len
	 * @return
	 * @throws NumberFormatException
	 */
	public static int parseInt(char[] arr, int start, int len) throws NumberFormatException {
		return parseInt(arr, start, len, 10);
	}

	/**
	 * emulate (actually steal) code from Integer.parseInt 
	 * 
	 * @param arr
	 * @param start
	 * @param len
	 * @param radix
	 * @return
	 * @throws NumberFormatException
	 */
	public static int parseInt(char[] arr, int start, int len, int radix) throws NumberFormatException {
		if (arr == null) {
	        throw new NumberFormatException("null");
	    }
	
	    if (radix < Character.MIN_RADIX) {
	        throw new NumberFormatException("radix " + radix +
	                " less than Character.MIN_RADIX");
	    }
	    
	    if (radix > Character.MAX_RADIX) {
	        throw new NumberFormatException("radix " + radix +
	                " greater than Character.MAX_RADIX");
	    }

	    int result = 0;
	    boolean negative = false;
	    int i = start, max = start + len;
	    int limit;
	    int multmin;
	    int digit;

	    if (len > 0) {
	        if (arr[start] == '-') {
	            negative = true;
	            limit = Integer.MIN_VALUE;
	            i++;
	        } else {
	            limit = -Integer.MAX_VALUE;
	        }
	        multmin = limit / radix;
	        if (i < max) {
	            digit = Character.digit(arr[i++],radix);
	            if (digit < 0) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            } else {
	                result = -digit;
	            }
	        }
	        while (i < max) {
	            // Accumulating negatively avoids surprises near MAX_VALUE
	            digit = Character.digit(arr[i++],radix);
	            if (digit < 0) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            if (result < multmin) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            result *= radix;
	            if (result < limit + digit) {
	                throw createNumberFormatExceptionForString(new String(arr, start, len));
	            }
	            result -= digit;
	        }
	    } else {
	        throw createNumberFormatExceptionForString(new String(arr, start, len));
	    }
	    if (negative) {
	        if (i > start + 1) {
	            return result;
	        } else { 
	            throw createNumberFormatExceptionForString(new String(arr, start, len));
	        }
	    } else {
	        return -result;
	    }
	}
	
	/**
	 * Returns the path to the script located in the web/scripts path according to the OS.
	 * @param name Script name
	 * @return Well formatted script name.
	 */
	public static String getLocalizedScriptName(String name){
		if(E2EConstants.IS_OS_WINDOWS){
			name = name.replaceAll("", "").replace('/', '\\');
		}else{
			name = name.replaceAll("", "").replace('\\', '/');
		}
		return name;
	}
	
	/**
	 * hash function that uses a random numbers array which is already sorted
	 * 
	 * @param txtptr string to hash
	 * @param txtlen length of string to has in bytes
	 * @return
	 */
	public static long PssHashval(String txtptr, int txtlen) { 
		// Random Nos Sorted
        char ransr[] = {};
		int hbyte1 = 1, hbyte2 = 2, hbyte3 = 3, hbyte4 = 4,
	      hbyte5 = 5, hbyte6 = 6, hbyte7 = 7, hbyte8 = 8;
		int jmax = txtlen - 1;
		for (int j = 0; j <= jmax; j++) { 
			char char1 = txtptr.charAt(j); 
			if (char1 != '\0') { 
				hbyte1 = ransr[hbyte1 ^ char1];
				hbyte2 = ransr[hbyte2 ^ char1];
				hbyte3 = ransr[hbyte3 ^ char1];
				hbyte4 = ransr[hbyte4 ^ char1];
				hbyte5 = ransr[hbyte5 ^ char1];
				hbyte6 = ransr[hbyte6 ^ char1];
				hbyte7 = ransr[hbyte7 ^ char1];
				hbyte8 = ransr[hbyte8 ^ char1];
			}
		}
		long l1 = (long) hbyte1 << 56 | (long) hbyte2 << 48 | (long) hbyte3 << 40 | (long) hbyte4 << 32;
		l1 &= 0x00000000FFFFFFFFL;
		long l = (long) hbyte1 << 56 | (long) hbyte2 << 48 | (long) hbyte3 << 40 | (long) hbyte4 << 32
				| (long) hbyte5 << 24 | (long) hbyte6 << 16 | (long) hbyte7 << 8 | hbyte8;
		return l;
	}
	
	
	static String l2bPad(long l) { 
		return (l <= 15) ? ("0" + Long.toHexString(l)) : Long.toHexString(l);
	}
	
	
	static String i2bPad(int l) { 
		return (l <= 15) ? ("0" + Long.toHexString(l)) : Long.toHexString(l);
	}
	
	static String l2b(long l) { 
		String r = null;
		long b1 = (l & 0xFF00000000000000L) >>> 56;
		long b2 = (l & 0x00FF000000000000L) >> 48;
		long b3 = (l & 0x0000FF0000000000L) >> 40;
		long b4 = (l & 0x000000FF00000000L) >> 32;
		long b5 = (l & 0x00000000FF000000L) >> 24;
		long b6 = (l & 0x0000000000FF0000L) >> 16;
		long b7 = (l & 0x000000000000FF00L) >> 8;
		long b8 = (l & 0x00000000000000FFL);
		r = (l2bPad(b1) + l2bPad(b2) + l2bPad(b3) + l2bPad(b4)+l2bPad(b5)+l2bPad(b6)+l2bPad(b7)+l2bPad(b8));
		return r.toUpperCase();
	}
	
	/**
	 * Converts an object to a byte array
	 * @param o the object to convert
	 * @return the byte array in which the object should now be represented as 
	 * @throws Exception
	 */
	public static byte[] objectToByteArray(Object o) throws Exception { 
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutput out = null;
    	try {
    	  out = new ObjectOutputStream(bos);   
    	  out.writeObject(o);
    	  return bos.toByteArray();
    	} finally {
    		out.close();
    		bos.close();
    	}
	}

	
	/**
	 * converts a byte array to an object when that objec was previously converted from an object to this byte array
	 * hint: for objects that take into account there serialization, notice that this will happen withhout  
	 * calling the constructor ! Kind of weird but ok ...
	 */
	public static Object byteArrayToObject(byte[] bytes) throws Exception {
	    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
	    ObjectInput in = null;
	    try {
	      in = new ObjectInputStream(bis);
	      return in.readObject();
	    } finally {
	      bis.close();
	      if (in != null) {
	        in.close();
	      }
	    }
	}
	
	
	/**
	 * Useful when you save the size of an objects buffer for recreation. this way you can save the Integer to a long/string 
	 * or what ever to str/long data fields 
	 */
	public static byte[] intToByteArray(int i) { 
		return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(i).array(); 
	}
	
	
	public static int byteArrayToInt(byte[] bytes) { 
		return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getInt();
	}
	
	
    public static String bigIntToString(long l) { 
        BigInteger bi = BigInteger.valueOf(l);
        if (l >= 0) { 
            return(bi.toString());
        } else {
            return bi.add(BigInteger.ONE.shiftLeft(64)).toString();
        }
    }

}
