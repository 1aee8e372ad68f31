/*
 * Static helpers for the collectors that compare activity records, log through two preconfigured
 * loggers that record the real caller, and take color strings apart with regular expressions. They
 * also hash strings, encode hashes as Base64, format numbers without locale effects and write byte
 * arrays to channels in chunks. The class keeps no mutable state apart from the shared format and
 * loggers, and it cannot be instantiated. Color parsers either throw PssInternalException when
 * nothing matches, or return null, "" or false, depending on the method.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.insight.shared.Base64;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CollectorUtils {
	public static final Comparator TOPN_GRADE_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			// A non-record first argument sorts before everything, even when the second is also
			// not a record.
			if (!(o1 instanceof AbstractSmartlinkCollector.ActivityRecord)) return -1;
			if (!(o2 instanceof AbstractSmartlinkCollector.ActivityRecord)) return 1;
			double grade1 = ((AbstractSmartlinkCollector.ActivityRecord)o1).getTopnGrade();
			double grade2 = ((AbstractSmartlinkCollector.ActivityRecord)o2).getTopnGrade();
			// Ascending by grade, so 2.5 against 4.0 gives -1; this is the opposite of Action's
			// descending order.
			return grade1 < grade2? -1: grade1 > grade2? 1: 0;
		}
	};
	
	public static final Comparator ACTIVITY_RECORD_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			if (!(o1 instanceof AbstractSmartlinkCollector.ActivityRecord)) return -1;
			if (!(o2 instanceof AbstractSmartlinkCollector.ActivityRecord)) return 1;
			// Both arguments are records here, so the record's own compareTo decides.
			return ((AbstractSmartlinkCollector.ActivityRecord)o1).compareTo(o2);
		}
	};
	
	/**
	 * Returns the text between the first ':' and the first '|', so "S-12:abc|x" gives "abc"; null
	 * when the color is null, empty, or lacks either character, and substring throws
	 * StringIndexOutOfBoundsException when the first '|' comes before the first ':'.
	 */
	public static String getHashFromWCRootColor(String color) {
		if(color == null || color.length() <= 0) return null;
		int startIdx = color.indexOf(':');
		int endIdx = color.indexOf('|');
		if(endIdx == -1 || startIdx == -1) return null;
		return color.substring(startIdx + 1, endIdx);
	}
	
	public static final SmartlinkLoggerInterface CONSUMER_LOGGER = new SmartlinkLoggerInterface() {
		private final com.sydalia.shared.util.logger.Logger logger =
				LogService.loadLogger(
						"com.sydalia.smartlink.collector",	//RepID,
						null,								//MessageMapName,
						"IN",								//UnitAcronym,
						"INBA",								//UnitApp,
						null,								//UnitAppInst,
						null,								//UnitAppCompID,
						false,								//SameAsUnitAppInst
						"insight.consumer"					//LoggerGroup
						);
				

		public boolean isDebugLevelFine() {return logger.isLoggerLevelEnabled(Level.FINE);}
		public boolean isDebugLevelFiner() {return logger.isLoggerLevelEnabled(Level.FINER);}
		// Plain-text overloads pass "-1" as the message id with the text as message; id-based
		// overloads pass null text and the id, and alternateText is never forwarded.
		public void logFine(String msg) {log(Level.FINE, "-1", msg, null, null);}
		public void logFineMsg(String msg, String[] params) {log(Level.FINE, "-1", msg, params, null);}
		public void logFine(String msg, Object data) {log(Level.FINE, "-1", msg, new Object[] {data}, null);}
		public void logConfig(String msg) {log(Level.CONFIG, "-1", msg, null, null);}
		public void logInfo(String msgId, String alternateText, String[] params) 
                        {log(Level.INFO, msgId, null, params, null);}
		public void logFiner(String msg) {log(Level.FINER, "-1", msg, null, null);}
		
		// Unlike the other warning overloads, this one sends msg as message text under id "-1".
		public void logWarning(String msg, String alternateText) 
					{log(Level.WARNING, "-1", msg, null, null);}
		
		public void logWarning(String msgId, String alternateText, Object[] params) 
					{log(Level.WARNING, msgId, null, params, null);}
		
		public void logWarning(String msgId, String alternateText, Object[] params, Throwable aThrowable) 
					{log(Level.WARNING, msgId, null, params, aThrowable);}
		
		public void logWarning(String msgId, String alternateText, String[] params) 
					{log(Level.WARNING, msgId, null, params, null);}
		
		public void logWarning(String msgId, String alternateText, String[] params, Throwable aThrowable) 
					{log(Level.WARNING, msgId, null, params, aThrowable);}
		
		public void logSevere(String msgId, String alternateText, String[] params) 
					{log(Level.SEVERE, msgId, null, params, null);}
		
		public void logSevere(String msgId, String alternateText, String[] params, Throwable aThrowable) 
					{log(Level.SEVERE, msgId, null, params, aThrowable);}
		
		private void log(Level aLevel, String aMsgId, String aMessage, Object[] aParamArray, Throwable aThrowable) {
			// The level check comes first so that no stack trace is built for a disabled level.
			if (!logger.isLoggerLevelEnabled(aLevel)) return;
			// Frame 2 skips this method and the public wrapper, so the logged class and method are
			// those that called the wrapper; this holds only while each wrapper calls log
			// directly.
			StackTraceElement e = new Throwable().fillInStackTrace().getStackTrace()[2];
			logger.log(aLevel, e.getClassName(), e.getMethodName(), aMsgId, aMessage, aParamArray, null, aThrowable, null);
		}
	};
	
	/**
	 * Same behavior as CONSUMER_LOGGER; only the arguments given to the logger loader differ.
	 */
	public static final SmartlinkLoggerInterface COLLECTOR_LOGGER = new SmartlinkLoggerInterface() {
		private final com.sydalia.shared.util.logger.Logger logger = 
			LogService.loadLogger(
					"smartlink.collector",	//RepID,
					null,					//MessageMapName,
					"IS",					//UnitAcronym,
					"IS",					//UnitApp,
					null,					//UnitAppInst,
					null,					//UnitAppCompID,
					false,					//SameAsUnitAppInst
					null					//LoggerGroup
					); 

		public boolean isDebugLevelFine() {return logger.isLoggerLevelEnabled(Level.FINE);}
		public boolean isDebugLevelFiner() {return logger.isLoggerLevelEnabled(Level.FINER);}
		public void logFine(String msg) {log(Level.FINE, "-1", msg, null, null);}
		public void logFineMsg(String msg, String[] params) {log(Level.FINE, "-1", msg, params, null);}
		public void logFine(String msg, Object data) {log(Level.FINE, "-1", msg, new Object[] {data}, null);}
		public void logConfig(String msg) {log(Level.CONFIG, "-1", msg, null, null);}
		public void logInfo(String msgId, String alternateText, String[] params) 
                        {log(Level.INFO, msgId, null, params, null);}
		public void logFiner(String msg) {log(Level.FINER, "-1", msg, null, null);}

		public void logWarning(String msg, String alternateText) 
					{log(Level.WARNING, "-1", msg, null, null);}
		
		public void logWarning(String msgId, String alternateText, Object[] params)
					{log(Level.WARNING, msgId, null, params, null);}
		
		public void logWarning(String msgId, String alternateText, Object[] params, Throwable aThrowable)
					{log(Level.WARNING, msgId, null, params, aThrowable);}
		
		public void logWarning(String msgId, String alternateText, String[] params) 
					{log(Level.WARNING, msgId, null, params, null);}
		
		public void logWarning(String msgId, String alternateText, String[] params, Throwable aThrowable) 
					{log(Level.WARNING, msgId, null, params, aThrowable);}
		
		public void logSevere(String msgId, String alternateText, String[] params) 
					{log(Level.SEVERE, msgId, null, params, null);}
		
		public void logSevere(String msgId, String alternateText, String[] params, Throwable aThrowable) 
					{log(Level.SEVERE, msgId, null, params, aThrowable);}
		
		private void log(Level aLevel, String aMsgId, String aMessage, Object[] aParamArray, Throwable aThrowable) {
			if (!logger.isLoggerLevelEnabled(aLevel)) return;
			// As in the consumer logger, frame 2 is the caller of the public wrapper.
			StackTraceElement e = new Throwable().fillInStackTrace().getStackTrace()[2];
			logger.log(aLevel, e.getClassName(), e.getMethodName(), aMsgId, aMessage, aParamArray, null, aThrowable, null);
		}
		
	};
	
	/**
	 * Matches the first "D", or "S-" followed by everything up to the next '-' or '~', so
	 * "S-12:C-3" yields "S-12:C".
	 */
	private static final Pattern ROOT_COLOR_PATTERN = Pattern.compile("(D|S-[^-~]*)");
	/**
	 * Group 2 is the text after "D" or after "S-digits:", up to the next '-', '~' or '|', so
	 * "S-12:abc|x" gives "abc".
	 */
	private static final Pattern EXTRACT_ROOT_COLOR_URL_PATTERN = Pattern.compile("(D|S-\\d*:)([^-~|]*)");
	/**
	 * A '#' followed by characters up to the next '-', '~', ',' or ':', or the end, so
	 * "S-1:u#42-x" matches "#42".
	 */
	private static final Pattern SEQUENCE_PATTERN = Pattern.compile("#[^-~,:]*(?=-|~|,|\\s|$|:)");
	/**
	 * A '|'-bounded span containing no '-', such as "|id1|" in "a|id1|b".
	 */
	private static final Pattern COLOR_IDENTIFIERS_PATTERN = Pattern.compile("(\\|[^-]*\\|)");
	/**
	 * Keeps at most three fraction digits and drops trailing zeros: 2.5 gives "2.5", 3.0 gives "3"
	 * and 1.23456 gives "1.235".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.###");
	
	static {
		// Always use '.' as the decimal separator, regardless of the default locale
		DecimalFormatSymbols symbols = DECIMAL_FORMAT.getDecimalFormatSymbols();
		// getDecimalFormatSymbols returns a copy, so the change only takes effect once it is set
		// back on the format.
		symbols.setDecimalSeparator('.');
		DECIMAL_FORMAT.setDecimalFormatSymbols(symbols);
	}

	private CollectorUtils() {
		// Throwing stops instantiation even through reflection.
		throw new AssertionError();
	}

	public static String toString(double aValue)
	{
		return DECIMAL_FORMAT.format(aValue);
	}
	
	public static String extractRootColor(String aColor)
		throws PssInternalException
	{
		// A null color throws NullPointerException from matcher rather than PssInternalException.
		Matcher matcher = ROOT_COLOR_PATTERN.matcher(aColor);		
		if (matcher.find())
		{
			return matcher.group();
		}
		throw new PssInternalException("Color has bad format: " + aColor);
	}
	
	public static String extractRootColorUrl(String aFullColor)
		throws PssInternalException
	{
		Matcher matcher = EXTRACT_ROOT_COLOR_URL_PATTERN.matcher(aFullColor);		
		if (matcher.find())
		{
			return matcher.group(2);
		}
		throw new PssInternalException("Color has bad format: " + aFullColor);
	}
	
	public static boolean rootIsWc(String aColor)
	{
		String rootColor;
		try
		{
			rootColor = extractRootColor(aColor);
		}
		catch (PssInternalException e)
		{
			return false;
		}
		// A root such as "S-12:C" counts as WC; an unparseable color gives false instead of an
		// exception.
		return rootColor.endsWith(":C");
	}
	
	public static String getSequenceFromColor(String aColor)
		throws PssInternalException
	{
		String result = "";
		Matcher matcher = SEQUENCE_PATTERN.matcher(aColor);
		if (matcher.find())
		{
			// Drops the leading '#', so "#42" becomes "42"; only the first sequence is returned,
			// and "" when there is none.
			result = matcher.group().substring(1);
		}
		return result;
	}
	
	public static String removeSequenceFromColor(String aColor)
		throws PssInternalException
	{
		Matcher matcher = SEQUENCE_PATTERN.matcher(aColor);
		// Removes every sequence, so "S-1:u#42-x#7" becomes "S-1:u-x".
		return matcher.replaceAll("");
	}
	
	public static String removeIdentifiersFromColor(String aColor)
	{
		Matcher matcher = COLOR_IDENTIFIERS_PATTERN.matcher(aColor);
		// Empties each identifier span and keeps its bars, so "a|id1|b" becomes "a||b".
		return matcher.replaceAll("||");
	}
	
	public static boolean isRoot(String aColor)
	{
		// Only the exact strings "S" or "D" are roots; null gives false.
		return (aColor != null && (aColor.equals("S") || aColor.equals("D"))) ;
	}

	public static boolean isTacDebugEnabled(int anInstanceId, String aTechId)
	{
		// The path is relative to the working directory and is checked on every call, so creating
		// or deleting the flag file switches debugging without a restart; instance 3 with tech "J"
		// checks "products/insight/tacdebug/3_J_tac_debug_on".
		return new File("products/insight/tacdebug/" +
			anInstanceId + "_" + aTechId + "_" + "tac_debug_on").exists();
	}
	
	public static String convertToBase64(String aString)
	{
		// Hashes the string first, so equal strings always give the same encoded text.
		return Base64.encodeLong(hash(aString)); 
	}	
	
	public static String convertToBase64(long aHashValue)
	{
		return Base64.encodeLong(aHashValue); 
	}
	
	public static long convertToLong(String aBase64String)
	{
		return Base64.decodeLong(aBase64String); 
	}
	
	public static long hash(String aString)
	{
		return ConsistentHashValue.getHashValue(aString); 
	}
	
	// Returns the color depth: the number of '-' and '~' separators in the color.
	public static Integer getColorDepth(String aColor) {
		int colorDepth = 0;
		int i = aColor.indexOf("-");
		// With neither separator present the depth is 0; with only '~' present, i is -1 and the
		// '-' loop is skipped.
		if (i==-1 && aColor.indexOf("~")==-1) {
			return Integer.valueOf(0);
		}
		else {
			while(i>-1) {
				// Counts each '-' by searching again just past the last one found.
				colorDepth++;
				i++;
				i = aColor.indexOf("-",i);
			}
		}
		// The '~' separators are counted after the '-' ones, so "S-1-2~3" gives 3.
		i = aColor.indexOf("~");
		if (i==-1) {
			return Integer.valueOf(colorDepth);
		}
		else {
			while(i>-1) {
				colorDepth++;
				i++;
				i = aColor.indexOf("~",i);
			}
		}
		return Integer.valueOf(colorDepth);
	}
	
	/**
     * Writes to the given 'aChannel' according to the given 'aChunkSize'.
     * It is implemented using a ByteBuffer with a maximum size of 'aChunkSize'. This buffer is supplied in order to prevent the creation of a
     * new ByteBuffer for every write call.
     *
     * @param aByteArray content to write
     * @param aChannel the channel to write to
     * @param aBuffer this buffer is used to extract the chunks. To prevent creating a buffer for every call to this method
     * a single buffer instance will be supplied. 'aBuffer.capacity' should be equal to or greater than 'aChunkSize'
     * @param aChunkSize the max number of bytes to send to the channel
     * @throws IOException if an I/O error occurs
     */
	public static void writeInChunks(byte[] aByteArray, WritableByteChannel aChannel, ByteBuffer aBuffer, int aChunkSize) throws IOException
    {
        // Each step sends at most aChunkSize bytes: 10 bytes with a chunk size of 4 go out as 4, 4
        // and 2, and an empty array writes nothing.
        for (int i = 0; i < aByteArray.length; i += aChunkSize)
        {
            // Resetting position and limit discards whatever remained from the previous chunk.
            aBuffer.clear();
            // flip sets the limit to the bytes just put and the position to 0, so write sends
            // exactly this chunk.
            aBuffer.put(aByteArray, i, Math.min(aByteArray.length - i, aChunkSize)).flip();
            aChannel.write(aBuffer);
        }
    }
}
