package com.sydalia.insight.commonutils;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.CommunicationException;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * File Q'er sends free Q'ers to a 'file', and returns the file's content as the response..
 * 2 features of this product -

 * 1) It can run free-queries, and send them to Focal (as a normal QueriesBuilder),
 * 2) It can append responses (that are in the file) to free-queries that were actually run through
 *    the DB
 *
 * Format of the response-file is as follows -
 * <root-element>
 * <free-query>
 *    <query-text value="select ... where val = ?"/>
 *    <bind-variable value="varval"/>
 *    <rowset>
 *        ....
 *    </rowset>
 * ....           
 * </free-query>   
 * ...
 * </root-element>
 *
 */
public class FileQueriesBuilder extends QueriesBuilder {
    
//-----------------------------------------------------------------------------------
//                  Fields
//-----------------------------------------------------------------------------------

    /**
     * The responses.
     */
    private List responses = new ArrayList();
    
    /**
     * The list of all the responses.
     */
    private List rowsetResponses = new ArrayList();
    
    /**
     * Whether to go to Pw or not.
     */
    private boolean gotoPW = false;
    
//-----------------------------------------------------------------------------------
//                  Static Methods
//-----------------------------------------------------------------------------------
    
    /**
     * Is this class enabled by Env-file.
     * @return true if it is enabled.
     */
    public static boolean isEnabled() {
        // With no data-source entry the value is "dbms", so the file source is on only when "file"
        // is set explicitly.
        return Env.get("data-source", "dbms").equals("file");
    }
    
//-----------------------------------------------------------------------------------
//                  Constructor
//-----------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param poolName The name of the 'pool' for this instance.
     * @param singleConnection whether to get 1 connection or not.
     * @throws InsightException in case of a general problem.
     */
    public FileQueriesBuilder(String poolName, boolean singleConnection) throws InsightException {
        super(poolName, singleConnection);
        loadFiles();
    }

    /**
     * Constructor.
     *
     * @param poolName The name of the 'pool' for this instance.
     * @param singleConnection whether to get 1 connection or not.
     * @param outputStream passed on to the QueriesBuilder.
     * @param types passed on to the QueriesBuilder.
     * @throws InsightException in case of a general problem.
     */
    public FileQueriesBuilder(String poolName, boolean singleConnection, boolean outputStream, boolean types)  throws InsightException {
        super(poolName, singleConnection, outputStream, types);
        loadFiles();
    }
    
//-----------------------------------------------------------------------------------
//                  Main Methods
//-----------------------------------------------------------------------------------
    
    /**
     * Load all the response files.
     *
     * @throws InsightException if any problem.
     */
    private void loadFiles() throws InsightException {
        // drop previously loaded responses so a reload replaces them
        responses.clear();
        // Files in products/insight/tmp/ whose names match "demo" and "xml" are the response
        // source.
        TokFileList fieldsDatFiles = new TokFileList("products/insight/tmp/", "demo", "xml");
        // find all fields files
        if (fieldsDatFiles.fileList().length == 0) {
            // Having no response files is an error, so a builder cannot be created without at
            // least one.
            throw new InsightException("Error could not find response "
                            + "files");
        }
        String fileName;
        for (int i = 0; i < fieldsDatFiles.fileList().length; i++) {
            Document doc = null;
            fileName = fieldsDatFiles.fileList()[i].getPath();
            try {
                SAXBuilder builder = new SAXBuilder();
                // External entities are switched off so the response files cannot pull in outside
                // content.
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // This FileInputStream is closed once the document is built.
                FileInputStream in = new FileInputStream(fileName);
                try {
                    doc = builder.build(in);
                } finally {
                    in.close();
                }
                Iterator it = doc.getRootElement().getChildren("free-query").iterator();
                while (it.hasNext()) {
                    responses.add(new QueryResponse((Element)it.next()));
                }
            } catch (Exception e) {
                // A single bad file, or a malformed free-query element inside it, makes the whole
                // load fail.
                throw new InsightException(StringUtils.replaceParam("3010022", fileName), e);
            }
        }
    }

    public void addFreeQuery(String id, String value, MetaDataBuilder metaData) {
        addFreeQuery(id, value, metaData, null);
    }

    @Override
    public void addFreeQuery(String id, String value, MetaDataBuilder metaData, List variables) {
        Element rowset = getQueryResponse(id, value, variables);
        if (rowset == null) {
            // Once any query lacks a canned response, the whole request goes to the real backend,
            // with file rowsets added to its answer.
            gotoPW = true;
            super.addFreeQuery(id, value, metaData, variables);
        } else {
            // A file response is queued here and added to the document returned by the next
            // request.
            rowsetResponses.add(rowset);
        }
    }

    /**
     * Return the query-response.
     *
     * @param id The id of the free-query.
     * @param sql The query-text.
     * @param bindVars The bind-vars for the text.
     * @return a rowset document.
     */
    private Element getQueryResponse(String id, String sql, List bindVars) {
        try {
            // reload each time in order to load the last-minute response
            loadFiles();
        } catch (InsightException e) {
            // A failed reload means no canned answer, so the query falls through to the database.
            return null;
        }
        Iterator it = responses.iterator();
        while (it.hasNext()) {
            QueryResponse response = (QueryResponse)it.next();
            // The first matching entry wins, so when entries repeat, the earlier file or element
            // takes priority.
            if (response.thisIsTheQuery(sql, bindVars)) {
                return buildRowset(id, response.getResponse());
            }
        }
        return null;
    }


    @Override
    public Document runRequestInFocal() throws RetrieverException {
        if (gotoPW) {
            // Unlike the other two senders, this one does not guard against rowsetResponses being
            // empty.
            doc = super.runRequestInFocal();
        } else {
            doc = emptyRowsets();
        }
        Element rowsets = doc.getRootElement();
        Iterator it = rowsetResponses.iterator();
        while (it.hasNext()) {
            Element elm = (Element)it.next();
            // Queued responses are removed as they are used, so each applies to one request only.
            it.remove();
            rowsets.addContent(elm);
        }
        return doc;
    }

    @Override
    public Document sendRequestToFocal() throws RetrieverException {
        if (gotoPW) {
            doc = super.sendRequestToFocal();
        } else {
            doc = emptyRowsets();
        }
        // Appends to the root element, the same as runRequestInFocal and sendRequestToPW do.
        Iterator it = rowsetResponses.iterator();
        while (it.hasNext()) {
            Element elm = (Element)it.next();
            it.remove();
            doc.getRootElement().addContent(elm);
        }
        return doc;
    }

    @Override
    public ClientData sendRequestToPW() throws RetrieverException {
        if (gotoPW) {
            try {
                // The reply is read as XML and wrapped again in FileClientData so the document
                // goes back without becoming a stream.
                doc = super.sendRequestToPW().getReturnedXml();
            } catch (CommunicationException e) {
                throw new RetrieverException("Error in Communciation", e);
            }
        } else {
            // With no database queries, the reply is a synthetic rowsets document whose error code
            // is 0.
            doc = emptyRowsets();
        }
        
        Element rowsets = doc.getRootElement();
        Iterator it = rowsetResponses.iterator();
        while (it.hasNext()) {
            Element elm = (Element)it.next();
            it.remove();
            rowsets.addContent(elm);
        }
        return new FileClientData(doc);
    }

    /**
     * Create the empty rowsets document.
     * @return rowsets document.
     */
    private Document emptyRowsets() {
        Element code = new Element("code");
        code.setText("0");
        
        Element error = new Element("error");
        error.addContent(code);
        
        Element rowsets = new Element("rowsets");
        rowsets.addContent(error);
        return new Document(rowsets);
    }

    /**
     * Build a rowset out of the query element.
     *
     * @param id The id of the free query.
     * @param response The query-response.
     * @return a rowset-document.
     */
    private Element buildRowset(String id, Element response) {
        // An entry that has no rowset child produces null, and addFreeQuery then sends that query
        // to the database.
        if (response == null) {
            return null;
        }
        // Cloned so that the id and the added children do not change the cached response element.
        Element rowset = (Element)response.clone();
        rowset.setAttribute("id", id);
        if (rowset.getChild("rowset-info") == null) {
            Element affectedRows = new Element("affected-rows");
            // When rowset-info is missing, affected-rows is set to the number of row children, for
            // example 3 rows give "3", with more-rows false.
            affectedRows.setText(String.valueOf(rowset.getChildren("row").size()));
            
            Element moreRows = new Element("more-rows");
            moreRows.setText("false");
            
            Element rowsetInfo = new Element("rowset-info");
            rowsetInfo.addContent(affectedRows);
            rowsetInfo.addContent(moreRows);
            rowset.addContent(rowsetInfo);
        }
        if (rowset.getChild("error") == null) {
            Element code = new Element("code");
            code.setText("0");
            Element error = new Element("error");
            error.addContent(code);
            rowset.addContent(error);
        }
        return rowset;
    }
    
//-----------------------------------------------------------------------------------
//                  Class QueryResponse
//-----------------------------------------------------------------------------------
    
    /**
     * Query response class. One of these is used for each query in a file.
     *
     */
    private class QueryResponse {
        
    //-----------------------------------------------------------------------------------
    //                  Fields
    //-----------------------------------------------------------------------------------
        
        /**
         * The query text.
         */
        private String sql;
        
        /**
         * The bind-variables.
         */
        private List bindVars = new ArrayList();
        
        /**
         * The response.
         */
        private Element response;
        
    //-----------------------------------------------------------------------------------
    //                  Constructors
    //-----------------------------------------------------------------------------------
        
        /**
         * Constructor.
         *
         * @param response the response-element.
         * @throws InsightException in case of a general problem.
         */
        private QueryResponse(Element response) throws InsightException {
            try {
                // A free-query without query-text fails here with a NullPointerException, which is
                // wrapped as an InsightException.
                sql = response.getChild("query-text").getAttributeValue("value");
                Iterator it = response.getChildren("bind-variable").iterator();
                while (it.hasNext()) {
                    bindVars.add(((Element)it.next()).getAttributeValue("value"));
                }
                // A missing rowset leaves response null, which buildRowset turns into no match.
                this.response = response.getChild("rowset");
            } catch (Exception e) {
                throw new InsightException(StringUtils.replaceParam("3010024", "free-query"), e);
            }
        }
        
    //-----------------------------------------------------------------------------------
    //                  Main Methods
    //-----------------------------------------------------------------------------------
        
        /**
         * Is this the data of this query-response.
         *
         * @param sql The query-text.
         * @param bindVars The bind-vars for the text.
         * @return true or false accordingly.
         */
        private boolean thisIsTheQuery(String sql, List bindVars) {
            char[] this_sql = this.sql.toCharArray();
            char[] parm_sql = sql.toCharArray();
            // Matching compares the whole texts and treats whitespace against whitespace as
            // equal; texts of different lengths do not match.
            if (this_sql.length != parm_sql.length) {
                return false;
            }
            for (int i = 0; i < this_sql.length && i < parm_sql.length; i++) {
                if (Character.isWhitespace(this_sql[i]) 
                        && Character.isWhitespace(parm_sql[i])) {
                    continue;
                }
                if (this_sql[i] != parm_sql[i]) {
                    // Prints the codes of the first differing characters and their index to
                    // stdout.
                    System.out.println((short)this_sql[i]);
                    System.out.println((short)parm_sql[i]);
                    System.out.println(i);
                    return false;
                }
            }
            // Every stored bind value must equal the caller's value at the same index; extra
            // caller variables are ignored, while fewer, or a null list, throws.
            for (int i = 0; i < this.bindVars.size(); i++) {
                if (!((String)this.bindVars.get(i)).equals(((BindVariable)bindVars.get(i)).getVarValue())) {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Getter.
         * @return the response.
         */
        private Element getResponse() {
            return response;
        }
    }
}
