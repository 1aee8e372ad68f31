/*
 * Fills a hash column in Performance Warehouse rows, using SQL that is read by element name from a
 * per-product XML file and run over the "pw" connection from the shared connection manager. All
 * the work runs in main as a chain of stages guarded by one foundError flag, so each stage runs
 * only if every earlier stage passed. In normal mode it runs the select query, writes a collapsed
 * hash of each row's first column back in batches, and repeats the select until it returns no
 * rows. After that, the step query runs only if the stored step value is zero and the count query
 * reports zero rows left. With -v nothing is written: it only prints +FAIL-RESOURCE or +PROGRESS
 * lines based on the step value.
 */
package com.sydalia.db.utils.populateConsisentHv;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.hash.ConsistentHashValue;

import java.io.File;
import java.sql.PreparedStatement;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The purpose of this class is to fill in the consistent Hash Value of the
 * Performance Warehouse statements (or batches).
 * The queries used are stored in the file products/PRODUCT/conf/consistent_hv_conf.xml.
 * The program accepts 3 parameters:
 *  -pProductName - The product the update is done for.
 *  -cNumber      - How many rows to update before commiting the changes. The number
 *                  is optional and default is 1000.
 *  -v - only for indicating if the program should run the real code or only print verify message
 *  The program exits with 1 if an exception is thrown.
 *
 */
public class UpdateConsistentHv {

    /**
     * Separator used to build the configuration path, which is relative to the working directory,
     * for example products/oracle/conf/consistent_hv_conf.xml on a system that uses "/".
     */
    private static final String pathSep=  System.getProperty("file.separator");
    public UpdateConsistentHv() {

    }
    public static void main(String[] args) {
        int statementCount = 0;
        // Batch size used when no -c argument is given. With 0 or a negative value, statementCount
        // never equals it, so each pass is written and committed only once, by the tail block
        // after the row loop.
        int commitEvery = 1000;
        int totalCount = 0;
        int foundStep = 0;
        boolean verify = false;
        boolean foundError = false;
        boolean foundMore = false;
        boolean continueLoop = true;
        java.sql.Connection PWCon = null;
        String productCode = "";
        String actionItemCode = "";
        String errorMessageCode = "";
        String entityName = "";
        // Options are matched by prefix and their values are joined to the flag, so "-poracle"
        // gives "oracle" and "-c500" gives 500. A repeated option overrides the earlier one.
        for (int i = 0; i < args.length; i++) {
            //Get product name
            if (args[i].startsWith("-p")) {
                productCode = args[i].substring(2);
            }
            // get how many statements to update before commit
            if (args[i].startsWith("-c")) {
                // A non-numeric value throws here, before the try block, so it ends the program
                // without the "Error" message.
                commitEvery = Integer.parseInt(args[i].substring(2));
            }
            if (args[i].equals("-v")) {
                verify = true;
            }
        }
        // Without a product every later stage is skipped and main returns normally, without
        // calling System.exit(1).
        if (productCode.equals("")) {
            if (verify) {
                System.out.println("+FAIL-RESOURCE\n+650:missing product name parameter");
                System.out.println("+PARAM details=missing product name parameter");
            } else
                System.out.println("Missing product name parameter");
            foundError = true;
        }
       if (!foundError) {
        // The product is compared case-insensitively. Any other product leaves the codes and
        // entityName empty, but it still reads the file from products/<name>/conf and runs.
        if (productCode.equalsIgnoreCase("oracle" ))
        {
            actionItemCode="954";
            errorMessageCode="956";
            entityName="statements";
        }
        else if (productCode.equalsIgnoreCase("sql-server" ))
        {
            actionItemCode="5809";
            errorMessageCode="5811";
            entityName="batches";
        }
        else if (productCode.equalsIgnoreCase("sybase" ))
        {
            actionItemCode="23901";
            errorMessageCode="23903";
            entityName="batches";
        }
        //Configuration file for updating
        String QUERY_FILE = "products"+pathSep+productCode+pathSep+"conf"+pathSep+"consistent_hv_conf.xml";
            // Any exception from parsing or SQL is caught below. Batches committed before the
            // exception stay committed.
            try {
                // the configuration file maps
                //  getstatements - The statement that retrieves the rows to update
                //  updatestatement - The actual statement
                //  verifyStatement - The statement that reads the step of the action item
                //  updateStep - statement to update action index for the action item
                //  checkFinish - statement that counts the rows still left to update
                SAXBuilder builder = new SAXBuilder();
                // keep external entities out of the configuration file
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // A missing or malformed file makes build throw, which leads to the "Error"
                // message and exit code 1.
                Document doc = builder.build(new File(QUERY_FILE));
                String updateStatmentsQuery = null;
                String checkFinishQuery = null;
                String getStatmentsQuery = null;
                String verifyStatementQuery = null;
                String updateStepQuery = null;
                Element queriesRoot = doc.getRootElement();
                //get statements to update
                getStatmentsQuery = queriesRoot.getChildText("getstatements");
                if (getStatmentsQuery == null)
                {
                    if (verify){
                         System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                 ":failed to get getstatements from file "+QUERY_FILE);
                         System.out.println("+PARAM reason=failed to get getstatements from file "+QUERY_FILE);
                    }
                    else
                        System.out.println("Failed to get getstatements from file "+QUERY_FILE);
                    foundError = true;
                }
                // Each lookup runs only if the previous ones succeeded, so only the first missing
                // element is reported.
                if (!foundError){
                    //get update statement
                    updateStatmentsQuery = queriesRoot.getChildText("updatestatement");
                    if (updateStatmentsQuery == null)
                    {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to get updatestatement from file "+QUERY_FILE);
                             System.out.println("+PARAM reason=failed to get updatestatement from file "+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get updatestatement from file "+QUERY_FILE);
                        foundError = true;
                    }
                }
                if (!foundError) {
                    //get verify statement
                    verifyStatementQuery = queriesRoot.getChildText("verifyStatement");
                    if (verifyStatementQuery == null)
                    {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to get verifyStatement from file "+QUERY_FILE);
                             System.out.println("+PARAM reason=failed to get verifyStatement from file "+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get verifyStatement from file "+QUERY_FILE);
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
                                     ":failed to get updateStep from file "+QUERY_FILE);
	                     System.out.println("+PARAM reason=failed to get updateStep from file "+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get updateStep from file "+QUERY_FILE);
                        foundError = true;
                    }
                }
                if (!foundError) {
                    //get check finish statement
                    checkFinishQuery = queriesRoot.getChildText("checkFinish");
                    if (checkFinishQuery == null)
                    {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to get checkFinish from file "+QUERY_FILE);
                             System.out.println("+PARAM reason=failed to get checkFinish from file "+QUERY_FILE);
                        }
                        else
                            System.out.println("Failed to get checkFinish from file "+QUERY_FILE);
                        foundError = true;
                    }
                }
                if (!foundError){
                    ConnectionManager conManager = null;
                    conManager = ConnectionManager.getInstance();
                    // The connection name "pw" must be known to ConnectionManager. A null result
                    // is reported as a connection failure.
                    PWCon = conManager.getConnection("pw");
                    if (PWCon == null) {
                        if (verify){
                             System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                     ":failed to establish connection to Performance Warehouse");
                             System.out.println("+PARAM reason=failed to establish connection to Performance Warehouse");
                        }
                        else
                            System.out.println("Failed to establish connection to Performance Warehouse");
                        foundError = true;
                    }
                }
                if (!foundError) {
                    // With auto-commit off, updates become permanent only at the explicit commit
                    // calls below.
                    PWCon.setAutoCommit(false);
                    // check if statements need to be updated
                    PreparedStatement verifyStmt = null;
                    verifyStmt = PWCon.prepareStatement(verifyStatementQuery);
                    if (verifyStmt == null)
                    {
                        System.out.println("+FAIL-RESOURCE\n+"+errorMessageCode+
                                ":failed to prepare verify statement");
                        System.out.println("+PARAM reason=failed to prepare verify statement");
                        foundError = true;
                    }
                    else{
                        // Only the first column of the first row is read. If the query returns no
                        // rows, foundStep stays 0, which is treated as "not done yet".
                        java.sql.ResultSet result = verifyStmt.executeQuery();
                        if (result.next()) {
                            foundStep = result.getInt(1);
                        }
                        result.close();
                    }
                    verifyStmt.close();
                }
                if (!foundError) {
                    if (verify){
                        // A step value of 0 means rows are still pending and is reported with the
                        // action item code. Any other value reports full progress.
                        if (foundStep == 0)
                            System.out.println("+FAIL-RESOURCE\n+"+actionItemCode+": there are still "+entityName+" to update");
                        else
                            System.out.println("+PROGRESS\n+100 100\n");
                    }
                    else{
                        // In normal mode the update loop runs whatever the step value is. The step
                        // value only controls the check and step update that follow.
                        PreparedStatement updateStmt = null;
                        PreparedStatement getStmt = null;

                        getStmt = PWCon.prepareStatement(getStatmentsQuery);
                        if (getStmt == null)
                        {
                            System.out.println("Failed to retrieve "+entityName+" for update.");
                            foundError = true;
                        }
                        if (!foundError){
                            updateStmt = PWCon.prepareStatement(updateStatmentsQuery);
                            if (updateStmt == null)
                            {
                                System.out.println("Failed to update "+entityName+".");
                                foundError = true;
                            }
                        }
                        System.out.println("This process could take a while.");
                        System.out.println("Getting ready to retrieve "+entityName+".");

                        if (!foundError){
                            // The select is executed again on each pass until it returns no rows.
                            // This loop ends only if rows that were updated and committed stop
                            // matching the select query.
                            while(continueLoop){
			    	java.sql.ResultSet result = getStmt.executeQuery();
				foundMore = result.next();
                                continueLoop = foundMore;
                                while (foundMore) {
                                        try{
					// Column 1 must be a String. If the cast or the hash fails, 0 is stored for
					// that row instead and the row is still updated.
					updateStmt.setObject(1, new Long(ConsistentHashValue.getCollapsedHashValue(((String) result.getObject(1)))));
                                        }
                                        catch (Exception e){
                                            System.out.println("Failed to calculate consistent HV for batch "+result.getObject(2));
					    updateStmt.setObject(1, new Long(0));
                                        }
                                        finally
                                        {
					    // Binding is in finally so that it runs after both the success and the
					    // failure path. Parameter 2 takes column 2, and for products other than
					    // oracle parameter 3 takes column 3, so the update statement needs two or
					    // three placeholders to match.
					    updateStmt.setObject(2, result.getObject(2));
                                            if(!productCode.equalsIgnoreCase("oracle"))
                                                updateStmt.setObject(3, result.getObject(3));
					    updateStmt.addBatch();
					    statementCount++;
					    totalCount++;
					    // Example: with commitEvery 1000 and 2500 rows in one pass, commits happen
					    // at 1000 and 2000, and the remaining 500 are committed by the tail block
					    // below.
					    if (statementCount == commitEvery)
					        {
                                                updateStmt.executeBatch();
					        PWCon.commit();
					        statementCount = 0;
						System.out.println("Finished updating "+String.valueOf(totalCount)+" "+ entityName+".");
					        }
					    foundMore = result.next();
                                        }
                                    }
                                // Flushes the rows left over from a partial batch at the end of
                                // each pass. It resets the counter so the next pass starts a fresh
                                // batch.
                                if (statementCount > 0)
                                    {
				    updateStmt.executeBatch();
				    PWCon.commit();
                                    System.out.println("Finished updating "+String.valueOf(totalCount)+" "+entityName+".");
				    statementCount = 0;
                                    }
                                }
                        //need to update step
                        if (foundStep == 0){
                            PreparedStatement checkFinish =null;
                            // The count query and step update run only when the step value read
                            // earlier was 0.
                            checkFinish=PWCon.prepareStatement(checkFinishQuery);
                            boolean finishedUpdate = false;
                            if (checkFinish == null)
                                {
                                System.out.println("failed to prepare check finish statement");
                                foundError = true;
                            }
                            else
                                {
				java.sql.ResultSet result = checkFinish.executeQuery();
                                if (result.next()) {
                                    // The update counts as finished only when the first column of
                                    // the first row is 0. No rows leaves finishedUpdate false, so
                                    // the step is not updated.
                                    finishedUpdate = (result.getInt(1) == 0);
                                }
				result.close();
                                // things finished correctly so notify the PW
                                if (finishedUpdate){
                                    PreparedStatement updateStepStmt = null;
			            updateStepStmt=PWCon.prepareStatement(updateStepQuery);
                                    // The step update gets its own commit, after all hash batches
                                    // are already committed.
                                    updateStepStmt.execute();
				    PWCon.commit();
                                }
                                }
                            }
                        // Printed whenever no error was flagged, including when the step was not
                        // updated.
                        if (!foundError)
                                System.out.println("Consistent Hash Value updating completed successfully.");
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception ends the process with exit code 1 after printing it.
                System.out.println("Error " + e);
                System.exit(1);
            }
    }
    }
}
