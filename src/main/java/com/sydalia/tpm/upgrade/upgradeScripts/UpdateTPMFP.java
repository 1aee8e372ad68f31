/*
 * Builds the TPM copy of focalpoint-config.xml by reading the JE server's version, taking selected
 * elements from the local TPM file into it, and writing the merged result back over that TPM file.
 * main runs the work on a thread inside a logging thread group; run calls updateFocalPointConfig,
 * which calls updateElement once per tag and then prints the merged tree. Success or failure is
 * reported on standard output, and any Throwable ends the process with exit code -1.
 */
package com.sydalia.tpm.upgrade.upgradeScripts;

import com.sydalia.shared.util.db.Installation;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

public class UpdateTPMFP implements Runnable {
	public static void main(String[] args) throws PssInternalException {
		String logFilename = "tpm.focal";
		// The worker thread is created inside this group, built with the same "TP" and "FP" codes
		// the upgrade logger uses.
		ThreadGroup threads = new LogThreadGroupExtension(logFilename, "TP", "FP", null, null);
		new Thread(threads, new UpdateTPMFP()).start();
	}

	public void run() {
		try {
			updateFocalPointConfig();
			System.out.println("+PROGRESS\n+100 100");
		} catch (Throwable oe) {
			TPMUpgradeLogger.getLogger().severe("-1", "TPM upgarde fails: Error when trying to update focalpoint-config.xml file.", null, oe);
			System.out.println("+FAIL-RESOURCE\n+3900019:TPM upgarde fails\n+PARAM details:=Error when trying to update focalpoint-config.xml file. For more information check the upgrade log file: tpm.upgrade");
			System.exit(-1);
		}
	}

	private void updateFocalPointConfig() throws PssInternalException {
		TPMUpgradeLogger.getLogger().fine("-1", "Start updating focalpoint-config.xml", null);
		String jeServerName = new Installation("JE", "FP").getServerName();
		FilesHandler filesHandler = new FilesHandler(jeServerName);
		String focalPointConfigContent = filesHandler.getFileContent("products/j2ee/focalpoint/config/focalpoint-config.xml");
		TPMUpgradeLogger.getLogger().info("-1", "Retrieving products/j2ee/focalpoint/config/focalpoint-config.xml content from " + jeServerName + " server", null);

		// Relative to the working directory; this one file is both the source of the new values
		// and, at the end, the output target.
		File tpmFocalPointConfig = new File("products/tpm/focalpoint/config/focalpoint-config.xml");
		Element tpmFocalPointConfigRoot = new XmlBuilder(tpmFocalPointConfig).getRoot();
		Element jeFocalPointConfigRoot = XmlBuilder.loadString(focalPointConfigContent).getRoot();
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "product-id", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "log-name", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "log-filename", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "product-code", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "technology-code", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "data-retriever-conf-file", false);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "logging", true);
		updateElement(jeFocalPointConfigRoot, tpmFocalPointConfigRoot, "harvester", true);

		// The JE tree, now carrying the TPM values, overwrites the TPM file it was read from.
		new XmlPrinter(jeFocalPointConfigRoot).print(tpmFocalPointConfig);
		TPMUpgradeLogger.getLogger().info("-1", "focalpoint-config.xml update is done.", null);
	}

	/**
	 * Missing tags are appended at the end of the root. For an existing scalar tag only the text
	 * is copied, so JE's attributes stay: JE <log-name>a</log-name> and TPM <log-name>b</log-name>
	 * give <log-name>b</log-name>. With replaceElement, the whole TPM subtree replaces JE's and
	 * moves to the end of the root.
	 */
	private void updateElement(Element jeFocalpointConfigRoot, Element tpmFocalpointConfigRoot, String elementTag, boolean replaceElement) throws PssInternalException {
		TPMUpgradeLogger.getLogger().info("-1", "Updating " + elementTag + " tag.", null);
		Element newElement = tpmFocalpointConfigRoot.getChild(elementTag);
		Element tpmOldElement = jeFocalpointConfigRoot.getChild(elementTag);
		if (null == tpmOldElement) {
			// A clone is added because JDOM lets an element have only one parent, and the original
			// still belongs to the TPM tree.
			jeFocalpointConfigRoot.addContent((Element) newElement.clone());
		} else if (replaceElement) {
			tpmOldElement.detach();
			jeFocalpointConfigRoot.addContent((Element) newElement.clone());
		} else
			tpmOldElement.setText(newElement.getText());
		TPMUpgradeLogger.getLogger().info("-1", elementTag + " is updated.", null);
	}
}
