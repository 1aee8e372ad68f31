/*
 * Pairs an entity with an identifier as a key whose equality and ordering use both strings, entity
 * first.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

public class IdentifierKey implements Comparable
{
	private String m_entity;
	private String m_identifier;

	public IdentifierKey()
	{
		m_entity = new String();
		m_identifier = new String();
	}

	public void setEntity( String entity )
	{
		m_entity = entity;
	}

	public void setIdentifier( String identifier )
	{
		m_identifier = identifier;
	}

	public String getEntity()
	{
		return( m_entity );
	}

	public String getIdentifier()
	{
		return( m_identifier );
	}

	/**
	 * Casts the argument, so comparing with a non-IdentifierKey throws ClassCastException; both
	 * fields must be non-null.
	 */
	public boolean equals( Object comparisonObject )
	{
		IdentifierKey comparisonIdentifierKey = (IdentifierKey) comparisonObject;
		boolean rc =
			m_entity.equals(
				comparisonIdentifierKey.m_entity ) &&
			m_identifier.equals(
				comparisonIdentifierKey.m_identifier);

		return( rc );
	}

	/**
	 * Orders by entity, then by identifier, using String ordering; e.g. ("A","9") sorts before
	 * ("B","1"), and ("A","1") before ("A","2").
	 */
	public int compareTo(Object comparisonObject)
	{
		IdentifierKey comparisonIdentifierKey = (IdentifierKey) comparisonObject;
		int rc = m_entity.compareTo(comparisonIdentifierKey.m_entity);

		if( rc == 0 )
		{
			rc = m_identifier.compareTo(
				comparisonIdentifierKey.m_identifier);
		}

		return( rc );
	}
}
