/*
 * Turns each bind variable in the source set into one BindTabLine and collects them in a list, in
 * the set's iteration order.
 */
package com.sydalia.oracle.tuner.parser.application.bindtab;

import com.sydalia.oracle.tuner.parser.application.ApplicationBuilder;
import com.sydalia.oracle.tuner.parser.logic.result.ResultBindVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BindTabBuilder implements ApplicationBuilder {

	/**
	 * Never cleared, so calling buildLines twice adds every line a second time.
	 */
	private final List m_lines = new ArrayList();

	private Set m_binds;

	public void setLinesSource(Set binds) {
		m_binds = binds;
	}

	public void buildLines() {
		// The source must be set first; a null set throws here, and the manager catches and logs
		// it.
		Iterator binds = m_binds.iterator();
		while (binds.hasNext()) {
			ResultBindVariable bindVar = (ResultBindVariable) binds.next();
			BindTabLine bvLine = new BindTabLine(bindVar);
			m_lines.add(bvLine);
		}
	}

	public void printLines() {
	}

	public Collection getLines() {
		return m_lines;
	}
}
