package com.sydalia.shared.util.time;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * <pre>
 * This class provides the ability to translate between different formats for dates.
 * For example : From milliseconds to date format, or from date format to milliseconds.
 * Currently 3 date formats are supported :
 *  *  * yyyy-MM-dd HH:mm:ss.SSS 
 *  *  * yyyy-MM-dd HH:mm:ss 
 *  *  * yyyy-MM-dd HH:mm
 * Milliseconds is the default format. 
 * </pre>
 */
public class TimeTranslationTool {
	/** Simple date format * */
	public static final int SIMPLE = 1;

	/** Length of the date format : yyyy-MM-dd HH:mm * */
	public static final int NO_SECONDS = 16;

	/** Length of the date format : yyyy-MM-dd HH:mm:ss * */
	public static final int NO_MILLIS = 19;

	private static SimpleDateFormat simple_date_format;

	/**
	 * Gets a string date in the format specified, and returns the milliseconds representation.
	 * <pre>
	 * @param string_format date in format yyyy-MM-dd HH:mm:ss.SSS.
	 * @return : long - milliseconds representation or -1 if an exception occurred.
	 * </pre>
	 */
	public static long convert_Time_String_To_Long(String string_format) {
		return convert_Time_String_To_Long(string_format, SIMPLE); // SIMPLE
		// by
		// default
	}

	/**
	 * Gets a string date in the format specified, and returns the milliseconds representation.
	 * <pre>
	 * @param string_format date in format yyyy-MM-dd HH:mm:ss.SSS.
	 *  @param format SIMPLE is currently the default format.
	 * @return : long - milliseconds representation or -1 if an exception occurred.
	 * </pre>
	 */
	public static long convert_Time_String_To_Long(String string_format, int format) {
		long long_date_format = 0;
		SimpleDateFormat simple_date_format = null;
		switch (format) {
		case SIMPLE:
			// A new formatter is made per call, so no SimpleDateFormat instance is shared between
			// callers. Parsing uses the JVM default time zone.
			simple_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			break;
		default:
			System.out.println("Error : Unknown date format.");
		}

		try {
			// Shorter forms are padded to the full 23-character pattern. A 16-character value gets
			// ":00.000" and a 19-character value gets ".000". Other lengths go to the parser
			// unchanged.
			switch (string_format.length()) {
			case NO_SECONDS:
				string_format += ":00.000";
				break;
			case NO_MILLIS:
				string_format += ".000";
				break;
			}

			long_date_format = simple_date_format.parse(string_format).getTime();
		}
		catch (ParseException pe) {
			System.out.println("You have entered an invalid date format. \n"
					+ " - Check that the format you have entered matches :\n" + "   * yyyy-MM-dd HH:mm:ss.SSS, or\n"
					+ "   * yyyy-MM-dd HH:mm:ss, or\n" + "   * yyyy-MM-dd HH:mm \n");
			// -1 is the failure marker, which main checks for.
			return -1;
		}
		return long_date_format;
	}

	/**
	 * Gets a long date in milliseconds, and returns the string representation.
	 * <pre>
	 * @param long_format date in milliseconds format.
	 * @return : String - string representation of the date, or "Exception" if parsing failed.
	 * </pre>
	 */
	public static String convert_Time_Long_To_String(String long_format) {

		long parsed_long = 0;
		try {
			// The value must be a plain decimal count of milliseconds since the epoch.
			parsed_long = Long.parseLong(long_format);
		}
		catch (NumberFormatException nfe) {
			System.out.println("You have entered an invalid milliseconds representation,\n"
					+ "failed to parse the given number.");
			// main detects this failure by comparing the result with the text "Exception".
			return "Exception";
		}

		Timestamp time = new Timestamp(parsed_long);
		// Timestamp.toString renders the instant in the JVM default time zone.
		return time.toString();
	}

	/**
	 * The main method receives the following arguments : <pre>
	 * @params -l < milliseconds > : To convert the long date in milliseconds to a simple format. 
	 *         -d < date > :		 To convert the date in simple format to a long date.
	 *         -h :			 Explanation of the command.
	 * @param String
	 *            [] args
	 * @return : none
	 * </pre>
	 */
	public static void main(String args[]) {
		// No arguments, or -h as the first argument, prints the usage text.
		if (args.length != 0 && !args[0].equals("-h")) {
			if (args.length == 2 || args.length == 3) {
				String type = args[0];
				String param = args[1];

				if (type.equals("-l")) {
					// type is long to date format
					String time = TimeTranslationTool.convert_Time_Long_To_String(param);
					if (time.equals("Exception")) return;
					System.out.println(time);
				}
				else if (type.equals("-d")) {
					// The shell usually splits a date and its time into two arguments at the
					// space, so the third one is rejoined with a single space.
					if (args.length == 3) param += " " + args[2];
					long time = TimeTranslationTool.convert_Time_String_To_Long(param);
					if (time == -1) return;
					System.out.println(time);
				}
				else {
					System.out.println("Unrecognized command type.");
				}
			}
			else {
				System.out.println("Invalid number of parameters.");
			}
		}
		else {
			System.out.println("\n" + "./products/i3fp/bin/psin_time_converter.[sh|bat] \n"
					+ "  -h : usage explanation. \n"
					+ "  -l < milliseconds > : Converts the milliseconds to a readable date format. \n"
					+ "  -d < date > : converts a date in the format yyyy-MM-dd HH:mm:ss.SSS \n"
					+ "                to milliseconds. \n");
		}
	}
}
