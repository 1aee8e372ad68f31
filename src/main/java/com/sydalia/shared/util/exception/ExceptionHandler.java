package com.sydalia.shared.util.exception;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.ui.UiMessageXml;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.io.BufferedReader;
import java.io.StringReader;

import org.jdom.Element;

/**
 * Handles exceptions, with the possibility of converting them to special XML in order to reply to the client.
 * Offers in addition some static utilities to change exception information.
 */
public class ExceptionHandler {
	
	/** The tag used for the error information that is not shown to the user. */
	public static final String INTERNAL = "internal";
	
	/**
	 * Handles an error by transforming it to another object.
	 * @param e Failure exception.
	 * @return Computed failure response.
	 */
	public static Element logAndReturnXmlError(
			Throwable e, Logger logger) {
		// Delegates with WARNING as the log level, so callers that pass no level get warnings in
		// the log.
		return logAndReturnXmlError(e, logger, Level.WARNING);
	}
	
	/**
	 * Handles an error by transforming it to another object.
	 * @param e Failure exception.
	 * @return Computed failure response.
	 */
	public static Element logAndReturnXmlError(
			Throwable e, Logger logger, Level level) {
		// A generic error element is built at the end unless a PSS exception with an error number
		// other than -1 produced its own UI message.
		boolean addError = true;
		boolean doLog = true;
		// These are the log defaults for any throwable; a PSS exception replaces the resource and
		// its parameters only when it has explicit log data.
		String logResourceId = "1001500";
		Object[] logResourceParms = {e.getMessage()};
		Object[] logAddtionalParameters = null;
		Element error = null; // This is the result.
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			doLog = pe.logError();
			if (pe.logDataExists()) {
				logResourceId = pe.getLogResource();
				logResourceParms = pe.getLogResourceParms();
			}
			logAddtionalParameters = pe.getLogAdditionalParameters();
			// An error number of -1 means no specific user message exists, so the generic error
			// element is used instead.
			if (pe.getErrorNumber() != -1) {
				// Send the user more specific description.
				addError = false;
				try {
					error = UiMessageXml.toXml(pe.getUiMessage(), "error");
				} catch (Exception e2) {
					// If any problem dealing with the error message object, just default to generic pss exception.
					addError = true;
				}
			}
			// Runs before the generic error exists, so internal data is attached only to the UI
			// message XML; when error is still null it is skipped.
			addInternalErrorData(error, pe); //Add internal information like: STACK or other.
		}
		// Logging is skipped when the exception disables it or no logger is given; the XML reply
		// is built either way.
		if (doLog && logger != null) {
			logger.log(level, logResourceId, null, logResourceParms, logAddtionalParameters, e);
		}
		if (addError) {
			// Error number and description indicate unspecified error...
			error = makeError(-1, e.getMessage());
		}
		// Runs after the generic fallback, so the icon goes onto whichever error element is
		// returned.
		addNotifyIcon(error, e);
		return error;
	}

	/**
	 * Non-PSS throwables and PSS exceptions with a null icon get no icon element.
	 */
	private static void addNotifyIcon(Element error, Throwable e) {
		// Add icon for notification box.
		if (!(e instanceof PssInternalException)) {
			// Unexpected ...
			return;
		}
		PssInternalException pe = (PssInternalException) e;
		if (pe.getNotifyIcon() == null) {
			// Nothing attached.
			return;
		}
		Element icon = new Element("icon");
		icon.setText(pe.getNotifyIcon().toString());
		error.addContent(icon);
	}

	/**
	 * Adds the internal information of the exception to the given error XML.
	 * @param error Error XML to add information to.
	 * @param e Exception holding the internal information to add.
	 */
	private static void addInternalErrorData(Element error, PssInternalException e) {
		// Error is null whenever the UI message was not turned into XML, so there is nothing to
		// attach to.
		if (error == null) {
			return;
		}
		Element internal = null;
		try {
			internal = getInternalAllAsXml(e);
		} catch (Exception e2) {
			// A failure while building the internal XML is printed and swallowed, so the user
			// still gets the error reply without it.
			PssInternalException.printMessageStackTrace(e2);
			return;
		}
		if (internal == null) {
			return;
		}
		error.addContent(internal);
	}

	/**
	 * Converts all the internal information attached to the exception into an XML representation.
	 * @return Internal info as XML element, or NULL if not available.
	 */
	public static Element getInternalAllAsXml(PssInternalException e) throws PssInternalException {
		// An empty map yields null rather than an empty element, and callers skip adding it.
		if (e.getInternalAll().size() == 0) {
			return null;
		}
		Parameters parameters = new Parameters();
		for (String name : e.getInternalAll().keySet()) {
			Object value = e.getInternalAll().get(name);
			// Null values become the text "null", since each parameter is stored with toString().
			if (value == null) {
				value = "null";
			}
			parameters.setParameter(name, value.toString());
		}
		return ParametersXml.toXml(parameters, INTERNAL, XmlSyntax.PARAMETERS);
	}	
	
	private static Element makeError(int code, String msg) {
		Element error = new Element("error");
		// The code is always written, for example "-1" for an unspecified error; the description
		// is left out when the message is null.
		error.addContent(new Element("code").setText(new Integer(code).toString())); 
		if (msg != null) {
			error.addContent(new Element("description").setText(msg));
		}
		return error;
	}
	
	/**
	 * Gets the stack of messages and possibly exceptions.
	 * @param e Exception to convert to this string.
	 * @return The message stack of the given exception.
	 * @throws PssInternalException 
	 */
	public static String getMessageStack(Throwable e, boolean messagesOnly) throws PssInternalException {
		// PSS exceptions print their cause chain as "caused by" lines, while other throwables use
		// the standard stack trace format.
		DynamicBufferPrintStream print = new DynamicBufferPrintStream();
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			pe.printMessageStackTrace(print.getPrint());
		} else {
			e.printStackTrace(print.getPrint());
		}
		String result = print.getResultString();
		if (messagesOnly) {
			result = toMsgString(result);
		}
		return result;
	}

	/**
	 * Keeps lines that have no "at " among their first three characters as they are. Lines with
	 * "at " at index 0 to 2 keep only the text before it, and that text is dropped when it is
	 * blank. For example "\tat x.Y.z(Y.java:5)" becomes "\t", which is blank, so the stack frame
	 * line disappears.
	 */
	public static String toMsgString(String messageMixedText) {
		StringBuffer strTmp = new StringBuffer();
		String str = null;
		try {
			if (messageMixedText != null) {
				BufferedReader reader = new BufferedReader(new StringReader(messageMixedText));
				String line = null;
				while((line = reader.readLine()) != null) {				
					// Strip message (starts at 0 position, otherwise could be something else) 
					// identifier and end-of-line.
					int atPosition = line.indexOf("at ");
					// Limiting the match to index 2 keeps message lines that merely contain "at "
					// later in the text, such as "Failed at startup".
					if (atPosition >= 0 && atPosition <= 2) {
						str = line.substring(0, atPosition);
					} else {
						strTmp.append(line + "\n");
						continue;
					}
					if (!str.trim().equals("")) {
						strTmp.append(str + "\n");
					}
				}
			}
		} catch(Exception e) {
			// Read errors are printed and whatever was collected so far is returned, so the method
			// never throws.
			e.printStackTrace();
		}
		return strTmp.toString();
	}

}
