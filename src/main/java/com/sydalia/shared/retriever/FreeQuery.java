package com.sydalia.shared.retriever;

import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jdom.Element;

/**
 * class to handle query with metadata as a free query
 */
public class FreeQuery extends BaseSqlQuery {

    /**
     * Constractor for free query
     *
     * @param queryRootElement
     * @param queryConnection - the connection for this query.
     * @param connectionPoolName - the name of the connection pool.
     * @param os - the out put stream.
     * @throws RetrieverException
     */
    public FreeQuery(Element queryRootElement, Connection queryConnection,
            String connectionPoolName, OutputStream os, String types, String poolType, String poolVersion) throws RetrieverException {
        super(queryRootElement, queryConnection, connectionPoolName, os,
                types, poolType, poolVersion);
        //Check if the builder succeeded, if not, prevent any further action on the query.
        try {
            prepareSQLText();
            logProperties(Level.FINE, false);
        } catch (RetrieverException re) {
            // Failures are not thrown to the creator. They become an XML error reply, and the
            // query is marked as already answered so it is not run.
            XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, re.toString(), re);
            setWasReplySent(true);//don't use this query.
        } catch (RuntimeException rte) {
            // Unexpected runtime failures, such as a missing attribute, are wrapped so the caller
            // gets the same error reply format.
            RetrieverException re = new RetrieverException(logger.getMSGTranslation("2050105", null, null), rte);
            XMLCreateErrorMessage(ErrorCodesHolder.RETRIEVER_ERROR_CODE, re.toString(), re);
            setWasReplySent(true);//don't use this query.
        }
    }

    /**
     * Insert query text from xml to SQL Statement.
     *
     * @throws RetrieverException if no query text was found
     */
    @Override
    public void prepareSQLText() throws RetrieverException {
        Element queryElement = getQueryRootElement();
        if (queryElement == null) {
            throw new RetrieverXMLException(logger.getMSGTranslation("2050106", null, null));
        }

        //generate query text
        String text;
        // meta-data is optional, but query-text is required.
        Element e = queryElement.getChild("meta-data"); //NO i18N
        if (e != null) {
            handleMetaData(e);
        }
        Element temp = queryElement.getChild("query-text"); //NO i18N
        if (null == temp) {
            throw new RetrieverXMLException(RetrieverXMLException.toMessage(logger.getMSGTranslation("2050107", null, new Object[]{"query-text"}), queryElement));
        }
        // query-text must have a "value" attribute. Without it this throws NullPointerException,
        // which the constructor reports through its RuntimeException branch.
        text = temp.getAttribute("value").getValue();

            // The text is set before any variable is bound, and the variables are bound into the
            // statement that getStatement() returns at that point.
            setQueryText(text, XmlUtility.getChildren(queryElement, "bind-variable"));
            addBindVariables(getStatement(), XmlUtility.getChildren(queryElement, "bind-variable"));
    }

    /**
     * Add the filters of the query to the new started Statement.
     *
     * @throws RetrieverException
     * @param stmt the statement for this query
     * @param varsList the array filters (id,value,type)
     */
    public void addBindVariables(Statement stmt, List<Element> varsList) throws RetrieverException {
        // Each bind-variable needs a numeric "id"; otherwise Integer.valueOf throws
        // NumberFormatException. The statement must be a PreparedStatement. The type is
        // upper-cased before binding.
        int varsCounter = 0;
        Element listElement = null;
        Integer varID = null;
        String varValue = null;
        String varType = null;
        while (varsCounter < varsList.size()) {
            listElement = varsList.get(varsCounter);

            varID = Integer.valueOf(listElement.getAttributeValue("id"));

            varValue = listElement.getAttributeValue("value");

            varType = EnhancedString.upper(listElement.getAttributeValue("type"));
            // Recorded before binding so that a failing variable still appears in the logged
            // properties. A repeated id overwrites the earlier entry.
            errorInformationProps.setProperty(
                    "bindvar " + varID, " val:" + varValue + " type:"
                    + varType);
            try {
                DBUtilities.addVarToStatement(this.getPoolType(), (PreparedStatement) stmt,
                        varID.intValue(), varValue, varType);
                // The counter advances only after a successful bind. A failed bind throws, so the
                // loop cannot spin.
                varsCounter++;
            } catch (SQLException sqlE) {
                throw new RetrieverXMLException(RetrieverXMLException.toMessage(logger.getMSGTranslation("2050108", null, null), listElement), sqlE);
            }
        }
    }
}
