/*
 * A set of update ids built from varargs, from a nice-string list or from the child elements of an
 * XML node. It converts back to a nice string, to a quoted list for an SQL IN clause, or to XML,
 * and can replace one id with another.
 */
package com.sydalia.infra.update.core;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

import org.jdom.Element;

public class UpdatesIds extends HashSet<UpdateId>
{
	private static final String UPDATES = "updates" ;
	private static final String UPDATE = "update" ;
	
	public UpdatesIds( UpdateId ... ids )
	{
		for ( UpdateId id: ids )
		{
			add( id ) ;
		}
	}
	
	public UpdatesIds( String niceList ) throws PssInternalException
	{
		for ( String id: EnhancedSet.fromNiceString( niceList ) )
		{
			add( new UpdateId( id ) ) ;
		}
	}
	
	public UpdatesIds( Element xml ) throws PssInternalException
	{
		// Reads the ids from the "updates" child element.
		this( xml, UPDATES  ) ;

	}
	public UpdatesIds( Element xml, String name ) throws PssInternalException
	{
		Element ids = xml.getChild( name ) ;
		// If the named child element is absent, the set stays empty and no error is raised.
		if ( ids == null )
			return ;
		
		for ( Object child: ids.getChildren() )
		{
			Element childXml = (Element)child ;
			// Each child element's text becomes one id, whatever the child's tag name.
			add( new UpdateId( childXml.getText() ) ) ;
		}
	}
	
	public boolean contains( Update update )
	{
		return contains( update.getId() ) ;
	}
	public String toString()
	{
		return new EnhancedSet<UpdateId>( this ).toNiceString() ;
	}
	
	public String getListForInSql()
	{
		// Wraps the joined ids in single quotes and puts "', '" between them, so ids A and B give
		// 'A', 'B'.
		return "'" + new EnhancedSet<UpdateId>( this ).toNiceString( "', '" ) + "'" ;
	}
	
	public Element toXml() throws PssInternalException
	{
		return toXml( UPDATES, UPDATE ) ;
	}
	
	public Element toXml( String rootName, String childName ) throws PssInternalException
	{
		Element xml = new Element( rootName ) ;
		for ( UpdateId id: this )
		{
			xml.addContent( id.toXml( childName ) ) ;
		}
		return xml ;
	}
	/**
	 * Does nothing when the old id is absent. Otherwise the old id is removed and the new one
	 * added, so the set size only shrinks if the new id was already present.
	 */
	public void renameAll( UpdateId oldUpdateId, UpdateId newUpdateId ) throws PssInternalException
	{
		if ( !contains( oldUpdateId ) )
			return ;
		
		remove( oldUpdateId ) ;
		add( newUpdateId ) ;
	}
}
