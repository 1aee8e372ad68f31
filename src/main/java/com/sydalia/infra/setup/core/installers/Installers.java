/*
 * Holds an ordered collection of installer processes and runs lifecycle steps across them.
 * Installers are gathered with addInstaller or merged from another collection. An
 * InstallerProcessOnce that is already present, by equals, is skipped. dumpToLog, invoke and
 * rollback first sort the list in place by the installers' natural ordering, while prepare walks
 * it in its current order. filter builds a new collection without the excluded classes.
 */
package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.collection.EnhancedListIterator;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.LinkedList;

public class Installers
{
	/**
	 * This list is shared with callers through getInstallers, and with the result of filter when
	 * no exclusions are given, so changes made there affect this collection.
	 */
	private LinkedList<InstallerProcess> m_installers = new LinkedList<InstallerProcess>();

	public void addInstaller( InstallerProcess a_installer )
	{
		if ( a_installer instanceof InstallerProcessOnce )
		{
			if ( m_installers.contains( a_installer )) return;
		}
		m_installers.add( a_installer );
	}

	public void addInstallers( Installers a_installers )
	{
		if ( a_installers == null ) return;

		for ( InstallerProcess installer : a_installers.m_installers )
			addInstaller( installer );
	}

	public void dumpToLog() throws PssInternalException
	{
		String description = "";

		// Sorting here reorders the stored list itself, so later iterations also see the sorted
		// order.
		Collections.sort( m_installers );

		for ( InstallerProcess installer : m_installers )
			description += installer.toString() + "\n";

		SetupLogger.trace( "installers are:\n" + description );
	}

	public void invoke() throws PssInternalException
	{
		Collections.sort( m_installers );

		for ( InstallerProcess installer : m_installers )
			installer.invoke();
	}

	public void rollback() throws PssInternalException
	{
		Collections.sort( m_installers );

		EnhancedListIterator<InstallerProcess> installers = new EnhancedListIterator<InstallerProcess>( m_installers, false );
		while ( installers.hasNext() )
		{
			InstallerProcess installer = installers.next();
			installer.rollback();
		}
	}

	public void prepare() throws PssInternalException
	{
		for ( InstallerProcess installer : m_installers )
			installer.prepare();
	}

	public Installers filter( LinkedList<Class<? extends InstallerProcess>> a_installers_to_exclude ) throws PssInternalException
	{
		// Returns this same object, not a copy, when there is nothing to exclude.
		if ( a_installers_to_exclude == null ) return this;

		Installers filtered_installers = new Installers();

		for ( InstallerProcess installer : m_installers )
		{
			boolean add_installer = true;

			for ( Class<? extends InstallerProcess> one_class_to_exclude : a_installers_to_exclude )
			{
				// isInstance also matches subclasses, so excluding a base class drops every
				// installer derived from it.
				if ( one_class_to_exclude.isInstance( installer ) ) add_installer = false;
			}
			if ( add_installer ) filtered_installers.addInstaller( installer );
		}

		return filtered_installers;
	}

	public LinkedList<InstallerProcess> getInstallers() throws PssInternalException
	{
		return m_installers;
	}

}
