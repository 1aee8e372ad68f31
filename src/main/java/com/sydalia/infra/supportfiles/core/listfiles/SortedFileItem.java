/*
 * Captures a file's path, length and modification time when it is constructed, and orders items
 * newest first, so a sorted collection lists recently changed files at the top.
 */
package com.sydalia.infra.supportfiles.core.listfiles;

import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;
import java.io.PrintStream;

public class SortedFileItem implements Comparable<SortedFileItem> {
	private String m_name;
	private long m_size;
	private long m_time;

	public SortedFileItem(File file) {
		m_name = file.getPath();
		m_size = file.length();
		m_time = file.lastModified();
	}

	@Override
	public int compareTo(SortedFileItem other) {
		// We want reversed results
		if (m_time > other.m_time)
			return -1;

		if (m_time < other.m_time)
			return 1;

		// When timestamps are equal, the path decides the order, so two different files never
		// compare as equal.
		return m_name.compareTo(other.m_name);
	}

	public void print(PrintStream out) {
		out.println(PsDateFormat.format(m_time) + "\t" + m_size + "\t" + m_name);
	}
}
