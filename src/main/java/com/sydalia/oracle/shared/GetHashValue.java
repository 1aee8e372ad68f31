/*
 * Takes a request holding SQL text and computes its hash value on every active Oracle instance.
 * The instance list comes from a predefined query. For each instance, the text is converted to
 * native SQL over a pooled connection and encoded in that instance's character set. The bytes are
 * then piped into the pss_tuner process, which runs once per distinct combination of character
 * set, encoding and collapse setting. The distinct hash strings are returned as hash-value
 * children of an HSVapi 1.0 document. An instance that fails is logged and skipped, so the answer
 * may hold fewer hashes than there are instances.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogFine;
import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

/**
 * GetHashValue finds fingerprint (hash value) of each SQL statement
 * using native SQL statement.
 */
public final class GetHashValue
implements ServerClassInterface
{
    /**
     * Predefined query whose result rows must carry machine-name and instance-name children, one
     * row per instance.
     */
    private final static String allInstancesPreDefQueryName = "get-all-active-instances"; 
    
        public void serverClassFunction(ServerClassDataInterface data) throws Exception
        {
            // Keys are "charSet-encoding-collapse". If two instances share the same charset and
            // settings, only the first one runs pss_tuner.
            HashSet encodingSet = new HashSet();
            // Removes duplicate hash strings, so each value appears once in the answer even when
            // different settings give the same hash.
            HashSet hashValueSet = new HashSet();
        Document myDoc = data.getXml();
            if (mainLogFine) 
                mainLogger.fine("docStr="+XmlUtilities.getFormattedDocString(myDoc));
        Element root = myDoc.getRootElement();
        // In the code shown, appTierID is only logged.
        String appTierID = root.getChild("app-tier-id").getText();
        
        if (mainLogFine) 
            mainLogger.fine("App Tier ID: "+ appTierID);
        // The same original text is converted and hashed for every instance.
        String origText = root.getChild("text").getText();
            ConnectionManager cm = ConnectionManager.getInstance();
            if (mainLogFine) 
                mainLogger.fine("got ConnectionManager "+cm);    
            // get all active instances
            Document allInstancesDoc = 
                PssORIsDatabaseParams.execPredefinedQuery(
                        allInstancesPreDefQueryName, null);
            if (mainLogFine) 
                mainLogger.fine("GetHashValue: allInstancesDoc=" + 
                    XmlUtilities.getFormattedDocString(allInstancesDoc));
            
            PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(allInstancesDoc); 
            // The rowset element holds one row child per active instance.
            Element rowsetElement = rowsetProc.getRowsetResult(); // Rowset element
            Element ans = new Element("HSVapi");
            ans.setAttribute("ver", "1.0");

            for (Iterator rowsItr = rowsetElement.getChildren("row").iterator() ; 
                rowsItr.hasNext() ; )
            {
                Element rowElement = (Element)rowsItr.next();
                String host = rowElement.getChild("machine-name").getText();
                String sid = rowElement.getChild("instance-name").getText();
                try 
                {
                    if (host == null || sid == null)
                    {
                        throw new PssInspectRunTimeException("GetHashValue - Invalid query result, <machine-name> and/or <sid-name> elements not found!");
                    }
                    
                        if (mainLogFine) 
                            mainLogger.fine("GetHashValue - "+
                               " Host="+host+","+
                               "Sid="+sid);

                        // The pool key is "sid-host", for example "ORCL-db1". The same key must be
                        // passed to freeConnection below.
                        Connection conn = cm.getConnection(sid+"-"+host);
                        if (mainLogFine) 
                            mainLogger.fine("got Connection "+conn);    
                        String oraText;
                        try
                        {
                        oraText = conn.nativeSQL(origText);
                        if (mainLogFine) 
                        mainLogger.fine("Orig text: #"+origText+"# Native text: #"+oraText+"#");    
                        }
                        finally
                        {
                            // Runs in finally, so the connection is returned to the pool even when
                            // nativeSQL throws.
                            cm.freeConnection(sid+"-"+host, conn);
                        }

                    
                    // Parameters are looked up per instance, so the charset and the collapse flag
                    // can differ between instances.
                    GlobalParams globalParams = GlobalParamsMgr.getParams(host,sid);
                    String charSet = globalParams.getParam("nls-charset");
                    String collapseStmt = globalParams.getParam("collector.ignore-consts-in-stmts");
                    
                    // Maps the Oracle charset name to a Java encoding name, which getBytes uses
                    // next.
                    String encoding = PssLanguageEncoding.getEncoding("oracle",charSet);
                    if (mainLogFine) 
                                    mainLogger.fine("Characterset:"+charSet+", encoding: "+encoding+", Collapse: "+collapseStmt);
                    // The tuner hashes the text in the instance's encoding. An unsupported
                    // encoding throws here, and the catch below skips this instance.
                    byte[] oraTextBytes = oraText.getBytes(encoding);
                    
                    
                    if (!encodingSet.contains(charSet+"-"+encoding+"-"+collapseStmt))
                    {
                        PssSqlProcess proc = new PssSqlProcess(true, host, sid);
                        
                        if (mainLogFine) 
                                    {
                            mainLogger.fine("Calling pss_tuner");
                        }
                        // Starts pss_tuner with the arguments "-c -H" in the current directory.
                        // The SQL is written to its stdin and the hash is read from its stdout.
                        proc.execute("pss_tuner", "-c -H", false, ".", NativeProcessController.GetHashValue);
                        try
                        {
                        OutputStream out = proc.getOutputStream();
                        out.write(oraTextBytes, 0, oraTextBytes.length);
                        // Closing the process's input marks the end of the SQL text for the tool
                        // before its output is read.
                        out.close();
                        InputStream inp = proc.getInputStream();
                        byte[] bytes = new byte[100];
                        int len;
                        // The hash is taken from a single read of at most 100 bytes.
                        len = inp.read(bytes);
                        if (mainLogFine) 
                            mainLogger.fine("Received: "+new String(bytes,0,len));
                        // The key is recorded only after output was read. If any earlier step
                        // throws, a later instance with the same key will still run the tuner.
                        encodingSet.add(charSet+"-"+encoding+"-"+collapseStmt);
                        if (!hashValueSet.contains(new String(bytes,0,len)))
                        {
                            hashValueSet.add(new String(bytes,0,len));
                            Element hashVal = new Element("hash-value");
                            hashVal.addContent(new String(bytes,0,len));
                            ans.addContent(hashVal);
                        }
                        proc.getExitCode();
                        }
                        finally
                        {
                            // Runs in finally, so the process is closed even when writing or
                            // reading fails.
                            proc.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Logs the failure with sid and host under a message code, then continues with
                    // the next instance.
                    mainLogger.warning("5000959", null, new Object[]{sid, host}, e);
                }
            }
            if (mainLogFine) 
                mainLogger.fine("Finished with ans= " + 
                XmlUtilities.getFormattedElementString(ans));  
                
            Document doc = new Document(ans);
            // The answer document replaces the request as the reply sent back through data.
            data.putXml(doc);
        }
    }
