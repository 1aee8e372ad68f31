/*
 * Runs a portlet resource response job on a pooled worker thread and turns any failure into an XML
 * error document. run installs the saved class loader and then calls the abstract
 * saveServletResourceResponseThreadExcute hook. If the hook throws, run writes an <error><message>
 * document with the message in CDATA into the portlet session, under resourceId in application
 * scope. run writes to the session only when the hook fails. The message text depends on the
 * exception type: the exception's own message for response errors, and localized resource texts
 * for the other cases.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;

public abstract class SaveServletResourceResponseThreadAbs implements Runnable {

	protected PortletPreferences pf;
	protected String resourceId;
	/**
	 * Localized message source; run reads error texts from it, so it must be set before run
	 * starts.
	 */
	protected Resource _res = null;
	protected Resource _resWebApp = null;
	protected Formatter _formatter = null;
	/**
	 * Session that receives the error document; run needs it together with resourceId.
	 */
	protected PortletSession pSession = null;
	protected String schemeServerPort = null;
	protected String contextPath = null;
	protected RenderRequest req = null;
	/**
	 * Context class loader of the thread that created the job; the portlets pass the request
	 * thread's loader.
	 */
	protected ClassLoader classLoader = null;

	protected final static Logger m_loggerSaveServletResourceResponseThreadAbs = Logger
			.getLogger(SaveServletResourceResponseThreadAbs.class.getName());

	@Override
	public void run() {

		/*
		 * this runs in a new thread, so the context class loader of the
		 * calling thread has to be set here for code that relies on it
		 */
		try {
			Thread.currentThread().setContextClassLoader(classLoader);
			saveServletResourceResponseThreadExcute();
		} catch (I3ServerResponseException e) {
			// A message equal to the localized "i3.error.110" text is logged only at debug level;
			// any other message goes through logException.
			if (_res.get("i3.error.110").equals(e.getMessage())) {
				m_loggerSaveServletResourceResponseThreadAbs.debug(e, e);
			} else {
				logException(m_loggerSaveServletResourceResponseThreadAbs, e);
			}
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ e.getMessage()
							+ "]]></message></error>",
					PortletSession.APPLICATION_SCOPE);
		} catch (ResponseException e) {
			m_loggerSaveServletResourceResponseThreadAbs.error(e);
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ e.getMessage()
							+ "]]></message></error>",
					PortletSession.APPLICATION_SCOPE);
		} catch (ValidationException e) {
			// A validation failure shows a generic localized text instead of the exception
			// message.
			logException(m_loggerSaveServletResourceResponseThreadAbs, e);
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ _res.get("error.view.validation.error")
							+ "]]></message></error>",
					PortletSession.APPLICATION_SCOPE);
		} catch (DataSourceNotFoundException e) {
			m_loggerSaveServletResourceResponseThreadAbs.error(_res.get(
					"error.view.datasource.not.found", new Object[] { e.getMessage() }));
			// The localized not-found text, filled with the exception message, gets a second line
			// from "portlet.no-pref".
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ _res.get("error.view.datasource.not.found", new Object[] { e.getMessage() })
							+ "\n" + _res.get("portlet.no-pref") + "]]></message></error>",
					PortletSession.APPLICATION_SCOPE);
		} catch (AdapterNotFoundException e) {
			m_loggerSaveServletResourceResponseThreadAbs.error(_res.get(
					"error.view.adapter.not.found", new Object[] { e.getMessage() }));
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ _res.get("error.view.adapter.not.found", new Object[] { e.getMessage() })
							+ "\n" + _res.get("portlet.no-pref") + "]]></message></error>",
					PortletSession.APPLICATION_SCOPE);
		} catch (Exception e) {
			// Any other exception gets the generic "error.view.cannotDisplay" text, so the session
			// still receives an error document.
			logException(m_loggerSaveServletResourceResponseThreadAbs, e);
			pSession.setAttribute(resourceId, "<error><message><![CDATA["
							+ _res.get("error.view.cannotDisplay")
							+ "]]></message></error>", PortletSession.APPLICATION_SCOPE);

		}

	}

	/**
	 * Logs the full stack trace when debug is on; otherwise error(e) logs only the exception's
	 * string form.
	 */
	protected void logException(Logger logger, Exception e) {
		if (logger.isDebugEnabled()) {
			logger.debug(e, e);
		} else {
			logger.error(e);
		}
	}

	/**
	 * Does the real work; any exception it throws is caught by run and stored as an error
	 * document.
	 */
	public abstract void saveServletResourceResponseThreadExcute()
			throws Exception;

}
