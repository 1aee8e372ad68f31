/*
 * Runs every predefined query from XML files against a connection pool and records the ones that
 * fail. main reads the options, then either testFiles walks all matching files or handleFile
 * processes one. handleFile visits each database-type element and its predefined-query children.
 * handleQuery rewrites tilde placeholders into runnable text and splits multi-statement text, and
 * runQuery sends each statement and passes unexpected errors to addToPrintString. The collected
 * SQL text and error elements are per-instance state, and printStringToFile writes them to files
 * named after the current input file, so they must be flushed before the next file sets new names.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.TokFileList;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class PredefinedQueriesTestUtil {

    /**
     * Input directory; a file name given with -F is resolved relative to it.
     */
    private static final String prePath = "./products/dbms/files/predefined_queries/";
    /**
     * Output directory, created by main if it is not already a directory.
     */
    private static final String outputDir = "queries-test";
    
    /**
     * Name prefix passed to TokFileList to choose which input files are tested; empty by default.
     */
    private String m_starter = "";
    /**
     * When null, every child of a file's root element is treated as a database type; otherwise
     * only children with this element name are used.
     */
    private String m_dbname = null;
    /**
     * Output names derived per input file by handleFile and used by printStringToFile.
     */
    private String sqlFileName = "";
    private String errorFileName = "";

    /**
     * Collects "--name" headers and failing statement text for the current file; printStringToFile
     * writes it and testFiles resets it between files.
     */
    private String printString = "";
    /**
     * Root element that holds one query element per failure, created on the first failure by
     * addToPrintString.
     */
    private Element printErrorElement = null;

    public PredefinedQueriesTestUtil(String starter, String dbname) {
        m_starter = starter;
        m_dbname = dbname;
    }

    /**
     * @param args
     *            -S&lt;file prefix&gt;, -D&lt;db type&gt; or -F&lt;file name&gt;
     */
    public static void main(String[] args) {
        // Only the first two arguments are read, and -F is accepted only as the first. An
        // unrecognized argument is reported and the run continues with defaults. For example,
        // "-Fx.xml -Dhsql" tests only the hsql section of x.xml.
        String starter = "";
        String dbname = null;
        String fileName = null;
        if (args != null && args.length > 0)
        {
            if (args[0].startsWith("-S")) {
                starter = args[0].substring(2);
            }
            else if (args[0].startsWith("-D")) {
                dbname = args[0].substring(2);
            }
            else if (args[0].startsWith("-F")) {
                fileName = args[0].substring(2);
            }
            else {
                System.out.println("Error: Argument " + args[0] + " is not valid.");
            }

            if (args.length > 1)
            {
                if (args[1].startsWith("-S")) {
                    starter = args[1].substring(2);
                }
                else if (args[1].startsWith("-D")) {
                    dbname = args[1].substring(2);
                }
                else {
                    System.out.println("Error: Argument " + args[1] + " is not valid.");
                }
            }
        }
        PredefinedQueriesTestUtil util = new PredefinedQueriesTestUtil(starter, dbname);
        File dir = new File(outputDir);
        if(!dir.isDirectory()) {
            dir.mkdir();
        }
        
        // Without -F, every file matching the prefix is tested. Otherwise the single file is
        // tested and its results are written here, because handleFile itself writes nothing.
        if (fileName == null) {
            util.testFiles();
        }
        else {
            File file = new File(prePath + fileName);
            util.handleFile(file);
            if(util.printString != "") {
            	util.printStringToFile();
        	}
        }
    }
    /**
    * Test the predefine queries files.
    */
    private void testFiles() {
        // Lists the files in the input directory that start with the prefix and end in ".xml".
        TokFileList fileList = new TokFileList(prePath, m_starter, ".xml");
        
        File[] files = fileList.fileList();
        
        for(int i = 0; i < files.length; i++) {
        	// The previous file's results are flushed before handleFile overwrites sqlFileName and
        	// errorFileName; the check after the loop flushes the last file.
        	if(printString != "") {
        		printStringToFile();
        		printString = "";
        		printErrorElement = null;
        	}
            handleFile(files[i]);
        }
        if(printString != "") {
        	printStringToFile();
    	}
    }
    
    /**
     * Test a single predefined queries file.
     * 
     * @param file
     *            the predefined queries file
     */
    private void handleFile(File file) {
        // Output names come from the text before the first dot, e.g. "abc.xml" gives "abc.sql" and
        // "abc_error.xml". Outputs left by an earlier run are deleted first.
        String fi = file.getName();
        String subName = fi.substring(0, fi.indexOf("."));
        sqlFileName = subName + ".sql";
        errorFileName = subName + "_error" + ".xml";
        File f = new File(outputDir + "\\" + sqlFileName);
        if(f.exists()) {
            f.delete();
        }
        f = null;
        f = new File(outputDir + "\\" + errorFileName);
        if(f.exists()) {
            f.delete();
        }
        f = null;
        
        // A parse failure is printed and the file is skipped, so the remaining files still run.
        try {
            XmlBuilder builder;
            builder = new XmlBuilder(file);
            Document doc =  builder.getDocument();
            Element root = doc.getRootElement();
            List dbTypes = null;
            if(m_dbname == null) {
                dbTypes = root.getChildren();
            }
            else {
                dbTypes = root.getChildren(m_dbname);
            }
            Iterator itor = dbTypes.iterator();
            while(itor.hasNext()) {
                Element db = (Element)itor.next();
                String dbType = db.getName();
                // Only predefined-query children of each database element are run, with the
                // element's name passed on as the database type.
                List predefinedQueries = db.getChildren("predefined-query");
                Iterator itor2 = predefinedQueries.iterator();
                while(itor2.hasNext()) {
                    Element query = (Element)itor2.next();
                    handleQuery(query,dbType);
                }
            }
        }
        catch (PssInternalException xmlExp) {
            xmlExp.printMessageStackTrace();
        }
    }

    /**
     * @param query
     *            for the query that the method make it work
     */
    public void handleQuery(Element query, String dbType) {
        // Only text that begins with one of the listed lowercase keywords is run; any other text
        // is skipped.
        String queryName = query.getAttributeValue("name");
        String queryText = query.getChild("query-text").getAttributeValue("value");
        queryText = queryText.trim();
        if (!queryText.startsWith("select") && !queryText.startsWith("update") &&
                !queryText.startsWith("insert") && !queryText.startsWith("delete") &&
                !queryText.startsWith("truncate") && !queryText.startsWith("create")) {
            return;
        }
        // Substitute the ~placeholder~ tokens with test values
        while (queryText.indexOf("~") != -1) {
            // Each pass takes the first tilde and its partner, e.g. in "a = ~id~" the token is
            // "~id~", which falls through to "1". A token followed by '-' or '_' stops the whole
            // query without running it. Each replacement removes every occurrence of the token, so
            // the loop ends once no tilde remains.
            int index = queryText.indexOf("~");
            String subText = queryText.substring(index+1);
            int nextIndex = subText.indexOf("~");
            if (subText.length() > nextIndex + 1 && 
                    (subText.charAt(nextIndex + 1)=='-' || subText.charAt(nextIndex + 1)=='_')) {
                return;
            }
            String toSwitch = queryText.substring(index, index + nextIndex +2);
            // A token preceded by '!' is taken together with the '!' and one more character after
            // the closing tilde, and such tokens are removed.
            if (queryText.charAt(index - 1) == '!') {
                toSwitch = queryText.substring(index - 1, index + nextIndex + 3);
            }
            // Condition placeholders become the always-true " 1 = 1 ". Table-name and value-clause
            // placeholders can't be filled, so those queries are skipped.
            if(toSwitch.equals("~MULTIPLE_INCLUDE_LIST~") || toSwitch.equals("~MULTIPLE_EXCLUDE_LIST~")
                    || toSwitch.equals("~ADD-CONDITION~") || toSwitch.equals("~condition~")) {
                queryText = queryText.replaceAll(toSwitch, " 1 = 1 ");
            }
            else if (toSwitch.equalsIgnoreCase("~TABLE-NAME~") || toSwitch.equalsIgnoreCase("~VALUE-CLAUSE~") ||
                    toSwitch.equalsIgnoreCase("~table~")) {
                return;
            }
            else if (toSwitch.equalsIgnoreCase("~where~") || toSwitch.equalsIgnoreCase("~order_by~") ||
                    toSwitch.startsWith("!")) {
                queryText = queryText.replaceAll(toSwitch, "");
            }
            else if (toSwitch.equals("~return_name~")) {
                queryText = queryText.replaceAll(toSwitch, "new");
            }
            else {
                queryText = queryText.replaceAll(toSwitch, "1");
            }
        }
        // Queries under an "hsql" element run on pool "hsql"; all others use "pw".
        String connPool = "hsql";
        if(!dbType.equals("hsql")) {
            connPool = "pw";
        }
        InfraQueriesBuilder queryBuilder = new InfraQueriesBuilder(connPool, true);
        
        // Need to deal with ";" in a part of the query
        if (queryText.indexOf(";") != -1 && queryText.charAt(queryText.indexOf(";")-1) != '\'') {
            // When the first semicolon does not follow a quote, the text is split on every
            // semicolon. Each piece runs as the name plus its 1-based index, e.g. "q" gives "q1"
            // and "q2", each on its own builder.
            StringTokenizer tokens = new StringTokenizer(queryText,";");
            int i=0;
            while (tokens.hasMoreTokens()) {
                i++;
                String token = tokens.nextToken();
                runQuery(queryName + String.valueOf(i), token, new InfraQueriesBuilder(connPool, true));
            }
        }
        else {
            // Otherwise the whole text runs on the builder created above.
            runQuery(queryName, queryText, queryBuilder);
        }
    }
    
    /**
     * Run the query.
     * 
     * @param queryName
     *            For the name of the query (not predefined query name)
     * @param query
     *            For the query text
     * @param queryBuilder
     *            for the queryBuilder that we use to make the query work
     */
    private void runQuery(String queryName, String query, QueriesBuilder queryBuilder) {
        // Every call adds a free query to the given builder, so each statement is run with its own
        // builder.
        queryBuilder.addFreeQuery(queryName, query, null);
        // The error element is looked up under rowset when present, else under the root. A code of
        // "0" means success, and nothing is recorded.
        try {
        	Element result = queryBuilder.sendRequestToFocal().getRootElement();
        	Element rowset = result.getChild("rowset");
        	Element error = null;
        	String code = null;
        	if (rowset != null) {
        		error = rowset.getChild("error");
        	}
        	else {
        		error = result.getChild("error");
        	}
            
            code = error.getChildText("code");
            // If success
            if (code.equals("0")) {
                return;
            }
            
            // Failures whose external description starts with one of these prefixes are ignored,
            // so only other errors reach the output.
            String externalDescription = error.getChildText("external-description");
            // Have special expression for the errors that are not constant to test.
            if(externalDescription != null && 
            		(externalDescription.startsWith("Integrity constraint violation") || 
            		externalDescription.startsWith("Violation of") ||
            		externalDescription.startsWith("Attempt to insert null") ||
            		externalDescription.startsWith("There is already an object") ||
            		externalDescription.startsWith("Syntax error converting datetime from character string"))) {
                return;
            }
            addToPrintString(queryName, query, error);
        }
        catch (RetrieverException rExp) {
            // Request failures are only printed; the query is not recorded.
            rExp.printMessageStackTrace();
        }
        return;
    }
    
    /**
     * Appends the statement as a "--" name line and the text ended by a semicolon. The error is
     * detached from the response and moved under a new query element named after the statement.
     */
    private void addToPrintString(String queryName, String queryText, Element error) {
        printString += "\n";
        printString += "--" + queryName + "\n\n";
        printString += queryText + ";" + "\n";
        Element query = new Element("query").setAttribute("name", queryName);
        error.detach();
        query.addContent(error);
        if(printErrorElement == null) {
            printErrorElement = new Element("root");
        }
        printErrorElement.addContent(query);
    }
    /**
     * Writes the SQL text, then the error XML. If the SQL file can't be opened, the XML is not
     * written either.
     */
    private void printStringToFile() {
        
        try {
            PrintWriter out = new PrintWriter( new FileOutputStream( outputDir + "\\" +sqlFileName ) );
            out.print( printString );
            out.close();
        }
        catch ( FileNotFoundException e ) {
            System.out.println("Error: can't write license file ("+ sqlFileName + ") to output file.");
            return;
        }
        try {
            XmlPrinter printer = new XmlPrinter(printErrorElement);
            printer.print(outputDir + "\\" +errorFileName);
        }
        catch(PssInternalException xExp) {
            xExp.printMessageStackTrace();
        }
    }
}
