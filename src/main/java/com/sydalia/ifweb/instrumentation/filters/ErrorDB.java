/*
 * Keeps a capped, in-memory list of warning and error entries and renders them as an HTML table
 * for the management console. The static warn and error helpers build an ErrorEntry and add it to
 * whichever of two vectors currentVec points at. pinFutureMessages and unPinFutureMessages switch
 * that target, so entries from before and after the switch appear under separate headings. All
 * state is static, so every caller shares the same two lists, overflow flag and ignored count.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.util.Iterator;
import java.util.Vector;

/**
 * Collects error and warning messages of the filter.
 * The sole purpose of this class is to display error messages to the user
 * via the management console.
 *
 */
public class ErrorDB {
	private static final String NOT_AVAILABLE = "NA"; //$NON-NLS-1$

	private static final String TABLE_HEADER = "<TABLE " + "BORDER=\"2\" " + "CELLPADDING=\"2\" " + "CELLSPACING=\"2\" " + "WIDTH=\"100%\">" + //$NON-NLS-1$ //$NON-NLS-2$
			Constants.NEW_LINE_STR + "<TR>" + //$NON-NLS-1$
			Constants.NEW_LINE_STR + "<TH>Time</TH>" + //$NON-NLS-1$
			Constants.NEW_LINE_STR + "<TH>severity</TH>" + //$NON-NLS-1$
			Constants.NEW_LINE_STR + "<TH>Message</TH>" + //$NON-NLS-1$
			Constants.NEW_LINE_STR + "<TH>Instance name</TH>" + //$NON-NLS-1$
			Constants.NEW_LINE_STR + "<TH>Context</TH>" + Constants.NEW_LINE_STR + //$NON-NLS-1$
			"</TR>" + Constants.NEW_LINE_STR; //$NON-NLS-1$

	private static final String TABLE_FOOTER = "</TABLE>"; // no newline needed //$NON-NLS-1$

	/**
	 * Cap on the size of the vector currently receiving messages; the other vector is not checked.
	 */
	private static final int OVERFLOW_LIMIT = 30;
	/**
	 * One flag covers both vectors: once set, every later message is counted and dropped,
	 * whichever vector is current, until clearUnPinedMessages resets it.
	 */
	private static boolean overFlow = false;
	private static int numOfIgnoredMessages = 0;

	private static final String WARNING = "WARNING";
	private static final String SEVERE = "SEVERE";

	private static final Vector m_pinnedErrors = new Vector(); // Vector<ErrorEntry>
	private static final Vector m_unPinnedErrors = new Vector(); // Vector<ErrorEntry>

	/**
	 * Target for new messages; it starts on the pinned vector, so messages added before any switch
	 * are listed under "Initialization Messages".
	 */
	private static Vector currentVec = m_pinnedErrors;

	private static void addMsg(final ErrorEntry e) {
		synchronized (currentVec) {
			if (overFlow) {
				numOfIgnoredMessages++;
				return;
			}

			// With the limit of 30, entries 1 to 30 are stored; the 31st sets overFlow and is
			// counted rather than stored, so numOfIgnoredMessages starts at 1.
			if (currentVec.size() >= OVERFLOW_LIMIT) {
				overFlow = true;
				numOfIgnoredMessages++;
			} else {
				currentVec.add(e);
			}
		}
	}

	public static void pinFutureMessages() {
		synchronized (currentVec) {
			currentVec = m_pinnedErrors;
		}
	}

	public static void unPinFutureMessages() {
		synchronized (currentVec) {
			currentVec = m_unPinnedErrors;
		}
	}

	/**
	 * Because the flag and count are shared, resetting them here also lets the pinned vector take
	 * messages again if it later becomes current.
	 */
	public static void clearUnPinedMessages() {
		synchronized (m_unPinnedErrors) {
			m_unPinnedErrors.clear();
			overFlow = false;
			numOfIgnoredMessages = 0;
		}
	}

	public static void addMsg(final String level, final String msg, final Throwable th, final String context, final String instId) {
		final ErrorEntry e = new ErrorEntry(System.currentTimeMillis(), msg, th, level, context, instId);

		addMsg(e);
	}

	public static void warn(final String msg, final String context, final String instId) {
		addMsg(WARNING, msg, null, context, instId);
	}

	public static void warn(final String msg, final Throwable th, final String context, final String instId) {
		addMsg(WARNING, msg, th, context, instId);
	}

	/**
	 * The forms without context and instance id record "NA" for both.
	 */
	public static void warn(final String msg) {
		addMsg(WARNING, msg, null, NOT_AVAILABLE, NOT_AVAILABLE);
	}

	public static void warn(final String msg, final Throwable th) {
		addMsg(WARNING, msg, th, NOT_AVAILABLE, NOT_AVAILABLE);
	}

	public static void error(final String msg, final String context, final String instId) {
		addMsg(SEVERE, msg, null, context, instId);
	}

	public static void error(final String msg) {
		addMsg(SEVERE, msg, null, NOT_AVAILABLE, NOT_AVAILABLE);
	}

	public static void error(final String msg, final Throwable th, final String context, final String instId) {
		addMsg(SEVERE, msg, th, context, instId);
	}

	public static void error(final String msg, final Throwable th) {
		addMsg(SEVERE, msg, th, NOT_AVAILABLE, NOT_AVAILABLE);
	}

	/**
	 * Returns an empty string when both vectors are empty; otherwise each non-empty vector gets
	 * its own heading row inside one table.
	 */
	public static String toHtmlString() {
		if (m_pinnedErrors.size() == 0 && m_unPinnedErrors.size() == 0) {
			return "";
		}

		final StringBuffer sb = new StringBuffer(1024);
		sb.append(Constants.NEW_LINE_STR);

		sb.append(TABLE_HEADER);

		if (m_pinnedErrors.size() > 0) {
			// colSpan 5 spans the five header columns.
			sb.append("<tr><td colSpan=5><b>Initialization Messages:</b></td></tr>");
			errorVectorToTableRows(m_pinnedErrors, sb);
		}

		if (m_unPinnedErrors.size() > 0) {
			sb.append("<tr><td colSpan=5><b>Post Initialization Messages:</b></td></tr>");
			errorVectorToTableRows(m_unPinnedErrors, sb);
		}

		sb.append(TABLE_FOOTER);
		// The ignored count is written after the table closes, as plain text.
		if (numOfIgnoredMessages != 0) {
			sb.append("Truncated " + numOfIgnoredMessages + " messages.");
		}
		return sb.toString();
	}

	/**
	 * Emits one row per entry, red for SEVERE and orange for WARNING (case-insensitive match),
	 * plain otherwise; cells run time, level, message, instance id, context, in the same order as
	 * the header.
	 */
	private static void errorVectorToTableRows(final Vector vec, final StringBuffer sb) {
		synchronized (vec) {
			final Iterator iter = vec.iterator();

			while (iter.hasNext()) {
				final ErrorEntry error = (ErrorEntry) iter.next();

				final String level = error.getLevel();

				sb.append(Constants.NEW_LINE_STR);

				if (level.equalsIgnoreCase(SEVERE)) {
					sb.append("<TR style=\"color:red\">");
				} else if (level.equalsIgnoreCase(WARNING)) {
					sb.append("<TR style=\"color:orange\">");
				} else {
					sb.append("<TR>");
				}

				sb.append(Constants.NEW_LINE_STR);

				sb.append("<TD>");
				sb.append(FilterLogger.formatTime(error.getTime()));
				sb.append("</TD>");
				sb.append(Constants.NEW_LINE_STR);
				sb.append("<TD>");
				sb.append(error.getLevel().toString());
				sb.append("</TD>");
				sb.append(Constants.NEW_LINE_STR);
				sb.append("<TD>");
				sb.append(error.getErrorMsg());

				final Throwable th = error.getException();
				if (null != th) {
					sb.append(Constants.NEW_LINE_STR);
					sb.append(Utils.newLineToBR(Utils.exceptionToString(th)));
				}
				sb.append("</TD>");
				sb.append(Constants.NEW_LINE_STR);
				sb.append("<TD>");
				sb.append(error.getInstanceId());
				sb.append("</TD>");
				sb.append(Constants.NEW_LINE_STR);
				sb.append("<TD>");
				sb.append(error.getContextName());
				sb.append("</TD>");
				sb.append(Constants.NEW_LINE_STR);
				sb.append("</TR>");

			}
		}
	}

	/**
	 * Removes matching entries only from the vector currently receiving messages; the other
	 * vector, the overflow flag and the ignored count are left as they are.
	 */
	public static void clear(final String servletContextName) {
		synchronized (currentVec) {
			final Iterator iter = currentVec.iterator();

			while (iter.hasNext()) {
				final ErrorEntry error = (ErrorEntry) iter.next();

				// A null name throws NullPointerException here on the first entry checked; entries
				// added without a context carry "NA" and are removed only when the name is "NA".
				if (servletContextName.equals(error.getContextName())) {
					iter.remove();
				}
			}
		}
	}
}
