/*
 * Collects IVP messages into a map ordered by key and renders them either as a compact pass/fail
 * block or as a full text listing. It can also save itself to a file and load itself back with
 * Java serialization. setMessages replaces the contents, while addMessages merges into them; both
 * record whether any error message arrived. The overall succeeded flag is separate and is changed
 * only by setReportFailed.
 */
package com.sydalia.pulse.pulseInfra.ivp;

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

	/**
	 * Sorted by IVPMessageKey.compareTo, so output lists messages by name, then sub-key; a message
	 * with an equal key overwrites the earlier one.
	 */
	private TreeMap<IVPMessageKey, IVPMessage> messagesSet;
	/**
	 * Once set, this stays true until clear, even if the error message is later overwritten by an
	 * info message with the same key.
	 */
	private boolean failsExist = false;
	private boolean reportSuccedded = true; 


	public IVPReport() {
		messagesSet = new TreeMap<IVPMessageKey, IVPMessage>();
	}

	public void setReportFailed() {
		reportSuccedded = false;
	}

	private void clear() {
		messagesSet.clear();
		failsExist = false;
	}

	private void addMessagesFromList(ArrayList<IVPMessage> ivpMessages) {

		for (Iterator<IVPMessage> it = ivpMessages.iterator(); it.hasNext();) {
			IVPMessage message = it.next();
			if (message instanceof IVPErrorMessage)
				failsExist = true;
			messagesSet.put(message.getKey(), message);
		}
	}

	public void setMessages(ArrayList<IVPMessage> ivpMessages) {

		clear();
		addMessagesFromList(ivpMessages);
	}

	public void addMessages(ArrayList<IVPMessage> ivpMessages) {

		addMessagesFromList(ivpMessages);
	}

	public String getIVPInfraFormat() {

		String result = "";

		// Example: two error messages give "+FAIL" followed by each one's inIVPInfraFormat text in
		// key order; with no errors only "+SUCCESS" is written.
		if (failsExist) {
			result += "+FAIL\n";
			for (Iterator<IVPMessage> it = messagesSet.values().iterator(); it.hasNext();) {
				IVPMessage message = it.next();
				if (message instanceof IVPErrorMessage) {
					IVPErrorMessage errorMessage = (IVPErrorMessage) message;
					result += errorMessage.inIVPInfraFormat();
				}
			}
		} else {
			result += "+SUCCESS\n";
		}
		return result;
	}

	public String getStringFormat() {
		// This header reflects only reportSuccedded, so it can say SUCCEDDED while error messages
		// are listed below.
		String report = "IVP Report: " + (reportSuccedded ? "SUCCEDDED\n" : "FAILED\n");
		if (messagesSet.isEmpty()) {
			report += "No Messages.";
		} else {
			report += "Messages:\n";
			for (Iterator<IVPMessage> it = messagesSet.values().iterator(); it.hasNext();) {
				IVPMessage message = it.next();
				report += message.toString() + "\n";
			}
		}
		return report;
	}

	/**
	 * Returns the live map, so changes made through it skip the failsExist tracking.
	 */
	public TreeMap<IVPMessageKey, IVPMessage> getMessagesSet() {

		return messagesSet;
	}

	public void save(String fileName) throws IOException {
		File file = new File(fileName);
		save(file);
	}

	public void save(File file) throws IOException {
		File parent = file.getParentFile();
		// Creates missing parent directories so that saving into a new folder does not fail.
		if (parent != null)
			parent.mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// Writes the whole report, so every message's parameters, throwable and data object must
		// be serializable, or writeObject throws NotSerializableException.
		oos.writeObject(this);
		oos.flush();
		oos.close();
		bos.close();
		fos.close();
	}

	public static IVPReport load(String fileName) throws IOException, ClassNotFoundException {

		File file = new File(fileName);
		return load(file);
	}

	public static IVPReport load(File file) throws IOException, ClassNotFoundException {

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
