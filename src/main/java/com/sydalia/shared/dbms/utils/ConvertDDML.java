/*
 * Generates DBMS-specific SQL install scripts from DDML XML definitions, or, when the first
 * argument is CREATE_JAVA_CLASSES, hands off to LoadClassesGenerator. main walks every
 * dbms/version/partition combination in DBS, derives an output folder and file name for each,
 * skips combinations the product code excludes, and calls convert for the rest. convert parses
 * each delimited input into Tables, either directly or through a per-dbms ddmls.xml control file
 * that lists DDML files and extra SQL scripts. It then renders DDL for the event, runs PRES
 * command substitution and writes or appends the result to one output file. convert sets the
 * shared partition flag and clears the duplicate-index map at the start of every call, because
 * that state is static and outlives a call.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.BaselineTable;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pres.Configuration;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class ConvertDDML {

    /**
     * When false, every exit point of main returns instead of calling System.exit, so main can run
     * inside a caller's JVM. When true, the process ends with status 2 on failure and 0 otherwise.
     */
    public static boolean m_exit = true;

    /**
     * Each entry is {dbms, version, partition flag}. A flag of "1" selects the partitioned folder
     * and partitioned DDL, and "0" selects nopartition. main runs one conversion per entry in this
     * order, so a version listed with both flags is written into two folders.
     */
    private static final Object[] DBS = new Object[] {
            new String[] { "oracle", "8", "1" },
            new String[] { "oracle", "8", "0" },
            new String[] { "oracle", "9", "1" },

            new String[] { "oracle", "9", "0" },
            new String[] { "oracle", "10", "1" },
            new String[] { "oracle", "10", "0" },
            new String[] { "oracle", "11", "1" },
            new String[] { "oracle", "11", "0" },
            new String[] { "oracle", "12", "1" },
            new String[] { "oracle", "12", "0" },

            new String[] { "mssql", "9", "1" },
            new String[] { "mssql", "9", "0" },
            new String[] { "mssql", "10", "0" },
            new String[] { "mssql", "10", "1" },
            new String[] { "mssql", "11", "1" },
            new String[] { "mssql", "12", "1" },

            new String[] { "udb", "8.1", "0" },
            new String[] { "udb", "9.1", "0" },
            new String[] { "udb", "9.5", "0" },
            new String[] { "udb", "10.1", "0" },
            new String[] { "udb", "10.5", "0" },
    };

    /**
     * Appended to args[3] when that argument is given, so args[3] acts as a base directory holding
     * files/pres.properties.
     */
    private static final String PRES_FILE_LOCATION = "/files/pres.properties";

    /**
     * args[0] is either CREATE_JAVA_CLASSES or a product code. For conversion, args[1] holds
     * '@'-separated input file names, args[2] the output root, and the optional args[3] the base
     * for the PRES properties file.
     */
    public static void main(String[] args) throws Exception {

        // Code generation mode passes args[1] to args[4] to LoadClassesGenerator and never reaches
        // the conversion loop, because each path below returns or exits.
        if (args[0].equals("CREATE_JAVA_CLASSES")) {
            if (args.length < 5) {
                System.out.println("FAIL to convert file.");
            }
            int generated = LoadClassesGenerator.generate(args[1],args[2],args[3],args[4]);

            // A result of -1 is treated as failure and mapped to exit status 2.
            if (generated == -1)
            {
                if (!m_exit)  { return; }
                System.exit(2);
            }

            if (!m_exit) { return; }

            System.exit(0);
        }

        // With fewer than four arguments no properties location is set here.
        if (args.length > 3) {
            String presFileLocation = args[3] + PRES_FILE_LOCATION;
            Configuration.setPresProperties(presFileLocation);
        }

        String product = args[0];
        // main produces install scripts only; UNINSTALL and UPGRADE are reachable only by calling
        // convert directly.
        String event = "INSTALL";

        // Set when convert reports at least one failed input file. It decides between exit status
        // 2 and 0 once every combination has run.
        boolean failures = false;
        for (int i = 0; i < DBS.length; i++) {

            String dbms = ((String[]) DBS[i])[0];
            String version = ((String[]) DBS[i])[1];
            String partition = ((String[]) DBS[i])[2];
            // Flag "1" maps to the partitioned subfolder; any other value maps to nopartition.
            String partitionFolder = partition.equals("1") ? "partitioned" : "nopartition";

            // For example, product OR with oracle version 10 gives OR_, then the lowered event,
            // then _oracle_10g.sql.
            String outputFileName = calculateFileName(product, dbms, version, event);
            String outputLocation;

            // Each branch builds args[2]/<dbms folder><version folder>/<partition folder>, or
            // leaves null when the product code is excluded for that dbms. For example,
            // args[2]=out with oracle 10 partitioned gives out/oracle10g/partitioned.
            if (dbms.equals("oracle")) {

                // Product codes are compared ignoring case; these codes produce no oracle scripts.
                if (product.equalsIgnoreCase("SQ") || product.equalsIgnoreCase("ISSQ") ||
                        product.equalsIgnoreCase("SY") || product.equalsIgnoreCase("ISSY") ||
                        product.equalsIgnoreCase("UD") || product.equalsIgnoreCase("ST")) {
                    outputLocation = null;
                }
                else {
                    outputLocation = args[2] + "/" + "oracle";
                    if (version.equals("8")) {
                        outputLocation += "8i/";
                    } else if (version.equals("9")) {
                        outputLocation += "9i/";
                    } else if (version.equals("10")) {
                        outputLocation += "10g/";
                    } else if (version.equals("11")) {
                        outputLocation += "11g/";
                    } else if (version.equals("12")) {
                        outputLocation += "12c/";
                    }
                    outputLocation += partitionFolder;
                }
            }
            else if (dbms.equals("mssql")) {

                // These product codes produce no MSSQL scripts. Versions 9 to 12 map to the folder
                // suffixes 2005, 2008, 2012 and 2014, e.g. out/MSSQL2012/partitioned.
                if (product.equalsIgnoreCase("OR") || product.equalsIgnoreCase("ISOR") || product.equalsIgnoreCase("UD")) {
                    outputLocation = null;
                }
                else {
                    outputLocation = args[2] + "/" + "MSSQL";
                    if (version.equals("9")) {
                        outputLocation += "2005/";
                    } else if (version.equals("10")) {
                        outputLocation += "2008/";
                    } else if (version.equals("11")) {
                        outputLocation += "2012/";
                    } else if (version.equals("12")) {
                        outputLocation += "2014/";
                    }
                    outputLocation += partitionFolder;
                }
            }
            else if (dbms.equals("postgres")) {

                if (product.equalsIgnoreCase("OR") || product.equalsIgnoreCase("ISOR") || product.equalsIgnoreCase("UD")) {
                    outputLocation = null;
                }
                else {
                    outputLocation = args[2] + "/" + "POSTGRES";
                    if (version.equals("9.1")) {
                        outputLocation += "9.1/";
                    }
                    outputLocation += partitionFolder;
                }
            }
            else {

                // Any dbms other than oracle, mssql and postgres lands here and is laid out under
                // UDB. These product codes produce no UDB scripts; udb 9.5 unpartitioned gives
                // out/UDB9.5/nopartition.
                if (product.equalsIgnoreCase("OR") || product.equalsIgnoreCase("ISOR") ||
                    product.equalsIgnoreCase("SQ") || product.equalsIgnoreCase("ISSQ") ||
                    product.equalsIgnoreCase("SY") || product.equalsIgnoreCase("ISSY") || product.equalsIgnoreCase("ST")) {
                    outputLocation = null;
                }
                else {

                    outputLocation = args[2] + "/" + "UDB";
                    if (version.equals("8.1")) {
                        outputLocation += "8.1/";
                    } else if (version.equals("9.1")) {
                        outputLocation += "9.1/";
                    } else if (version.equals("9.5")) {
                        outputLocation += "9.5/";
                    } else if (version.equals("10.1")) {
                        outputLocation += "10.1/";
                    } else if (version.equals("10.5")) {
                        outputLocation += "10.5/";
                    }
                    outputLocation += partitionFolder;
                }
            }

            // A null location means the product skips this combination entirely: no folder and no
            // file are created.
            if (outputLocation != null) {

                File outputLocationFile = new File(outputLocation);
                // The result of mkdirs is not checked. A folder that cannot be created surfaces as
                // a FileNotFoundException inside convert, which records the input file as failed.
                outputLocationFile.mkdirs();

                try {
                    // A non-null list means at least one input file failed. convert catches
                    // per-file errors itself, so an exception reaching the catch below comes from
                    // work outside its per-file loop.
                    ArrayList<String> failedFiles = convert(args[1], "@", event, outputLocation + "/" + outputFileName, dbms, version, partition.equals("1"));
                    if (failedFiles != null) {
                        failures = true;
                    }
                } catch (Exception e) {
                    System.out.println("FAIL to convert file: " + outputLocation + "/" + outputFileName + ".");
                    System.out.println("dbms: " + dbms);
                    System.out.println("version: " + version);
                    e.printStackTrace();

                    // Should not exit here. Because there are still many combinations to be run.
                }
            }
        }
        // Status 2 is returned only after every combination has been attempted.
        if (failures) {
            if (!m_exit) { return; }
            System.exit(2);
        }

        if (m_exit) {
            System.exit(0);
        }
    }

    /**
     * Builds <product>_<lowered event>_<dbms>_<version><suffix>.sql. Only oracle gets a suffix: i
     * for 8 and 9, c for 12, and g for any other version. mssql 11, for example, ends in
     * _mssql_11.sql with no suffix.
     */
    private static String calculateFileName(String productCode, String dbms, String version, String event) {

        String outputFile = productCode + "_";
        outputFile += EnhancedString.lower(event) + "_";
        outputFile += dbms + "_";
        outputFile += version;

        if (dbms.equals("oracle")) {
            if (version.equals("9") || version.equals("8")) {
                outputFile += "i"; // Oracle 8i or 9i
            }
            else if (version.equals("12")) {
                outputFile += "c"; // Oracle 12c
            }
            else {
                outputFile += "g"; // Oracle 10g or 11g
            }
        }

        outputFile += ".sql";

        return outputFile;
    }

    /**
     * Converts each input named in inputFileNames, split on any character of delimiter, to SQL for
     * event, and writes all results into outputFileName. The file is truncated at the first write
     * of the call and appended to afterwards. A null outputFileName still parses and renders but
     * writes nothing. Returns the names of the inputs that failed, or null when none did.
     */
    public static ArrayList<String> convert(String inputFileNames, String delimiter, String event,
                                            String outputFileName, String dbType, String dbVersion,
                                            boolean partitioned) throws Exception {

        ArrayList<String> failedFilesList = null;

        StringTokenizer st = new StringTokenizer(inputFileNames, delimiter);

        boolean isFirst = true;

        // This flag is static and shared, so it is set before any Tables is built in this call.
        DdmlFileReader.partitionEnabled = partitioned;

        List<Element> sqlScriptsElements = null;
        String containingFolder = null;
        // Cleared at the start of every call, because BaselineTable keeps this map statically
        // across calls and combinations.
        BaselineTable.resetDupIndexNamesMap();

        // The filegroup keys are set to PRIMARY only for MSSQL, before any input file is parsed.
        if (dbType.equals(DBTypes.MS_SQL_NAME)) {
            // All special filegroups are mapped to PRIMARY for MSSQL
            // TODO get rid of the hard-coded Primary
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/stats-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/normalized-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/sts-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/availability-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/baseline-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/environment-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/events-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/internal-fg-name", "PRIMARY");
            DdmlFilesReader.setFileGroupName("registry/products/pw/ddml/filegroups/index-fg-name", "PRIMARY");
        }

        // Each token is handled in its own try, so one bad file is recorded and the remaining
        // files still convert.
        while (st.hasMoreTokens()) {
            String fileName = null;
            try {

                fileName = st.nextToken();

                Tables tabs = null;

                //Holds the old version DDML objects; only set when upgrading
                Tables oldDDMLTab = null;

                // This copy is used only for suffix matching; the original fileName is still used
                // to open the file.
                String fn = EnhancedString.lower(fileName);
               if (fn.endsWith("ddmls.xml"))
                {
                    // A control file for another dbms (e.g. oracle_ddmls.xml during an mssql run)
                    // leaves tabs null. Nothing is then written for it, and it is not reported as
                    // failed.
                    if (fn.indexOf(dbType+ "_ddmls.xml") != -1)
                    {
                        //process files in ddmls.xml
                        File controlFile = new File(fileName);
                        //find out the folder so that we can get the file relative to it
                        containingFolder = controlFile.getAbsoluteFile().getParent()+"/";
                        // Listed names are resolved against containingFolder, the control file's
                        // absolute parent plus '/'. A control file at /x/mssql_ddmls.xml listing
                        // a.xml therefore reads /x/a.xml.
                        Element root = new XmlBuilder(controlFile).getRoot();
                        List<Element> pwFiles = XmlUtility.getChildren(root, "pw-ddml-file");
                        List<Element> psFiles = XmlUtility.getChildren(root, "ps-ddml-file");
                        Iterator<Element> i = null;
                        Document doc = null;
                        String pwFileName = null;
                        String psFileName = null;
                        Tables t = null;

                        // pw-ddml-file entries are read before ps-ddml-file entries. The first
                        // parsed Tables becomes the accumulator, and each later one is appended to
                        // it.
                        if (pwFiles != null && pwFiles.size() > 0) {
                            i = pwFiles.iterator();
                            while (i.hasNext())
                            {
                                pwFileName = containingFolder+ i.next().getAttributeValue("name");
                                doc = new XmlBuilder(pwFileName).getDocument();
                                t = new Tables(doc, System.out, dbType, dbVersion);
                                if (tabs == null)
                                {
                                   tabs = t;
                                }
                                else
                                {
                                    tabs.append(t);
                                }
                            }
                        }

                        if (psFiles != null && psFiles.size() > 0) {
                            i = psFiles.iterator();
                            while (i.hasNext())
                            {
                                psFileName = containingFolder+ i.next().getAttributeValue("name");
                                doc = new XmlBuilder(psFileName).getDocument();
                                t = new Tables(doc, System.out, dbType, dbVersion);
                                if (tabs == null)
                                {
                                   tabs = t;
                                }
                                else
                                {
                                    tabs.append(t);
                                }
                            }
                        }

                        // The sql-script list is kept only for a valid merged set during INSTALL.
                        // It is written after this file's DDL further down.
                        if (tabs != null && tabs.isValid()) {
                            if (event.equals("INSTALL")) {
                                sqlScriptsElements = XmlUtility.getChildren(root, "sql-script");
                            }
                        }
                    }
                }
                else
                {
                    // Any input not ending in ddmls.xml is parsed as a single DDML document.
                    Document doc = new XmlBuilder(fileName).getDocument();
                    tabs = new Tables(doc, System.out, dbType, dbVersion);
                    // For UPGRADE, the previous definition is read from a fixed relative path,
                    // resolved against the working directory, and passed to getUpgradeDDL together
                    // with the new tables.
                    if (event.equals("UPGRADE")) {
                        //read the old version tables XML
                        Document oldDoc = new XmlBuilder("products\\dbms\\files\\old-version-table-definition\\k.xml").getDocument();
                        oldDDMLTab = new Tables(oldDoc, System.out, dbType, dbVersion);
                    }
                }
                String outString = null;
                boolean isWrite = false;
                // tabs stays null when no DDML was read: a control file for another dbms, or one
                // listing no DDML files. An invalid set throws, so the file lands in the failed
                // list and none of it is written.
                if (tabs != null) {
                    if (!tabs.isValid()) {
                        throw new Exception("The DDML " + fileName + " is not valid");
                    }

                    if (event.equals("INSTALL")) {
                        outString = tabs.getDBMSSpecificDDL(dbType, dbVersion, partitioned, "\n", "\t", true, null);
                    }
                    if (event.equals("UNINSTALL")) {
                        outString = tabs.getDBMSSpecificDropDDL(dbType, dbVersion, "\n", "\t", true, null);
                    }
                    if (event.equals("UPGRADE")) {
                        outString = tabs.getUpgradeDDL(dbType, dbVersion, partitioned, "\n", "\t", true, null, oldDDMLTab);
                    }

                    // PRES commands in the rendered DDL are replaced for this dbms and version
                    // before writing.
                    SyntaxParser parser = new SyntaxParser();
                    outString = parser.substitutePresCommands(outString, dbType, dbVersion);

                    if (outputFileName != null) {
                        FileOutputStream fos = null;
                        // isFirst is local to the call, so the first file written truncates output
                        // left by an earlier run and every later file appends. Each chunk starts
                        // with two blank-line characters.
                        if (isFirst) {
                            //create a new file
                            fos = new FileOutputStream(new File(outputFileName));
                            isFirst = false;
                        } else {
                            //append to the existing file
                            fos = new FileOutputStream(new File(outputFileName), true);

                        }
                        fos.write("\n\n".getBytes());
                        fos.write(outString.getBytes());
                        fos.close();
                        isWrite = true;
                    }
                }
                //include sql script files listed in sql-script tag present in ddmls.xml
                if (sqlScriptsElements != null && sqlScriptsElements.size() > 0 && outputFileName != null) {
                    // Appends unless nothing has been written yet in this call, in which case the
                    // file is truncated. The scripts are written once.
                    FileOutputStream fos = new FileOutputStream(new File(outputFileName), !isFirst);
                    // From here on, later inputs in the same call append to the file.
                    isFirst = false;
                    addSqlScripts(sqlScriptsElements, fos, containingFolder);
                    fos.close();
                    sqlScriptsElements = null;
                    isWrite = true;
                }

                // Oracle scripts are terminated with a commit and a '/' line
                if (isWrite && dbType.equals(DBTypes.ORACLE_NAME) &&  outputFileName != null) {

                    // For oracle, each input that wrote anything gets its own commit and '/'
                    // terminator, not only the last one.
                    FileOutputStream fos = new FileOutputStream(new File(outputFileName), true);
                    fos.write("\ncommit \n /".getBytes());
                    fos.close();
                }

            } catch (Exception exp) {
                // The failed name is collected and the loop moves on to the next token.
                exp.printStackTrace();
                System.out.println("File " + fileName + " is failed to be converted with error: " + exp.getMessage());
                if (failedFilesList == null) {
                    failedFilesList = new ArrayList<String>();
                }
                failedFilesList.add(fileName);
            }
        }
        // Returns null rather than an empty list when every input converted; main checks only for
        // non-null to decide the exit status.
        return failedFilesList;
    }

    /**
     * Appends each listed SQL script to fos in list order. Each script is looked up in folder by
     * its bare file name.
     */
    private static void addSqlScripts(List<Element> sqlScriptsElements, FileOutputStream fos, String folder) throws IOException {

        Iterator<Element> iter = sqlScriptsElements.iterator();
        while (iter.hasNext())
        {
             Element e = iter.next();
             String fileName = e.getAttributeValue("name");
             // Only the part after the last '/' is kept, or after the last '\\' when there is no
             // '/'. For example, scripts/extra.sql becomes folder + extra.sql.
             int index = fileName.lastIndexOf('/');
             if (index == -1)
             {
                 index = fileName.lastIndexOf('\\');
             }
             if (index != -1)
             {
                 fileName = fileName.substring(index + 1);
             }
             fileName = folder + fileName;
             File f = new File(fileName);
             FileInputStream fis = new FileInputStream(f);
             // Copies in 1024-byte chunks and stops once read returns a count that is not
             // positive.
             byte[] b = new byte[1024];
             int i = fis.read(b);
             while (i > 0)
             {
                fos.write(b, 0, i);
                i = fis.read(b);
             }
             fis.close();
       }
    }

}
