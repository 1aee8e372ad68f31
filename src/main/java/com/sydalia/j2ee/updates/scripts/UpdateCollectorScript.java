/*
 * Merges settings from the backed-up config files into the newly installed ones. doWork runs three
 * steps in a fixed order. First, java-class entries found only in the new Ignore.xml are added to
 * the old Ignore.xml, which then replaces the new file. Second, the psft.pt8.net* entry is removed
 * from that result. Third, top-level collector.xml elements missing from the backup are appended
 * to the backup tree, which is written over the new collector.xml. Each step rereads files from
 * disk, so the removal sees the merge's output. Failures are logged, wrapped in
 * PssInternalException, and run turns them into exit status -1.
 */
package com.sydalia.j2ee.updates.scripts;

import com.sydalia.j2ee.updates.UpdateLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class UpdateCollectorScript implements Runnable {

	public static void main(String[] args) {
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("j2ee.update", "JE", "JECOL", null, null);
		new Thread(pssThreadGroup, new UpdateCollectorScript()).start();
	}

	@Override
	public void run() {
		try {
			doWork();
			System.out.println("+PROGRESS\n+100 100");
			System.exit(0);
		} catch (Throwable e) {
			UpdateLogger.getLogger().severe("-1", "error in update j2ee collector", null, e);
			System.out.println(
					"+FAIL-RESOURCE\n+11100:update j2ee fail\n+PARAM details=error in update j2ee collector. For more information check the Update log file: j2ee.update.");
			System.exit(-1);
		}
	}

	private void doWork() throws Throwable {
		try {
			// we add the additional java classes to Ignore.xml
			UpdateLogger.getLogger().info("-1", "Starting Update Collector script", null);
			mergeIgnoreXmlFile();
			UpdateLogger.getLogger().info("-1", "Handled ignore XML merge", null);
			// Remove psft.pt8.net* value
			removeIgnoreElement("psft.pt8.net*");
			UpdateLogger.getLogger().info("-1", "Handled remove psft.pt8.net* value", null);
			
			mergeCollectorXmlFile();
			UpdateLogger.getLogger().info("-1", "Finished Update Collector script", null);
		} catch (Throwable e) {
			UpdateLogger.getLogger().severe("Error retrieving at j2ee UpdateCollectorScript" + e.getMessage(), e);
			// The wrapped exception is logged again at severe level by run's catch before the
			// exit.
			throw new PssInternalException(e);
		}
	}

	private void mergeCollectorXmlFile() throws PssInternalException {
		// Collector V9
		File fileCollectorV9 =  new File("products/j2ee/config/collector_backup_V90x.xml");
		// With no collector backup, the new collector.xml is left exactly as installed.
		if(!fileCollectorV9.exists()) {
			return;
		}
		Element rootCollectorV9 = new XmlBuilder(fileCollectorV9).getRoot();
		List<Element> collectorElementsV9 = rootCollectorV9.getChildren();

		// Collector New
		File fileCollectorNew = new File("products/j2ee/config/collector.xml");
		Element rootCollectorNew = new XmlBuilder(fileCollectorNew).getRoot();
		List<Element> collectorElementNew = rootCollectorNew.getChildren();
		
		List<Element> newElementsToAdd = new LinkedList<Element>();
		// Matching is by element name only, so a new element whose name already appears among the
		// backup's top-level children is dropped even if its content differs. For example, backup
		// children a,b and new children b,c add only c.
		for (Element elementNew : collectorElementNew) {
			if(!isElementExist(collectorElementsV9, elementNew)) {
				newElementsToAdd.add(elementNew);
			}
		}
		
		// Detaching happens in a second loop because detach removes each element from the live
		// child list that the first loop walks.
		for (Element element : newElementsToAdd) {
			rootCollectorV9.addContent(element.detach());
		}
		
		// The backup's element order is kept, with the added elements at the end. The result
		// overwrites the new collector.xml, while the backup file itself is unchanged.
		new XmlPrinter(rootCollectorV9).print(fileCollectorNew);
	}

	private boolean isElementExist(List<Element> list, Element element) {
		String name = element.getName();
		for (Element elementAtList : list) {
			if (elementAtList.getName().equals(name))
				return true;
		}
		return false;
	}

	private void mergeIgnoreXmlFile() throws PssInternalException {
		File fileIgnoreNew = new File("products/j2ee/config/instrumenter/Ignore.xml");
		Element rootIgnoreNew = new XmlBuilder(fileIgnoreNew).getRoot();
		// Assumes ignore-config/java-classes exists. A missing level gives null, and the next
		// getChild call throws NullPointerException; a java-class without class-name fails the
		// same way on trim.
		Element elementIgnoreNew = rootIgnoreNew.getChild("ignore-config").getChild("java-classes");

		ArrayList<String> ignoreNewList = new ArrayList<String>();
		for (final Element element : XmlUtility.getChildren(elementIgnoreNew, "java-class")) {
			ignoreNewList.add(element.getChildText("class-name").trim());
		}
		
		// create pre Ignore.xml list
		File fileIgnorePrev =  new File("products/j2ee/config/instrumenter/Ignore_backup_V90x.xml");
		// If there is no backup, the method returns before touching the file, so the new
		// Ignore.xml stays as installed.
		if(!fileIgnorePrev.exists()) {
			return;
		}
		Element rootIgnorePrev = new XmlBuilder(fileIgnorePrev).getRoot();
		Element elementIgnorePrev = rootIgnorePrev.getChild("ignore-config").getChild("java-classes");
		ArrayList<String> ignorePrevList = new ArrayList<String>();
		for (final Element element : XmlUtility.getChildren(elementIgnorePrev, "java-class")) {
			ignorePrevList.add(element.getChildText("class-name").trim());
		}

		// Keeps only names that the old file lacks. For example, new {A,B,C} minus old {B,D} gives
		// {A,C}, and D survives because the old file becomes the base.
		ignoreNewList.removeAll(ignorePrevList);

		// replace the new Ignore.xml with the old backed-up Ignore.xml
		new LocalFilesUtility().copyFile(
				"products/j2ee/config/instrumenter/Ignore_backup_V90x.xml",
				"products/j2ee/config/instrumenter/Ignore.xml",true);
		
		// The file is reread after the copy so the additions land in the old content now on disk.
		fileIgnoreNew = new File("products/j2ee/config/instrumenter/Ignore.xml");
		rootIgnoreNew = new XmlBuilder(fileIgnoreNew).getRoot();
		elementIgnoreNew = rootIgnoreNew.getChild("ignore-config").getChild("java-classes");

		// Names are appended after the existing entries in the order they appeared in the new
		// file.
		while (!ignoreNewList.isEmpty()) {
			// need to clear the white spaces (in case they exists) from the string we draw from array list
			String className = ignoreNewList.remove(0).trim();

			// create java class
			Element child = new Element("java-class");
			child.addContent(new Element("class-name").setText(className));
			elementIgnoreNew.addContent(child);
		}

		new XmlPrinter(rootIgnoreNew).print(fileIgnoreNew);
	}

	private void removeIgnoreElement(String valueToRemove) throws PssInternalException {
		File fileIgnoreNew = new File("products/j2ee/config/instrumenter/Ignore.xml");
		Element rootIgnoreNew = new XmlBuilder(fileIgnoreNew).getRoot();
		Element elementIgnoreNew = rootIgnoreNew.getChild("ignore-config").getChild("java-classes");
		
		Element toRemove = null;
		for (final Element element : XmlUtility.getChildren(elementIgnoreNew, "java-class")) {
			String className = element.getChildTextTrim("class-name").trim();
			UpdateLogger.getLogger().info("-1","java-class entry is:"+className,null);
			// This is an exact, case-sensitive comparison, so the asterisk is matched literally.
			// If several entries match, only the last one found is removed.
			if (valueToRemove.equals(className)){
				UpdateLogger.getLogger().info("-1","Update Ignore.xml: Found entry to remove:"+className,null);
				toRemove = element;
			}
		}
		if (toRemove != null){
			elementIgnoreNew.removeContent(toRemove);
			UpdateLogger.getLogger().info("-1","Update Ignore.xml: Removed entry.",null);
		}

		// The file is rewritten even when no entry matched.
		new XmlPrinter(rootIgnoreNew).print(fileIgnoreNew);
	}
}
