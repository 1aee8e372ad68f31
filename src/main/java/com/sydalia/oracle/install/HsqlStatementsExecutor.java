/*
 * Runs one SQL statement through the "pw-data-retrieve" service. The statement is wrapped in a
 * <queries> XML request for the "hsql" connection pool and sent with ClientRequestor, to an
 * explicit host and port when the three-argument constructor was used. The returned rowset is
 * parsed into a list of Hashtables mapping column names to text. executeQuerry stores those rows,
 * and getNumberOfRows and toString report data only after it; execute() sends the statement
 * without keeping the rows. Request and response documents are logged at config level.
 */
package com.sydalia.oracle.install;

import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class HsqlStatementsExecutor 
{
    private final VersionUpdateLogger logger = VersionUpdateLogger.getLogger();

    private String statement;
    /**
     * Selects which ClientRequestor constructor execute uses; host and port are not read
     * otherwise.
     */
    private boolean hostAndPortGiven = false;
    private String host = null;
    private int port = -1;

    /**
     * Stays null until executeQuerry runs; querryWasExecuted tests that, and getNumberOfRows
     * returns -1 while it holds.
     */
    private ArrayList results = null;
    
    public HsqlStatementsExecutor(String statement){
        this.statement = statement;
    }
    public HsqlStatementsExecutor(String statement, String host, int port){
        hostAndPortGiven = true;
        this.statement = statement;
        this.host = host;
        this.port = port;
    }
    public boolean querryWasExecuted(){
        return results != null;
    }
    // escapes a value so it can be placed inside a double-quoted XML attribute
    private static String escapeXmlAttribute(String value){
        if(value == null) return null;
        return value.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&apos;");
    }
    private ArrayList execute(String stmt) throws CommunicationException, PssInternalException{
        ArrayList res = new ArrayList();
        // The statement goes into the value attribute, which is why it is escaped; the query id is
        // fixed.
        String xml = 
            "<queries connection-pool=\"hsql\" single-connection=\"true\">"+
            "<free-query id=\"check_connection\">"+
            "<query-text value=\""+escapeXmlAttribute(stmt)+"\"/>"+
            "</free-query>"+
            "</queries>";

        InputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
        Document doc = null;
        try {
            doc = (new SAXBuilder()).build(xmlStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Object[] params = {"pw-data-retrieve", XMLUtils.getFormattedDocString(doc)};
        logger.config("5004060", params);
        ClientData clientData = new ClientData(doc);
        ClientRequestor requestor;
        if(hostAndPortGiven)
            requestor = new ClientRequestor("pw-data-retrieve", host, port);
        else 
            requestor = new ClientRequestor("pw-data-retrieve");
        ClientData resp = requestor.sendAndReceive(clientData);
        Document returnedDoc = new XmlBuilder(resp.getReturnedInputStream()).getDocument();

        logger.config("5004061", XMLUtils.getFormattedDocString(returnedDoc));
        Element returned = returnedDoc.getRootElement();
        // Expects a <rowset> child of the root holding <row> elements. Each child element of a row
        // becomes one column keyed by its element name, and if a name repeats within a row, the
        // last text wins.
        List rows = returned.getChild("rowset").getChildren("row");
        Iterator it = rows.iterator();
        while(it.hasNext()){
            Element rowElement = (Element)it.next();
            Hashtable currentRowHT = new Hashtable();
            Iterator it2 = rowElement.getChildren().iterator();
            while(it2.hasNext()){
                Element columnElement = (Element) it2.next();
                String columnName = columnElement.getName();
                String columnText = columnElement.getText();
                currentRowHT.put(columnName, columnText);
            }
            res.add(currentRowHT);
        }
        return res;
    }
    public void executeQuerry() throws CommunicationException, PssInternalException{
        results = execute(statement);
    }
    public void execute() throws CommunicationException, PssInternalException{
        execute(statement);
    }
    public int getNumberOfRows(){
        if(!querryWasExecuted()) return -1;
        return results.size();
    }
    /**
     * Copies the stored row into a new table, so changes to the result do not alter the stored
     * results. An index outside 0..size-1 gives null.
     */
    public Hashtable getRow(int i){
        if(i < 0 || i >= results.size()) return null;
        Hashtable resHT = new Hashtable();
        Hashtable rowHT = (Hashtable)results.get(i);
        Object[] keys = rowHT.keySet().toArray(); 
        for(int j=0;j<keys.length;j++){
            String key = (String)keys[j];
            String val = (String)rowHT.get(key);
            resHT.put(key, val);
        }
        return resHT;
    }
    @Override
    public String toString(){
        if(!querryWasExecuted()) return "[UNEXECUTED Hsql Querry]\n";
        String res = "";
        int rowNum = getNumberOfRows();
        for(int i=0;i<rowNum;i++){
            res += "=========== ROW "+i+" ===================\n";
            Hashtable rowHT = getRow(i);
            Object[] keys = rowHT.keySet().toArray();
            for(int j=0;j<keys.length;j++){
                String key = (String) keys[j];
                String val = (String) rowHT.get(key);
                res+= key + "=" + val + "\n";
            }
        }
        return res;
    }
}
