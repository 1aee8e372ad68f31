package com.sydalia.infra.supportfiles.core.listfiles;

import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedList;

/**
 * All the files under a folder, its sub folders included, taken when the list is built and sorted
 * newest first.
 */
public class SortedFilesList {
	private LinkedList<SortedFileItem> m_items = new LinkedList<SortedFileItem>();

	public SortedFilesList(String folder) {
		addFiles(new File(folder));
		Collections.sort(m_items);
	}

	private void addFiles(File folder) {
		File[] files = folder.listFiles();
		// an unreadable folder is skipped
		if (files == null)
			return;

		for (File file : files) {
			if (file.isDirectory())
				addFiles(file);
			else
				m_items.add(new SortedFileItem(file));
		}
	}

	/**
	 * One line per file: time, size and path.
	 */
	public void print(PrintStream out) {
		for (SortedFileItem item : m_items)
			item.print(out);
		out.flush();
	}
}
