/*
 * IVPReport collects IVP messages in a map sorted by message key and tracks whether any of them is
 * an error. It renders them in two text forms: a terse infra form that lists only the error
 * messages under a +FAIL or +SUCCESS header, and a readable form that lists every message.
 * setMessages replaces the contents, while addMessages merges into them, and a message with an
 * existing key overwrites the earlier one. The report can be written to a file and read back
 * through Java object serialization.
 */
package com.sydalia.storage.agent.ivp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class IVPReport implements Serializable {

    // All the reported messages.
    private TreeMap<IVPMessageKey, IVPMessage> messagesSet;
    /**
     * Set when any error message is added and reset only by clear, so it stays true across later
     * merges; it selects the FAIL branch of getIVPInfraFormat.
     */
    private boolean failsExist = false;
    /**
     * Independent of failsExist: only setReportFailed changes it, nothing resets it, and it
     * affects only the header of getStringFormat.
     */
    private boolean reportSuccedded = true;

    public IVPReport() {
        messagesSet = new TreeMap<>();
    }

    public void setReportFailed() {
        reportSuccedded = false;
    }

    private void clear() {
        messagesSet.clear();
        failsExist = false;
    }

    /**
     * Each element must be an IVPMessage, or the cast throws ClassCastException and leaves the
     * messages already added in place. put replaces any message with an equal key, so for
     * duplicates the last one wins.
     */
    private void addMessagesFromList(ArrayList ivpMessages) {
        Iterator it = ivpMessages.iterator();
        while (it.hasNext()) {
            IVPMessage message = (IVPMessage) it.next();

            if (message instanceof IVPErrorMessage) {
                failsExist = true;
            }

            messagesSet.put(message.getKey(), message);
        }
    }

    /**
     * Clearing first drops both the old messages and the fail flag; reportSuccedded is left as it
     * was.
     */
    public void setMessages(ArrayList ivpMessages) {
        clear();
        addMessagesFromList(ivpMessages);
    }

    public void addMessages(ArrayList ivpMessages) {
        addMessagesFromList(ivpMessages);
    }

    /**
     * Example: with one info message and one error message, the result is "+FAIL\n" followed by
     * the error's inIVPInfraFormat text; info messages are omitted, and errors appear in key
     * order.
     */
    public String getIVPInfraFormat() {
        String result = "";
        if (failsExist) {
            result = result + "+FAIL\n";
            Iterator it = messagesSet.values().iterator();
            while (it.hasNext()) {
                IVPMessage message = (IVPMessage) it.next();

                if (message instanceof IVPErrorMessage) {
                    IVPErrorMessage errorMessage = (IVPErrorMessage) message;
                    result = result + errorMessage.inIVPInfraFormat();
                }
            }
        }
        else {
            result = result + "+SUCCESS\n";
        }
        return result;
    }

    public String getStringFormat() {
        String report = "IVP Report: " + ((reportSuccedded) ? "SUCCEDDED\n"
                : "FAILED\n");
        if (messagesSet.isEmpty()) {
            report += "No Messages.";
        }
        else {
            report += "Messages:\n";
            Iterator it = messagesSet.values().iterator();
            while (it.hasNext()) {
                IVPMessage message = (IVPMessage) it.next();
                report += message.toString() + "\n";
            }
        }

        return report;
    }

    /**
     * Returns the live map, so a caller's changes alter the report without updating failsExist.
     */
    public TreeMap getMessagesSet() {
        return messagesSet;
    }

    public void save(String fileName) throws IOException {
        File file = new File(fileName);
        save(file);
    }

    /**
     * Missing parent directories are created first, and a failure there surfaces as an IOException
     * from FileOutputStream. writeObject throws NotSerializableException if any stored message is
     * not serializable.
     */
    public void save(File file) throws IOException {

        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(file);

        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        oos.flush();
        oos.close();
        bos.close();
        fos.close();
    }

    public static IVPReport load(String fileName) throws IOException,
            ClassNotFoundException {

        File file = new File(fileName);
        return load(file);
    }

    /**
     * The cast throws ClassCastException if the file holds an object of another type.
     */
    public static IVPReport load(File file) throws IOException,
            ClassNotFoundException {

        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        ObjectInputStream ois = new ObjectInputStream(bis);

        IVPReport ivpReport = (IVPReport) ois.readObject();
        ois.close();
        bis.close();
        fis.close();
        return ivpReport;
    }
}
