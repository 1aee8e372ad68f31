/*
 * Sends parse results through a builder and then a storage class, both named by a Class object and
 * created by reflection. Each handle method pairs a builder with its matching storage. The builder
 * turns the input set into line objects, and the storage deletes the statement's old rows and
 * inserts the new lines as a batch. Every storage created gets the properties map and connection
 * manager passed to the constructor. Exceptions from either step are logged, not thrown back to
 * the caller of a handle method.
 */
package com.sydalia.oracle.tuner.parser.application;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.parser.application.bindtab.BindTabBuilder;
import com.sydalia.oracle.tuner.parser.application.bindtab.BindTabStorage;
import com.sydalia.oracle.tuner.parser.application.hintab.HinTabBuilder;
import com.sydalia.oracle.tuner.parser.application.hintab.HinTabStorage;
import com.sydalia.oracle.tuner.parser.application.predtab.expanded.PredTabExpandedBuilder;
import com.sydalia.oracle.tuner.parser.application.predtab.expanded.PredTabExpandedStorage;
import com.sydalia.oracle.tuner.parser.application.predtab.regular.PredTabBuilder;
import com.sydalia.oracle.tuner.parser.application.predtab.regular.PredTabStorage;
import com.sydalia.oracle.tuner.parser.application.refertab.ReferTabBuilder;
import com.sydalia.oracle.tuner.parser.application.refertab.ReferTabStorage;
import com.sydalia.oracle.tuner.parser.application.viewlimits.ViewLimitsBuilder;
import com.sydalia.oracle.tuner.parser.application.viewlimits.ViewLimitsStorage;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ApplicationManager {

	/**
	 * Passed unchanged to each storage; storages read keys such as the statement id from it.
	 */
	private HashMap m_properties;

	/**
	 * Shared by every storage this manager creates, so all of them work on the same connection.
	 */
	private ExplainConnectionManager m_connectionManager;

	public ApplicationManager(HashMap properties, ExplainConnectionManager connectionManager) {
		m_properties = properties;
		m_connectionManager = connectionManager;
	}

	/**
	 * The builder gets a set whose only element is a vector. Its positions 0 to 3 hold tables,
	 * views, inline views and with representors, in that order, so the order of the add calls
	 * matters.
	 */
	public void handlePredTab(Set tables, Set views, Set inlineViews, Set withRepresentors) {
		Collection lines;
		Vector my_tableAndViews = new Vector();
		my_tableAndViews.add(0, tables);
		my_tableAndViews.add(1, views);
		my_tableAndViews.add(2, inlineViews);
		my_tableAndViews.add(3, withRepresentors);
		Set tableAndViews = new HashSet();
		tableAndViews.add(my_tableAndViews);
		lines = buildApplicationInformation(PredTabBuilder.class, tableAndViews);
		storeApplicationInformation(PredTabStorage.class, lines);
	}

	/**
	 * Wraps the input the same way as handlePredTab, but sends it to the expanded builder and
	 * storage.
	 */
	public void handleExpandedPredTab(Set tables, Set views, Set inlineViews, Set withRepresentors) {

		Collection lines;

		Vector my_tableAndViews = new Vector();
		my_tableAndViews.add(0, tables);
		my_tableAndViews.add(1, views);
		my_tableAndViews.add(2, inlineViews);
		my_tableAndViews.add(3, withRepresentors);

		Set tableAndViews = new HashSet();
		tableAndViews.add(my_tableAndViews);

		lines = buildApplicationInformation(PredTabExpandedBuilder.class, tableAndViews);

		storeApplicationInformation(PredTabExpandedStorage.class, lines);

	}

	/**
	 * Passes the set straight to the builder, with no wrapping.
	 */
	public void handleReferTab(Set tables) {
		Collection lines;

		lines = buildApplicationInformation(ReferTabBuilder.class, tables);
		storeApplicationInformation(ReferTabStorage.class, lines);
	}

	public void handleViewLimits(Set views) {
		Collection lines;

		lines = buildApplicationInformation(ViewLimitsBuilder.class, views);
		storeApplicationInformation(ViewLimitsStorage.class, lines);

	}

	public void handleHinTab(Set hints) {
		Collection lines;

		lines = buildApplicationInformation(HinTabBuilder.class, hints);
		storeApplicationInformation(HinTabStorage.class, lines);
	}

	public void handleBindVariablesTab(Set binds) {
		Collection lines;

		lines = buildApplicationInformation(BindTabBuilder.class, binds);
		storeApplicationInformation(BindTabStorage.class, lines);
	}

	/**
	 * Any failure, including a class that cannot be instantiated or cast, is logged and yields null;
	 * storage skips a null collection and leaves the old rows in place.
	 */
	public static Collection buildApplicationInformation(Class BuilderClass, Set linesSource) {
		ApplicationBuilder builder;
		Collection retCollection = null;

		try {
			// Needs a public no-argument constructor; the source must be set before buildLines,
			// and getLines is read only after the build.
			builder = (ApplicationBuilder) BuilderClass.newInstance();
			builder.setLinesSource(linesSource);
			builder.buildLines();
			retCollection = builder.getLines();
		} catch (Exception e) {
			// failures are logged; null is returned
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Received unexcpected error when building application information: ", e);
		}

		return retCollection;
	}

	public void storeApplicationInformation(Class storageClass, Collection lines) {
		ApplicationStorage storage;
		// A null collection means the build step failed, so nothing is deleted or inserted.
		if (lines == null) {
			return;
		}
		// Order matters: properties must be set before cleaning because the statement id comes
		// from them. Old rows are deleted before the insert batch, so rerunning for one statement
		// replaces rows instead of adding duplicates. If cleaning throws, no lines are inserted.
		try {
			storage = (ApplicationStorage) storageClass.newInstance();
			storage.setProperties(m_properties);
			storage.initilize(m_connectionManager);
			storage.cleanOldInformation();
			storage.addLinesToBatch(lines);
			storage.executeBatch();
		} catch (Exception e) {
			// Logged at fine severity only; old rows may already be deleted when a later step
			// fails.
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
					"Received unexcpected error when storing application information: ", e);
		}
	}

}
