/*
 * Runs a collection script whose reply is a single XML document rather than line-based stdout.
 * createStdout parses the reply into a root element, and loopOnScriptResults builds exactly one
 * "XML" result from it. The line-based stdout stream is never created, so getStdout returns null
 * and the log output is the printed XML. The first constructor targets the "/main" alias without
 * clearing it, so requests go by alias.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class ScriptAutoDiscovery extends ScriptCollection {
	/**
	 * Root of the parsed reply; set by createStdout and null before a reply arrives.
	 */
	private Element m_result;

	public ScriptAutoDiscovery(SetupProcess process, String serviceId,ScriptInput input) throws PssInternalException {
		super(process, serviceId, input, "/main",false);
	}

	public ScriptAutoDiscovery(SetupProcess process, String serviceId,
			ScriptInput input, DbServer dbServer) throws PssInternalException {
		super(process, serviceId, input, dbServer);
	}

	@Override
	protected void createStdout(ClientData clientData)
			throws PssInternalException {
		m_result = (new XmlBuilderTraced(clientData.getReturnedInputStream())).getRoot();
	}

	
	protected void loopOnScriptResults() throws PssInternalException {

		// No lines are read, so the base stdout stream is never needed.
		ScriptResult scriptResult = getFactoryResult().produce("XML", false);
		scriptResult.setScript(this);
		scriptResult.setSetupProcess(getSetupProcess());
		scriptResult.analyzeResult();
		if (scriptResult.saveResult()) {
			getScriptResults().addLast( scriptResult );
		}

	}
	
	public Element getReturnedXml() {
		return m_result;
	}
	
	@Override
	public ScriptInputStreamFilter getStdout() {
		return null;
	};
	
	/**
	 * Overridden because the base version reads the stdout stream, which is never set here. It is
	 * called by handleResult even when parsing fails.
	 */
	protected String getAllOutputData(){
		return (new XmlPrinter(m_result)).toString();
	}

}
