package com.sydalia.autodiscovery.shared.util;

import com.javelin.util.logging.LogRecord;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.PssFormatter;
import com.sydalia.shared.util.logger.PssLogRecord;
import com.sydalia.shared.util.logger.TimeCycleLogRecord;
import com.sydalia.shared.util.streams.StringStream;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;

import org.jdom.Element;

public class ADTransportSessionFormatter extends PssFormatter {

	/**
	 * Method that formats the log record.
	 * 
	 * @param logRecord
	 *            logRecord.
	 * @returns String formatted log record.
	 */
	public String format(final LogRecord logRecord) {
		// The buffer starts with DELIMETER and one more is appended, so every record begins with
		// two delimiters.
		StringBuffer buf = new StringBuffer(DELIMETER);

		buf.append(DELIMETER);

		// Logging the time.
		buf.append("Time      : ");
		// sf and DELIMETER come from PssFormatter.
		buf.append(sf.format(new Date(logRecord.getMillis())));

		// Logging the method name.
		buf.append(DELIMETER);
		buf.append("Method    : ");
		buf.append(logRecord.getSourceMethodName());
		
		// Logging the message.
		buf.append(DELIMETER);
		buf.append(logRecord.getMessage());

		// On the second appearance of a time cycle message add the suffix.
		if ((logRecord instanceof TimeCycleLogRecord)
				&& (((TimeCycleLogRecord) logRecord).getCallTime() == 2)) {
			buf.append(DELIMETER);
			buf.append("This message has appeared for the second time in ");
			// getMsgCycle is in milliseconds; dividing by 3600000 gives whole hours, e.g. 7200000
			// gives 2, and anything under one hour shows as 0.
			buf.append(((TimeCycleLogRecord) logRecord).getMsgCycle() / 3600000);
			buf.append(" hours. Further occurrences will be ignored.");
		}

		// Logging more data.
		if (((PssLogRecord) logRecord).getMore() != null) {
			buf.append(DELIMETER);
			buf.append("More      : ");
			buf.append(((PssLogRecord) logRecord).getMore());
		}

		// Printing the stack trace in case of an exception.
		if ((logRecord.getThrown() != null)
				|| (logRecord.getThrownStackTrace() != null)) {
			logThrown(buf, logRecord);
		}

		// Logging the parameters.
		if (logRecord.getParameters() != null) {
			buf.append(DELIMETER);
			buf.append("Params    : ");
			for (int index = 0; index < logRecord.getParameters().length; index++) {
				buf.append(DELIMETER);
				// done so we can print a select result in XML tree format if it exists
				if (logRecord.getParameters()[index] instanceof Element) {
					Element element = (Element) logRecord.getParameters()[index];
					// JDOM elements are printed as an XML tree rather than with toString().
					buf.append(new XmlPrinter(element).toString());
				} else if (logRecord.getParameters()[index] instanceof Throwable) {
					log(buf, (Throwable) logRecord.getParameters()[index]);
				} else if (logRecord.getParameters()[index] instanceof InputStream) {
					try {
						// Reads the whole stream into the buffer, which uses up the stream; if
						// reading fails, a note is written instead and the record is still logged.
						new StringStream((InputStream) logRecord.getParameters()[index])
								.loadAllToStringBuffer(buf);
					} catch (Exception ex) {
						buf.append(logRecord.getParameters()[index] + " can not be printed due errors.");
					}
				} else {
					buf.append(logRecord.getParameters()[index]);
				}
			}
		}
		buf.append(DELIMETER);
		buf.append("========================================");
		return buf.toString();
	}

	/**
	 * Writes only the message of each wrapping exception and a full stack trace of the innermost
	 * cause. A cycle of causes would recurse with no end.
	 */
	public void log(StringBuffer buf, Throwable throwable) {

		// Checking if there is and inner exception - if so -
		// accessing it and continue:
		Throwable cause = getNextCause(throwable);
		if (cause != null) {
			exceptionLogMessage(throwable, buf);
			log(buf, cause);
		} else {
			exceptionLog(throwable, buf);
		}
	}

	/**
	 * Returns the next cause of a given throwable.
	 * 
	 * @param throwable
	 *            throwable.
	 * @return Throwable throwable's next cause.
	 */
	private Throwable getNextCause(final Throwable throwable) {
		// begin check old non compatible chained exceptions for InvocationTargetException
		if (throwable instanceof InvocationTargetException
				&& ((InvocationTargetException) throwable).getTargetException() != null) {
			// InvocationTargetException is checked first so its target is followed even where
			// getCause is not used.
			return (((InvocationTargetException) throwable).getTargetException());
		}
		// end check old non compatible chained exceptions for InvocationTargetException

		if (throwable instanceof SQLException) {
			// For SQLException the chain followed is getNextException, not getCause.
			return ((SQLException) throwable).getNextException();
		}
		if (throwable instanceof RemoteException) {
			return ((RemoteException) throwable).detail;
		}
		try {
			// getMethod throws rather than returning null when the method is missing; that lands
			// in the catch and also returns null.
			if (throwable.getClass().getMethod("getCause", (Class[]) null) == null) {
				return null;
			} else {
				// begin exception is chained by cause
				Throwable cause = ((Throwable) throwable.getClass().getMethod("getCause", (Class[]) null)
						.invoke(throwable, (Object[]) null));
				return cause;
				// end exception is chained by cause
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the string representation for the stack trace of this throwable to
	 * the given buffer.
	 * 
	 * @param throwable
	 *            Throwable.
	 */
	protected void exceptionLog(Throwable throwable, StringBuffer buf) {
		exceptionLogThrow(throwable, buf);
	}

	/**
	 * Logs the message of the given throwable to the given buffer.
	 * 
	 * @param throwable
	 *            Throwable.
	 * @param buf
	 *            StringBuffer
	 */
	protected void exceptionLogMessage(Throwable throwable, StringBuffer buf) {
		buf.append(DELIMETER);
		buf.append("Exception : ");
		buf.append(throwable.getMessage());
	}

	/**
	 * Prepares a string representation of the given throwable and all it's stack
	 * trace, that will be written later to the output media.
	 * 
	 * @param throwable
	 *            Throwable.
	 */
	protected void exceptionLogThrow(Throwable throwable, StringBuffer buf) {
		buf.append(DELIMETER);
		buf.append("Frame     : ");

		// Filling the stack trace into the writer, afterwards the we write the
		// stack trace string to the output buffer.
		StringWriter stringWriter = new StringWriter();

		// begin in case of PssInternalException, add the correct toString method
		if (throwable instanceof PssInternalException) {
			// PssInternalException has its own trace printer, so it is used in place of
			// printStackTrace.
			PssInternalException th = (PssInternalException) throwable;
			th.printMessageStackTrace(new PrintWriter(stringWriter));
		} else {
			// end in case of PssInternalException, add the correct toString method
			throwable.printStackTrace(new PrintWriter(stringWriter));
		}

		buf.append(stringWriter.toString());
	}
}
