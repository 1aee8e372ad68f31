/*
 * Builds a combo list: first the given version entries plus a base version for each server version
 * not yet present, sorted by UpdatesAndVersionsComparator, then the given updates sorted by their
 * natural order. getVersion reads the version of either kind of entry, and print renders the list
 * with "description" output as CDATA.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.update.core.version.ServerVersion;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

public class UpdatesCombo extends LinkedList<InterfaceObjectWithParameters>
{
	public UpdatesCombo( UpdatesList versions, UpdatesList updates ) throws PssInternalException
	{
		this.addAll( versions ) ;
		
		// Must run after the given versions are added, so contains can skip server versions they
		// already cover.
		addVersions() ;
		
		// Only the versions and base versions are sorted here. The updates are appended
		// afterwards, so they always come after every version.
		Collections.sort( this, new UpdatesAndVersionsComparator() ) ;
		
		Collections.sort( updates ) ;
		this.addAll( updates ) ;
	}
	
	private void addVersions() throws PssInternalException
	{
		for ( ServerVersion server: UpdatesCache.getServersVersions( false ).getServers() )
		{
			if ( contains( server.getVersion() ) )
				continue ;
			this.add( new UpdateBaseVersion( server.getVersion() ) ) ;
		}
	}
	
	private boolean contains( UpdateVersion version )
	{
		UpdateVersion currentVersion ;
		// A linear scan that compares each entry's version, taken through getVersion, by equals.
		for ( InterfaceObjectWithParameters object: this )
		{
			currentVersion = getVersion( object ) ;
			if (currentVersion.equals( version ))
				return true ;
		}
		return false ;
	}
	
	/**
	 * Any object that is not an UpdateBaseVersion is cast to Update and reports its I3 upgrade
	 * version, so other types cause a ClassCastException.
	 */
	public static UpdateVersion getVersion( Object object )
	{
		UpdateVersion currentVersion ;
		if ( object instanceof UpdateBaseVersion ) 
		{
			UpdateBaseVersion currentBaseVersion = (UpdateBaseVersion)object ;
			currentVersion = currentBaseVersion.getVersion();
		}
		else
		{
			Update update = (Update)object ;
			currentVersion = update.getManifest().getVersions().getI3UpgradeVersion();
		}
		return currentVersion;
	}

	public void print( UiLanguage language, PrintStream output ) throws PssInternalException
	{
		ObjectWithParametersList<InterfaceObjectWithParameters> list = new ObjectWithParametersList<InterfaceObjectWithParameters>() ;
		list.setConfiguration( language );
		list.addAll( this ) ;
		HashSet<String> cdata = new HashSet<String>() ;
		cdata.add( "description" ) ;
		// Only the "description" field is put in the cdata set given to the list output.
		list.handleListOrFilterRequest( null, output, null, cdata, null, null );
	}
}
