/*
 * Static helpers that send free SQL through InfraQueriesBuilder and read the XML reply.
 * updateQuery sends the query and checks every level for errors. selectQuery reads one value from
 * the reply. getMaxGenerated builds on selectQuery to work out the next five-digit suffix for
 * generated names.
 */
package com.sydalia.infra.generator;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.xml.XmlAnswer;

import org.jdom.Element;

public class Utils 
{
    public static Element updateQuery(String query) throws Exception
    {
        InfraQueriesBuilder si = new InfraQueriesBuilder(I3DbQuery.getPoolName(), true);
        si.addFreeQuery("generator", query, null);
        Element reply = si.sendRequestToFocal().getRootElement();
        XmlAnswer.checkNoErrorAllLevels(reply);
        return reply;
    }
    /**
     * Returns the text of the first child of the first row under rowset, that is, the first column
     * of the first row. A reply without rowset or row throws NullPointerException.
     */
    public static String selectQuery(String query) throws Exception
    {
        Element reply = Utils.updateQuery(query);
        Element e = reply.getChild("rowset");
        e = e.getChild("row");
        e = (Element)e.getChildren().get(0);
        return e.getText();
    }
    /**
     * The LIKE pattern matches the prefix, one character of any kind, then anything; the suffix is
     * read after that one character. For example, prefix GEN with max GEN_00041 gives 41, then 42,
     * then 000042, cut to 00042. An empty max gives 00001.
     */
    public static String getMaxGenerated(String tableName,String columnName,String namePrefix) throws Exception
    {
        String query = "select max("+columnName+") max_col from " + tableName + " where " +columnName + " like '"+namePrefix+"_%'";
        String max = Utils.selectQuery(query);
        if (max.length() == 0)
        {
            return "00001"; // first time
        }
        int num = Integer.parseInt(max.substring(namePrefix.length() + 1));
        num++;
        // zero-pad to five digits
        String numStr = "0000" + Integer.toString(num);
        numStr = numStr.substring(numStr.length() - 5);
        return numStr;
    }
    public static void verifyI3fpUp() throws Exception
    {
        new CommunicationVerifier().verifyI3FP();
    }
}
