/*
 * Runs an SDK publish script whose reply is read in one piece instead of line by line. The reply
 * must begin with a "+SUCCESS" header line followed by XML. createStdout parses that XML and keeps
 * its root element, which loopOnScriptResults then passes to PublishParser before marking the
 * script finished. Because no line stream exists, getStdout returns null, and the logged output is
 * the printed XML.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.PublishParser;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.resource.ScriptInputStreamFilter;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class ScriptSdkPublish extends ScriptRenameMove
{
	private Element m_result;
	private TechnologyCode m_technologyCode;
	private ProductCode m_productCode;

	public ScriptSdkPublish(SetupProcess setupProcess, String scriptName, ScriptInput stdin, TechnologyCode technologyCode, ProductCode productCode, DbServer dbServer) throws PssInternalException
	{
		super(setupProcess, scriptName, stdin, dbServer);
		m_technologyCode = technologyCode;
		m_productCode = productCode;
	}

	@Override
	protected void createStdout(ClientData clientData) throws PssInternalException
	{
		// Loads the whole returned stream into memory before checking the header.
		String result = new EnhancedInputStream(clientData.getReturnedInputStream()).loadToString();
		if (result.startsWith("+SUCCESS"))
		{
			int ind = result.indexOf('\n');
			if (ind == -1)
				throw new InfraException(null,"missing newline in publish result:\n" + result);

			String xmlString = result.substring(ind + 1);
			// Removes every CRLF pair, joining the XML into one line before parsing.
			xmlString = xmlString.replaceAll("\r\n","");
			m_result = XmlBuilderTraced.loadString(xmlString).getRoot();
		}
		else
		{
			// Any reply that does not begin with +SUCCESS fails the script, and the full reply
			// goes into the message.
			throw new InfraException(null,"result not started with success" + result);
		}
	}
	
	@Override
	protected void loopOnScriptResults() throws PssInternalException
	{
		// The parser receives the product code string, the technology code and the process proxy
		// along with the parsed XML.
		PublishParser parser = new PublishParser(m_result,m_productCode.getCode(),m_technologyCode, getSetupProcess().getProxy());
		parser.parse();
		setFinished();
	}
	
	public Element getReturnedXml()
	{
		return m_result;
	}

	@Override
	public ScriptInputStreamFilter getStdout()
	{
		return null;
	}
	
	@Override
	protected String getAllOutputData()
	{
		return new XmlPrinter(m_result).toString();
	}
}
