/*
 * Runs a free-text query from an administrator against one database proxy and returns the raw
 * result rowset. The query is wrapped by InfraQueriesBuilder, audited, sent to the proxy's host
 * and port, and its answer is checked at every level. On error, handleError enriches the rowset's
 * description: it scans the query for a selected function column with no alias and prefixes a hint
 * naming it.
 */
package com.sydalia.infra.registry.editor.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

public class RequestQueryFromDb extends GuiApi
{
	public static final String TYPE = "run-query";


	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		UserPermissionsManager.verifyPreciseAdmin(request);

		String queryText = request.getChildText("query-text");
        int rowsNum = XmlUtility.getChildTextAsInteger(request, "max-rows");
		int proxyId = XmlUtility.getChildTextAsInteger(request, "proxy-id");
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

		InfraQueriesBuilder qb = new InfraQueriesBuilder("pw", true);
		MetaDataBuilder metaData = new MetaDataBuilder(rowsNum, 0, 30);
		qb.addFreeQuery("query-pmdb", queryText, metaData);

		// The query is logged before it is sent, so queries that fail are audited too.
		Auditing.log(userId, queryText);

		DbProxy dbProxy = DbProxy.loadById(proxyId, true);
		Document result = qb.sendRequestToServer(dbProxy.getFullName(), dbProxy.getPort());
		Element root = result.getRootElement();

		try
		{
			XmlAnswer.checkNoErrorAllLevels(root);
		}
		catch (Exception e)
		{
			String error = new XmlFlat(root).getElementText("rowset/error/description");
			error = handleError(error, queryText);

			// The external description is used only when the description is empty and no alias
			// hint was prefixed to it.
			if (error.equals(""))
			{
				error = new XmlFlat(root).getElementText("rowset/error/external-description");
			}

			InfraException infraException = new InfraException(e, error);
			infraException.setErrorNumber(-1);

			throw infraException;
		}

		// The root is detached first because JDOM will not add an element that still has a parent.
		root.detach();

		response.addContent(root);
	}


	private String handleError(String originalError, String queryText)
	{
		String error = originalError;

		try
		{
			String column = findDbFunctionColumnWithoutAlias(queryText);
			if (column != null)
			{
				error = "\r\nColumn format is invalid, Please add alias to column: " + column + "\r\n\r\n"
						+ error;
			}
		}
		// Nothing to do. Error has already been set by default.
		catch (Exception e)
		{
		}

		return error;
	}


	/**
	 * Example: "select count(*), name from t" upper-cases to the column list " COUNT(*), NAME ".
	 * The token COUNT(*) ends with a closing parenthesis, so it is returned, while "COUNT(*) C"
	 * would count as aliased. The search then resumes at FROM to check later SELECTs. A missing
	 * FROM makes substring throw, and handleError swallows that.
	 */
	private String findDbFunctionColumnWithoutAlias(String queryText)
	{
		int start = 0;
		queryText = EnhancedString.upper(queryText);

		while (true)
		{
			start = queryText.indexOf("SELECT", start);
			if (start == -1)
			{
				return null;
			}

			int end = queryText.indexOf("FROM", start);
			String columns = queryText.substring(start + 6, end);
			start = end;

			String delims = "[,]";
			String[] tokens = columns.split(delims);
			for (String token : tokens)
			{
				token = token.trim();
				int aliasIndex = token.lastIndexOf(")");
				if (aliasIndex != -1 && aliasIndex + 1 == token.length())
				{
					return token;
				}
			}
		}
	}
}
