/*
 * Runs the action item's Performance Warehouse statements, which are read by element name from a
 * per-product run_statement_conf.xml. Within main, four queries are loaded, the "pw" connection is
 * opened, the step-table statement is executed and committed, and the step value is read. If that
 * value is 0, the update statement and then the step statement are executed, with a commit after
 * each. A nonzero value means no update runs. With -v, only a failure line (for a zero step) or a
 * progress line is printed, but the step-table statement has still been executed. Exceptions are
 * printed as +FAIL-RESOURCE lines and not turned into a nonzero exit code.
 */
package com.sydalia.db.utils.runStatementsInActionItems;

import com.sydalia.shared.connectionpool.ConnectionManager;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The purpose of this class is to run the Performance Warehouse statements of an action item.
 * The queries used are stored in the file products/PRODUCT/conf/run_statement_conf.xml.
 * The program accepts 2 parameters:
 *  -pProductName - The product the update is done for.
 *  -v - only for indicating if the program should run the real code or only print verify message
 *
 */
public class RunStatementsInActionItems {

    /**
     * Separator used to build the relative path products/<product>/conf/run_statement_conf.xml.
     */
    private static final String pathSep=  System.getProperty("file.separator");
    public RunStatementsInActionItems() {

    }
    public static void main(String[] args) {
        int foundStep = 0;
        boolean verify = false;
        boolean foundError = false;
        java.sql.Connection PWCon = null;
        String productCode = "";
        String actionItemCode = "";
        String errorMessageCode = "";
        // Only ever printed, as "finishedOK=0", on the success path.
        String finishedOK="0";
        String createStepTable="";
        // Each argument is echoed. A "-p" prefix takes the rest of the argument as the product, so
        // "-psybase" gives "sybase", and the last -p wins.
        for (int i = 0; i < args.length; i++) {
            //Get product name
            if (args[i].startsWith("-p")) {
                productCode = args[i].substring(2);
                System.out.println("productCode="+productCode);
            }
            System.out.println("args[i]="+args[i]);
            if (args[i].equals("-v")) {
                verify = true;
            }
        }
        // Without a product everything after this is skipped and main returns normally.
        if (productCode.equals("")) {
            if (verify) {
                System.out.println("+FAIL-RESOURCE\n+650:missing product name parameter");
                System.out.println("+PARAM details=missing product name parameter");
            } else
                System.out.println("Missing product name parameter");
            foundError = true;
        }
       if (!foundError) {
        // Matched case-insensitively. Any other product leaves both codes empty, but it is still
        // used to build the configuration path.
        if (productCode.equalsIgnoreCase("oracle" ))
        {
            actionItemCode="957";
            errorMessageCode="956";
        }
        else if (productCode.equalsIgnoreCase("sql-server" ))
        {
            actionItemCode="5816";
            errorMessageCode="5817";
        }
        else if (productCode.equalsIgnoreCase("sybase" ))
        {
            actionItemCode="23606";
            errorMessageCode="23607";
        }
        //Configuration file for updating
        String QUERY_FILE = "products"+pathSep+productCode+pathSep+"conf"+pathSep+"run_statement_conf.xml";
            // Exceptions not caught by the inner handlers end up here and are printed with the
            // error code. main then returns, so the exit code stays 0.
            try {
                // the configuration file maps
                //  updatestatement - The actual statement
                //  verifyStatement - The statement that reads the step of the action item
                //  createStepTable - statement that creates the step table
                //  updateStep - statement to update action index for the action item
                SAXBuilder builder = new SAXBuilder();
                // keep external entities out of the configuration file
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // A missing or malformed file throws and goes straight to the outer catch.
                Document doc = builder.build(new File(QUERY_FILE));
                String updateStatmentsQuery = null;
                String verifyStatementQuery = null;
                String updateStepQuery = null;
                String createStepTableQuery = null;

                Element queriesRoot = doc.getRootElement();
                //get update statement
                updateStatmentsQuery = queriesRoot.getChildText("updatestatement");
                if (updateStatmentsQuery == null)
                {
                    if (verify){
                         System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                 ":failed to get updateStatmentsQuery from file"+QUERY_FILE);
                         System.out.println("+"+errorMessageCode+
                                 "failed to get updateStatmentsQuery from file"+QUERY_FILE);
                    }
                    else
                        System.out.println("Failed to get updateStatmentsQuery from file"+QUERY_FILE);
                    foundError = true;
                }
                // Lookups are chained, so only the first missing element is reported.
                if (!foundError) {
                    //get verify statement
                    verifyStatementQuery = queriesRoot.getChildText("verifyStatement");
                    if (verifyStatementQuery == null)
                    {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to get verifyStatement from file"+QUERY_FILE);
                             System.out.println("+"+errorMessageCode+
                                     "failed to get verifyStatement from file"+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get verifyStatement from file"+QUERY_FILE);
                        foundError = true;
                    }
                }
                if (!foundError) {
                    //get create step table statement
                    createStepTableQuery = queriesRoot.getChildText("createStepTable");
                if (createStepTableQuery == null)
                {
                    if (verify){
                         System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                 ":failed to create step table from file"+QUERY_FILE);
                         System.out.println("+"+errorMessageCode+
                                 "failed to create step table from file "+QUERY_FILE);
                    }
                    else
                        System.out.println("Failed to get create step table from file"+QUERY_FILE);
                    foundError = true;
                }
                }
                if (!foundError) {
                    //get update step statement
                    updateStepQuery = queriesRoot.getChildText("updateStep");
                    if (updateStepQuery == null)
                    {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to get updateStep from file"+QUERY_FILE);
                             System.out.println("+"+errorMessageCode+
                                     "failed to get updateStep from file"+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get updateStep from file"+QUERY_FILE);
                        foundError = true;
                    }
                }

                if (!foundError){
                    ConnectionManager conManager = null;
                    conManager = ConnectionManager.getInstance();
                    // The connection named "pw" must be configured in ConnectionManager. A null
                    // result stops the run.
                    PWCon = conManager.getConnection("pw");
                    if (PWCon == null) {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to establish connection to Performance Warehouse");
                             System.out.println("+"+errorMessageCode+
                                     "failed to establish connection to Performance Warehouse");
                        }
                        else
                            System.out.println("Failed to establish connection to Performance Warehouse");
                        foundError = true;
                    }
                }

                if(!foundError){
                    System.out.println("in create table");
                    PreparedStatement prepCreateStepTable = null;
                    // Runs in both normal and -v mode, before auto-commit is turned off and before
                    // the step value is read.
                    prepCreateStepTable = PWCon.prepareStatement(createStepTableQuery);
                    prepCreateStepTable.execute();
        	    PWCon.commit();
                    if (prepCreateStepTable == null){
                        System.out.println("Failed to create table step in the PW.");
                        foundError = true;
                    }
                }

                // Any earlier failure ends main here, after only its own message has been printed.
                if(foundError)
                    return;

                    // From here on, changes become permanent only at the explicit commits.
                    PWCon.setAutoCommit(false);
                    // check whether the action item still needs to run
                    PreparedStatement verifyStmt = null;
                    verifyStmt = PWCon.prepareStatement(verifyStatementQuery);
                    System.out.println("verifyStmt=\n"+verifyStmt);
                    if (verifyStmt == null)
                    {
                        System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                ":failed to prepare verify statement");
                        System.out.println("+"+errorMessageCode+
                                "failed to prepare verify statement");
                        foundError = true;
                    }
                    else{
                        try{
                        // Only the first column of the first row is used. With no row, foundStep
                        // stays 0 and no progress line is printed here.
                        java.sql.ResultSet result = verifyStmt.executeQuery();
                        if (result.next()) {
                            foundStep = result.getInt(1);
                            System.out.println("foundStep = "+foundStep);
                            System.out.println("+PROGRESS\n+100 100\n");
                        }
                        result.close();
                        }
                        catch(SQLException e1){
                            System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                    ":failed to get step numebr from PW");
                            System.out.println("+"+errorMessageCode+
                                    "failed to get step numebr from PW "+e1);
                            foundError = true;
                        }


                    }
                    verifyStmt.close();
                if (!foundError) {
                    System.out.println("verify = "+verify);
                    if (verify){
                        // A zero step value in -v mode is reported as still pending and ends main,
                        // skipping the final code printout.
                        if (foundStep == 0){
                            System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+": still need to run action item");
                             System.out.println("+"+errorMessageCode+":Still need to run action item");
                            return;
                        }
                        else
                            System.out.println("+PROGRESS\n+100 100\n");
                    }
                    else{
                     try{
                        PreparedStatement updateStmt = null;
                        // The update statement is executed and committed only for a zero step
                        // value. With any other value nothing runs, but the success message below
                        // is still printed.
                        if (foundStep == 0){
                        updateStmt = PWCon.prepareStatement(updateStatmentsQuery);
                	updateStmt.execute();
                        PWCon.commit();
                        if (updateStmt == null){
                            System.out.println("Failed to update PW.");
                            foundError = true;
                        }
                        }
                        if (!foundError){
                                System.out.println("Update PW statements completed successfully.");
                        }
                        if (!foundError){
                            //get update step statement
                            updateStepQuery = queriesRoot.getChildText("updateStep");
                            if (updateStepQuery == null)
                            {
                                if (verify){
                                     System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                             ":failed to get updateStep from file"+QUERY_FILE);
                                     System.out.println("+"+errorMessageCode+
                                             "failed to get updateStep from file"+QUERY_FILE);
                                     foundError = true;
                                }
                                else
                                    System.out.println("Failed to get updateStep from file"+QUERY_FILE);
                                foundError = true;
                            }
                            else
                                System.out.println("finishedOK="+finishedOK);
                           }

        		// The step statement runs only after a successful update on a zero step value, and
        		// it gets its own commit.
        		if (!foundError && (foundStep == 0)) {
        		    PreparedStatement updateStepStmt = null;
        		    updateStepStmt=PWCon.prepareStatement(updateStepQuery);
        		    updateStepStmt.execute();
        		    PWCon.commit();
        		    }
        		// Printed whether or not any statement was executed.
        		System.out.println("+PROGRESS\n+100 100\n");
                      }
                catch(SQLException e1){
                    System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                    ":failed to get step number from PW");
                    System.out.println("+"+errorMessageCode+
                            "failed to get step number from PW"+e1);

                }
                }
                }
                // Reached on the success path and after a SQL failure in the run section, but not
                // after the earlier returns.
                System.out.println("errorMessageCode="+errorMessageCode);
            } catch (Exception e) {
                System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                ":failed to update PW");
        System.out.println("+"+errorMessageCode+
                "failed to update PW"+e);
            }
    }
    }
}
