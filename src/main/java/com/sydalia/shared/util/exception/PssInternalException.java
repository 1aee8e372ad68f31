package com.sydalia.shared.util.exception;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestIcon;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * This is the general exception class Pss clients should use.
 * See {@link PssInternalRuntimeException} for the runtime version of it.
 * Holds the cause exception together with the message for the user.
 */
public class PssInternalException extends Exception {
	
	/**
	 * Key in the internal data map; it is set to "true" when the wrapped cause is a communication
	 * timeout.
	 */
	public static final String TIMEOUT_ERROR = "timeout_error";
	private Throwable m_cause = null;
	private UiMessage m_uiMessage;
	protected boolean m_doLog = true;
	private boolean m_logDataExists = false;
	private String m_logResource = "-1";
	private Object[] m_logResourceParms = null;
	private Object[] m_logAdditionalParameters = null;
	protected boolean m_uiMessageSetExplicit = false; // True if UI message was set explicitly.
	protected boolean m_closeGui = false;
	/**
	 * The default icon is WARNING, and a copy from a wrapped exception replaces it.
	 */
	private NotifyRequestIcon m_icon = NotifyRequestIcon.WARNING;
	/**
	 * The copy methods share this map with the wrapped exception rather than copying it, so later
	 * additions are visible through both.
	 */
	private HashMap<String, Object> m_internalData = new HashMap<String, Object>();
	
	/**
	 * Constructs a system exception that refers to some other exception.
	 * @param e Another PSS client exception.
	 * @param defaultUserMessage Default text for the user (static).
	 */
	public PssInternalException(Throwable e, String defaultUserMessage) {
		// The message may be null when wrapping another PSS exception; copyData then takes over
		// the wrapped UI message.
		super(defaultUserMessage);
		m_cause = e;
		m_uiMessage = new UiMessage(defaultUserMessage);
		// Must run last, because copying replaces the UI message and the log settings just set,
		// and also sets the cause.
		checkCopyData(e);
	}

	/**
	 * Same as {@link #PssInternalException(Throwable, String)}, with the message first.
	 * @param defaultUserMessage
	 * @param e
	 */
	public PssInternalException(String defaultUserMessage, Throwable e) {
		this(e, defaultUserMessage);
	}
	
	/**
	 * Makes an exception from the minimal PSS information it may have to contain.
	 * @param errorNumber User visible error code.
	 * @param defaultErrorMessage Error description.
	 */
	public PssInternalException(int errorNumber, String defaultErrorMessage) {
		super(defaultErrorMessage);
		m_cause = null;
		m_uiMessage = new UiMessage(errorNumber, defaultErrorMessage);
		m_uiMessageSetExplicit = true;
	}

	/**
	 * Unspecified error exception.
	 */
	public PssInternalException() {
		// The cast picks the (int, String) constructor over the (Throwable, String) one for the
		// null literal.
		this (-1, (String)null);
	}

	/**
	 * Unspecified error using user message.
	 */
	public PssInternalException(String defaultErrorMessage) {
		this (-1, defaultErrorMessage);
	}

	/**
	 * Error with code
	 * @param errNumber
	 */
	public PssInternalException(int errNumber) {
		this (errNumber, (String) null);
	}

	/**
	 * Error wrapping another exception, using its message.
	 * @param exception
	 */
	public PssInternalException(Throwable exception) {
		// Throws NullPointerException when the exception is null, because getMessage() is called
		// before delegation.
		this (exception, exception.getMessage());
	}
	
	/**
	 * Error wrapping another PSS exception, copying its data.
	 */
	public PssInternalException(PssInternalException e) { 
		// Passes a null default message, so the user-visible data comes from the wrapped exception
		// through copyData.
		this (e, null);
	}

	/**
	 * Makes an exception from the minimal PSS information it may have to contain.
	 * @param uiMessage Message that is displayed to the user.
	 */
	public PssInternalException(UiMessage uiMessage) {
		// Throws NullPointerException on a null message before the check runs, because
		// getDefaultText() is called first.
		super(uiMessage.getDefaultText());
		checkUiMessage(uiMessage);
		m_uiMessage = uiMessage;
		m_uiMessageSetExplicit = true;
	}

	private void checkUiMessage(UiMessage uiMessage) {
		if (uiMessage == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Sets whether this exception performs the LOG when it is printed.
	 * Default is: true.
	 */
	public void setPerformLog(boolean perform) {
		m_doLog  = perform;
	}
	
	/**
	 * Replaces the complete message that will be sent to the user.
	 * @param uiMessage Message text with parameters.
	 */
	public void setUiMessage(UiMessage uiMessage) {
		checkUiMessage(uiMessage);
		m_uiMessage = uiMessage;
		m_uiMessageSetExplicit = true;
	}

	/**
	 * Sets UI procedure parameter.
	 */
	public void setParameter(String name, String value) {
		m_uiMessage.setParameterSafe(name, value);
	}
	
	/**
	 * Sets UI procedure parameter.
	 */
	public void setParameter(String name, Code code) {
		m_uiMessage.setParameterSafe(name, code);
	}

	/**
	 * Sets UI procedure parameter.
	 */
	public void setParameter(String name, int value) {
		m_uiMessage.setParameterSafe(name, value);
	}

	/**
	 * Sets UI procedure parameter.
	 */
	public void setParameter(String name, long value) {
		m_uiMessage.setParameterSafe(name, value);
	}
	
	/**
	 * Set this value to true when the exception requires the client gui to be closed.
	 * @param close Set to true if and only if the GUI is to be closed.
	 */
	public void setCloseGui(boolean close) {
		m_closeGui = close;
	}

	/** @return Whether exception requires closing of the client GUI. */
	public boolean getCloseGui() {
		return m_closeGui;
	}

	public UiMessage getUiMessage() {
		return m_uiMessage;
	}
	
	private void checkCopyData(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			copyData(pe);
		} else if (e instanceof PssInternalRuntimeException) {
			PssInternalRuntimeException pe = (PssInternalRuntimeException) e;
			copyData(pe);
		} else if (CommunicationException.isTimeoutError(e)) {
			// Automatically fills the timeout error data:
			setIsTimeout();
		}
	}

	public void setIsTimeout() {
		setInternalData(TIMEOUT_ERROR, "true");
	}

	/**
	 * @param other Another exception whose data is to be copied.
	 */
	private void copyData(PssInternalRuntimeException other) {
		m_closeGui = other.getCloseGui();
		m_doLog = other.logError();
		m_logDataExists = other.logDataExists();
		m_logResource = other.getLogResource();
		m_logResourceParms = other.getLogResourceParms();
		m_logAdditionalParameters = other.getLogAdditionalParameters();
		// Shares the other exception's internal map and log parameter arrays rather than copying
		// them.
		m_internalData  = other.getInternalAll();
		m_icon = other.getNotifyIcon();
		try {
			// A deep clone keeps later parameter changes on this exception from altering the
			// wrapped one; if cloning fails, the message is shared instead.
			m_uiMessage = other.getUiMessage().deepClone();
		} catch (Exception exception) {
			// Falls back to sharing the original message.
			m_uiMessage = other.getUiMessage();
		}
		// The runtime exception's message is not guaranteed to be non-null here, so it is checked
		// after the copy.
		checkUiMessage(m_uiMessage);
	}

	/**
	 * Copies exception data to this exception.
	 * The UI message is deep-cloned where possible.
	 * @param other Other exception.
	 */
	private void copyData(PssInternalException other) {
		m_closeGui = other.getCloseGui();
		// Sets the cause to the wrapped exception, the same object the constructor already stored.
		m_cause = other;
		m_doLog = other.m_doLog;
		m_logDataExists = other.m_logDataExists;
		m_logResource = other.m_logResource;
		m_logResourceParms = other.m_logResourceParms;
		m_logAdditionalParameters = other.m_logAdditionalParameters;
		m_internalData  = other.m_internalData;
		m_icon = other.m_icon;
		// Without a message of its own, getMessage gives the copied UI text, as the wrapped one does.
		if (super.getMessage() == null)
			m_uiMessageSetExplicit = other.m_uiMessageSetExplicit;
		try {
			m_uiMessage = other.m_uiMessage.deepClone();
		} catch (Exception e) {
			m_uiMessage = other.m_uiMessage;
		}
	}

	/**
	 * Sets internal info back to client.
	 */
	public void setInternalData(String name, Object value) {
		m_internalData.put(name, value);
	}

	/**
	 * Gets internal info sent back to client.
	 */
	public Object getInternalData(String name) {
		return m_internalData.get(name);
	}
	
	/**
	 * Sets or replaces error number of this exception.
	 */
	public void setErrorNumber(int number) {
		m_uiMessage.setCode(number);
		m_uiMessageSetExplicit = true;
	}
	
	/**
	 * Sets the error number if it is not set yet. If it is already set, nothing is changed.
	 * 
	 * @return True if and only if the error number was actually set meaning the number had not been set before.
	 */
	public boolean setErrorNumberIfNotSet(int number) {
		boolean updated = m_uiMessage.setCodeIfNotSet(number);
		// Once the flag is set it stays set; a failed update never clears an earlier explicit
		// setting.
		m_uiMessageSetExplicit = m_uiMessageSetExplicit || updated;
		return updated;
	}
	
	public int getErrorNumber() {
		return m_uiMessage.getCode();
	}
		
	/**
	 * @return The cause, or null if unknown.
	 */
	public Throwable getCause() {
		return m_cause;
	}
	
	/**
	 * @return True if and only if the error must be logged to the system log file.
	 * Default is: TRUE.
	 */
	public boolean logError() {
		return m_doLog;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace()
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	/**
	 * Prints the stack of the cause first, followed by the stack of this exception.
	 * @see java.lang.Throwable#printStackTrace(PrintStream)
	 */
	public void printStackTrace(PrintStream stream) {
		// Locking the stream keeps the cause and this trace together when other threads print to
		// the same stream.
		synchronized (stream) {
			if (m_cause == null) {
				// With no cause, this header line is printed before this exception's own trace.
				stream.println("Begin of complicated error:");
			} else {
				m_cause.printStackTrace(stream);
			}
			super.printStackTrace(stream);
		}
	}
	
	public void printMessageStackTrace() {
		printMessageStackTrace(System.err);
	}

	public void printMessageStackTrace(PrintStream print) {
		printMessageStackTrace(print, true);
	}

	public void printMessageStackTrace(PrintStream print, boolean includingStack) {
		PrintWriter writer = new PrintWriter(print);
		printMessageStackTrace(writer, includingStack);
	}

	public void printMessageStackTrace(PrintWriter writer) {
		printMessageStackTrace(writer, true);
	}
	
	public void printMessageStackTrace(PrintWriter writer, boolean includingStack) {
		printMessageStackTrace(this, writer, includingStack);
	}

	public static void printMessageStackTrace(Throwable e,PrintWriter writer, boolean includingStack) {
		// Recurses down the cause chain printing one "caused by" line per level, then prints the
		// deepest throwable after "root cause: ". A chain that loops through more than one
		// exception is not detected.
		Throwable cause = getCausePssOrGeneral(e);
		synchronized (writer) {
			final String ROOT = "root cause: ";
			if (cause == null) {
				writer.print(ROOT);
				if (includingStack) {
					e.printStackTrace(writer);
				} else {
					writer.println(e.getMessage());
				}
				writer.flush();
				return;
			}
			writer.println("caused by: " + e.getMessage());
			printMessageStackTrace(cause, writer, includingStack);
			writer.flush();
		}
	}

	/**
	 * Gets the cause throwable, even if it is a PSS exception.
	 * If not found, returns null.
	 * @param e Throwable to start with.
	 * @return The cause or null if not found.
	 */
	private static Throwable getCausePssOrGeneral(Throwable e) {
		Throwable cause = null;
		if (e instanceof PssInternalException) {
			PssInternalException pss = (PssInternalException) e;
			cause = pss.m_cause;
		} else {
			cause = e.getCause();
		}
		// Prevent loop if the root exception points to itself.
		if (cause == e) {
			cause = null;
		}
		return cause;
	}

	/**
	 * The log resource and resource parameters are provided independent of
	 * the UI message, which may be seen by the user.
	 */
	public void setLogData(String logResourceNumber, Object[] resourceParms) {
		m_logDataExists = true;
		m_logResource = logResourceNumber;
		m_logResourceParms = resourceParms;
	}

	/**
	 * This is extra data that is appended to the stack trace.
	 */
	public void addLogAdditionalParameter(Object o) {
		// Grows the array by one element on each call, so adding n parameters costs O(n squared)
		// copying in total.
		if (m_logAdditionalParameters == null) {
			m_logAdditionalParameters = new Object[] {o};
		} else {
			Object [] temp = m_logAdditionalParameters;
			m_logAdditionalParameters = new Object[temp.length+1];
			for (int parameter=0;parameter<temp.length;parameter++) {
				m_logAdditionalParameters[parameter] = temp[parameter];
			}
			m_logAdditionalParameters[temp.length] = o;
		}
	}
	
	/**
	 * @return The array of additional parameters related to the LOG or NULL if none or no log entry.
	 */
	public Object[] getLogAdditionalParameters() {
		return m_logAdditionalParameters;
	}
		
	/**
	 * Note, that if entry does not exist, default values are used for log.
	 */
	public boolean logDataExists() {
		return m_logDataExists;
	}
	
	/** @return Unique resource string is specified for the log. */
	public String getLogResource() {
		return m_logResource;
	}

	/**
	 * Not needed if {@link #logDataExists()} returns false.
	 * @return Resource parameters for {@link #getLogResource()}.
	 */
	public Object[] getLogResourceParms() {
		return m_logResourceParms;
	}

	/**
	 * Searches the message stack trace with messages intended for the user.
	 * Text is not displayed, its existence serves as a detector of whether
	 * the stack trace contains the provided string.
	 * @param className The string to be searched inside of the stack.
	 */
	public boolean stackContainsClass(String className) throws PssInternalException {
		DynamicBufferPrintStream print = new DynamicBufferPrintStream();
		printMessageStackTrace(print.getPrint());
		String stack = print.getResultString();
		// A plain substring match over the printed text, so partial class names and message text
		// can also match.
		if (stack.indexOf(className) != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets all the parameters of this exception from other object.
	 * This can be needed if you take some error, don't know 
	 * the inner parameters (which is typical when you get the error
	 * from the server) and want to set the parameter in the copy.
	 * @param parameters Source of parameters, use the source of errors.
	 */
	public void setParameters(Parameters parameters) {
		m_uiMessage.setParameters(parameters);
	}
	
	/**
	 * Gets this PSS exception stack, as "caused by" and message lines
	 * followed by the stack of the root cause.
	 * @return The message stack trace.
	 * @throws PssInternalException 
	 */
	public String getMessageStackTrace() throws PssInternalException {
		DynamicBufferPrintStream print = new DynamicBufferPrintStream();
		printMessageStackTrace(print.getPrint());
		return print.getResultString();
	}

	/**
	 * If the code was set explicitly, uses the UI message text.
	 * If that is not set or not available, returns usual message.
	 */
	public String getMessage() {
		String result = null;
		// The UI text is used only for an explicitly set message with a real code; otherwise, or
		// when that text is null, the constructor message is returned.
		if (m_uiMessageSetExplicit && m_uiMessage.getCode() != UiMessage.CODE_GENERAL_ERROR) {
			result = m_uiMessage.getTextSafe();
		}
		if (result == null) {
			result = super.getMessage();
		}
		return result;
	}

	/**
	 * @return The same result as the original {@link Exception#getMessage()}
	 * would return, that is: just only the message set in the constructor. 
	 */
	public String getDebugMessage() {
		return super.getMessage();
	}

	/**
	 * Sets the error number if not set and the throwable is PSS internal exception.
	 * @param e Exception to apply the number, not used if not of the right type.
	 * @param number Number to apply.
	 * @return Whether it has been set.
	 */
	public static boolean setErrorNumberIfNotSet(Throwable e, int number) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.setErrorNumberIfNotSet(number);
		}
		return false;
	}
	
	/**
	 * 
	 * @param e Exception to print into the string.
	 * @param includingStack If true, also prints the line in the code.
	 * @return Stack of exceptions and generals.
	 */
	public static String getMessageStackTrace(Throwable e, boolean includingStack) {
		try {
			DynamicBufferPrintStream out = new DynamicBufferPrintStream();
			printMessageStackTrace(e, out.getPrint(), includingStack);
			String result = out.getResultString();
			// Normalizes Windows line endings so the result has "\n" line breaks only.
			result = new EnhancedString(result).replaceAll("\r\n", "\n");
			return result;
		} catch (Exception e2) {
			// Falls back to the bare message if printing into the buffer fails.
			return e.getMessage();
		}
	}

	/**
	 * Prints the message stack trace using the standard error.
	 */
	public static void printMessageStackTrace(Throwable e) {
		printMessageStackTrace(e, System.err);
	}

	/**
	 * Prints the message stack trace including code lines.
	 */
	public static void printMessageStackTrace(Throwable e, PrintStream out) {
		printMessageStackTrace(e, out, true);
	}

	public static void printLogAdditionalData(Throwable e, PrintStream out) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			pe.printLogAdditionalData(out);
		}
	}

	public void printLogAdditionalData(PrintStream out) {
		if (m_logAdditionalParameters == null) {
			return;
		}
		for (Object object : m_logAdditionalParameters) {
			// A null entry added through addLogAdditionalParameter throws NullPointerException
			// here.
			out.println(object.toString());
		}
	}

	/**
	 * Prints with or without code lines.
	 * @param e
	 * @param out
	 * @param includingStack
	 */
	public static void printMessageStackTrace(Throwable e, PrintStream out,	boolean includingStack) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			pe.printMessageStackTrace(out, includingStack);
		} else {
			e.printStackTrace(out);
		}
	}
	
	/**
	 * Gets error message set to this exception or {@link UiMessage}
	 * containing predefined value if exception is general.
	 * @param e Exception to get the UI message from.
	 * @return The UI message export from the exception or the exception
	 * message if it is not pss.
	 */
	public static UiMessage getError(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pssException = (PssInternalException) e;
			return pssException.getUiMessage();
		}
		// Non-PSS throwables get a new message holding only their text, with no code.
		return new UiMessage(e.getMessage());
	}

	public static boolean getCloseGui(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.getCloseGui();
		}
		return false;
	}

	/**
	 * Gets first cause of this exception.
	 * @return Cause. If this exception has not cause, return this exception.
	 */
	public Throwable getFirstCause() {
		// Follows only PSS exception causes; the first non-PSS throwable reached is returned as
		// the first cause.
		if (m_cause == null) {
			return this;
		}
		return getFirstCause(m_cause);
	}

	/**
	 * Gets first cause.
	 * @param e Exception to return.
	 * @return First cause of the given exception.
	 */
	public static Throwable getFirstCause(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.getFirstCause();
		}
		return e;
	}
	
	/**
	 * Gets all the internal data saved inside this exception.
	 * @return Map where all the internal values are returned.
	 */
	public HashMap<String, Object> getInternalAll() {
		return m_internalData;
	}
	
	public static Object getInternalData(Throwable e, String name) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.getInternalData(name);
		} else if (e instanceof PssInternalRuntimeException) {
			PssInternalRuntimeException pe = (PssInternalRuntimeException) e;
			return pe.getInternalData(name);
		}
		return null;
	}

	/**
	 * Gets the parameters to be written to the log.
	 * @param e Source exception.
	 * @return Array or NULL.
	 */
	public static Object[] getAdditionalLogParameters(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.getLogAdditionalParameters();
		} else if (e instanceof PssInternalRuntimeException) {
			PssInternalRuntimeException pe = (PssInternalRuntimeException) e;
			return pe.getLogAdditionalParameters();
		}
		return null;
	}

	public void setNotifyIcon(NotifyRequestIcon icon) {
		m_icon = icon;
	}
	
	public NotifyRequestIcon getNotifyIcon() {
		return m_icon;
	}

	public static NotifyRequestIcon getNotifyIconGeneral(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pe = (PssInternalException) e;
			return pe.getNotifyIcon();
		}
		// Matches the instance default, so callers get WARNING for any non-PSS throwable.
		return NotifyRequestIcon.WARNING;
	}
}
