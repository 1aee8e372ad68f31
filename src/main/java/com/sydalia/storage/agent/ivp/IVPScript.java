/*
 * IVPScript describes one externally configured check command, runs it, and turns the result into
 * an IVP message. A static loader parses an XML file into a shared list, recording in
 * loadException and loadedXmlFile the outcome of the last load. generateIVPScriptMessages then
 * runs each loaded script and adds a message that describes the configuration. Loading has to
 * happen before generation; otherwise only the configuration message, plus a load-failure message
 * if one was recorded, is produced. The platform's file separator decides whether the Unix or the
 * Windows command line is read.
 */
package com.sydalia.storage.agent.ivp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IVPScript {

    private IVPMessageKey key;
    private String ivpDescription;

    private String command;
    /**
     * args[0] is the command and the remaining entries are the configured arguments; the array
     * goes to Runtime.exec unchanged. It is null when the script element has no command line for
     * this OS.
     */
    private String[] args;
    /**
     * Decides whether a non-zero exit becomes an error message, which makes the report fail, or an
     * info message flagged as an internal error.
     */
    private boolean isPublic;

    /**
     * Shared by all instances and replaced on every load; null means either that nothing was
     * loaded or that the last load failed.
     */
    private static ArrayList ivpScripts = null;

    public IVPScript(IVPMessageKey key,
                     String ivpDescription,
                     boolean isPublic,
                     String command,
                     String[] args) {
        this.key = key;
        this.ivpDescription = ivpDescription;
        this.command = command;
        this.args = args;
        this.isPublic = isPublic;
    }

    public String toString() {
        String rc = "";

        rc += "key=" + key;
        rc += ",ivpDescription=" + ivpDescription;
        rc += ",isPublic=" + isPublic;

        rc += ",command=" + command;

        // args is null when no command line is configured for this OS
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                rc += ",arg[" + i + "]=" + args[i];
            }
        }

        return rc;
    }

    /**
     * Describes the static state: the source file, followed by each script's toString, or
     * "ivpScripts=null" when no list is held.
     */
    public static String toFullString() {

        String rc = "IVP-scripts configuration loaded from file "
                    + loadedXmlFile
                    + "\n\n";

        if (ivpScripts == null) {
            rc += "ivpScripts=" + ivpScripts;
        }
        else {
            rc += "ivpScripts list " + (isUnixOS() ? "(Unix)" : "(win)")
                  + ":\n";
            for (int i = 0; i < ivpScripts.size(); i++) {
                rc += ((IVPScript) ivpScripts.get(i)).toString() + "\n";
            }
        }

        return rc;
    }

    private static Exception loadException = null;
    private static File loadedXmlFile = null;

    // This is a static function that loads the file and saves its objects
    // (Global static member) of exist
    public static void loadIVPScriptsXmlFile(File xmlFile) {
        loadException = null;

        loadedXmlFile = xmlFile;

        if (xmlFile == null) {
            ivpScripts = null;
        }

        try {
            ivpScripts = loadIVPScripts(xmlFile);
        }
        catch (Exception e) {
            ivpScripts = null;
            loadException = e;
        }
    }

    /**
     * A null name is passed on as a null File.
     */
    public static void loadIVPScriptsXmlFile(String fileName) {
        File file = null;
        if (fileName != null) {
            file = new File(fileName);
        }
        loadIVPScriptsXmlFile(file);
    }

    // Parse the IVP Scripts xml file
    // Using JDOM parser
    private static ArrayList loadIVPScripts(File ivpScriptsXmlFile)
            throws Exception {

        ArrayList ivpScriptsList = new ArrayList();

        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        try {
            Document xmlDoc = builder.build(ivpScriptsXmlFile);

            // Get the root element
            Element xmlRootElement = xmlDoc.getRootElement();

            // Get the ivp-scripts element
            Element xmlElement = xmlRootElement.getChild("ivp-scripts");

            // Get a list of the ivp-script elements
            List xmlScriptsList = xmlElement.getChildren("ivp-script");

            for (int i = 0; i < xmlScriptsList.size(); i++) {
                String args[] = null;

                IVPMessageKey key = null;

                String subKey = null;
                String keyStr = "";
                String description = "";
                // Defaults for missing elements: an empty key string, an empty description, and a
                // public script.
                boolean isPublic = true;
                String command = "";

                xmlElement = (Element) xmlScriptsList.get(i);

                Element valueElement;

                // "key"
                valueElement = xmlElement.getChild("key");
                if (valueElement != null) {
                    keyStr = valueElement.getText();
                }

                // "sub-key"
                valueElement = xmlElement.getChild("sub-key");
                if (valueElement != null) {
                    subKey = valueElement.getText();
                }

                // "description"
                valueElement = xmlElement.getChild("description");
                if (valueElement != null) {
                    description = valueElement.getText();
                }

                // "is-public"
                valueElement = xmlElement.getChild("is-public");
                if (valueElement != null) {
                    // Only "yes", in any letter case, makes the script public; any other text,
                    // such as "true", makes it non-public.
                    isPublic = valueElement.getText().equalsIgnoreCase("yes");
                }

                // command line element
                if (isUnixOS()) {
                    // xmlElement is reused here and now points at the command-line element rather
                    // than the script element; that is harmless because every script-level field
                    // has already been read, and the next iteration reassigns it from the list.
                    xmlElement = xmlElement.getChild("unix-cmdline");
                }
                else {
                    xmlElement = xmlElement.getChild("win-cmdline");
                }

                if (xmlElement != null) {

                    // command
                    valueElement = xmlElement.getChild("command");

                    if (valueElement != null) {
                        command = valueElement.getText();
                    }

                    // args
                    List osList = xmlElement.getChildren("arg");

                    int size = osList.size();

                    // One extra slot holds the command. Example: command "check.sh" with arg
                    // children "a" and "b" gives {"check.sh","a","b"}; with no command child,
                    // args[0] is "".
                    args = new String[size + 1];

                    args[0] = command;

                    for (int j = 0; j < size; j++) {
                        valueElement = (Element) osList.get(j);
                        args[j + 1] = valueElement.getText();
                    }
                }

                // An empty sub-key is treated as absent, so the key is built from the name alone.
                if ((subKey == null) || subKey.equals("")) {
                    key = new IVPMessageKey(keyStr);
                }
                else {
                    key = new IVPMessageKey(keyStr, subKey);
                }

                // Add new Object to the list of objects to save.
                IVPScript ivpScript = new IVPScript(key,
                                                    description,
                                                    isPublic,
                                                    command,
                                                    args);

                ivpScriptsList.add(ivpScript);
            }

            return ivpScriptsList;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    private static String fileSeparator = System.getProperty("file.separator");

    /**
     * Unix is assumed only when the separator is "/"; any other separator selects win-cmdline.
     */
    public static boolean isUnixOS() {
        if (fileSeparator.equals("/")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Three outcomes: a non-zero exit on a public script yields an IVPScriptErrorMessage carrying
     * stdout; a non-zero exit on a non-public script yields an info message marked as an internal
     * error; exit zero yields an info message that is not marked. Any exception from exec, reading
     * or waiting, including the NullPointerException exec throws when args is null, yields an
     * internal-error info message that carries the exception text.
     */
    public IVPMessage execute() {

        IVPMessage ivp = null;
        try {
            Process process = Runtime.getRuntime().exec(args);
            final InputStream errStream = process.getErrorStream();
            Thread errDrainer = new Thread() {
                public void run() {
                    try {
                        byte[] buf = new byte[1024];
                        while (errStream.read(buf) != -1) {}
                    }
                    catch (Exception e) {}
                }
            };
            // A daemon thread, so a drainer that never finishes does not keep the JVM running.
            errDrainer.setDaemon(true);
            errDrainer.start();

            InputStreamReader isr = new InputStreamReader(process
                    .getInputStream());
            BufferedReader br = new BufferedReader(isr);

            String line = null;
            String executeStdout = "";
            // Only stdout is collected; stderr is drained and discarded on a separate thread so
            // the script cannot block on it.
            while ((line = br.readLine()) != null) {
                executeStdout += line + "\n";
            }

            // Reached only after stdout hits end of stream, which happens when the process closes
            // its output; waitFor then collects the exit code.
            int exitValue = process.waitFor();

            if ((exitValue != 0) && isPublic) {
                ivp = new IVPScriptErrorMessage(key, ivpDescription,
                                                executeStdout);

            }
            else {
                boolean isInternalError = false;
                String dataObject;
                if (exitValue != 0) {
                    dataObject = "IVPScript with Error exit value (not public)"
                                 + ",  stdout:\n" + executeStdout;
                    isInternalError = true;
                }
                else {
                    dataObject = "IVPScript sucessfull"
                                 + ",  stdout:\n" + executeStdout;
                }
                
                dataObject += "\n\nIVPScript details:" + toString();

                ivp = new IVPInfoMessage(key, ivpDescription,
                                         "DEFAULT_OBJECT_TYPE",
                                         dataObject, isInternalError);
            }
        }
        catch (Exception e) {
            String dataObject = "IVPScript execution FAILURE!!";
            dataObject += "\nexception=" + e.toString();
            
            dataObject += "\n\nIVPScript details:" + toString();

            ivp = new IVPInfoMessage(key, ivpDescription,
                                     "DEFAULT_OBJECT_TYPE",
                                     dataObject, true);
        }

        return ivp;
    }

    /**
     * Runs the loaded scripts one after another in list order, producing one message per script.
     * If no list is held but a load exception exists, one internal-error info message carries its
     * text. The configuration listing is always appended last, so the result is never empty.
     */
    public static ArrayList<IVPMessage> generateIVPScriptMessages() {

        ArrayList<IVPMessage> rc = new ArrayList<>();
        // Insert all the xml loaded IVP Scripts results messages
        if (ivpScripts != null) {
            for (int i = 0; i < ivpScripts.size(); i++) {
                IVPScript script = (IVPScript) ivpScripts.get(i);
                IVPMessage ivpMessage = script.execute();
                rc.add(ivpMessage);
            }
        }
        else {
            if (loadException != null) {
                IVPInfoMessage ivp = new IVPInfoMessage(
                    new IVPMessageKey(
                                      "com.sydalia.pulse.pulseInfra.ivp.ivpScripts.loadConfiguration"),
                    "Describe failure of IVPScripts configuration loading",
                    "TO_STRING_OBJECT_TYPE", loadException
                            .getMessage(), true);

                rc.add(ivp);
            }
        }

        IVPInfoMessage ivp = new IVPInfoMessage(
            new IVPMessageKey(
                              "com.sydalia.pulse.pulseInfra.ivp.ivpScripts.scriptsList"),
            "The list of the xml loaded ivp scripts",
            "TO_STRING_OBJECT_TYPE", toFullString());

        rc.add(ivp);

        return rc;
    }

    /**
     * Manual run: loads ivp.xml from the working directory, then prints the configuration and each
     * generated message with its index.
     */
    public static void main(String args[]) throws Exception {
        loadIVPScriptsXmlFile("ivp.xml");

        System.out.println(IVPScript.toFullString());

        System.out.println("generateIVPScriptMessages()");

        List list = IVPScript.generateIVPScriptMessages();

        for (int i = 0; i < list.size(); i++) {
            System.out.println(i + ":\n" + list.get(i));
        }
    }
}
