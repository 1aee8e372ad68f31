package com.sydalia.api.retriever.translation.snapshot;

/**
 *  The IdentifierKey class holds the entity name AND and identifier name in
 *  support of an TreeMap.
 *
 *  This class is part of the implementation of a generic TreeMap storage 
 *  capability and is not intended for general purpose usage.
 *
 */
public class IdentifierKey implements Comparable<Object>
   {

   /**
    * m_entity
    * Database name
    */
   private String m_entity;

   /**
    * m_identifier
    * Identifier name
    */
   private String m_identifier;

/**
    *  IdentifierKey
    * 
    *  Constructor for an identifier key with an empty entity and identifier.
    * 
    */
   public IdentifierKey()
   {

      // Both fields start as empty strings so equals, compareTo and hashCode never meet a null on
      // a key that was built but not filled in.
      m_entity = "";
      m_identifier = "";
      return;

   }

   /**
    *  setEntity
    *
    *  @param String containing entity
    *  
    *
    */
   public void setEntity ( String entity )
   {

      m_entity = entity;
      return;

   }

   /**
    *  setIdentifier
    *
    *  @param String containing identifier
    *
    *
    */
   public void setIdentifier ( String identifier )
   {

      m_identifier = identifier;
   }

   /**
    *  getEntity
    *
    *  @param void
    *
    */
   public String getEntity ( )
   {

      return ( m_entity );
   }

   /**
    *  getIdentifier
    *
    *  @param void
    *
    */
   public String getIdentifier ( )
   {
      return ( m_identifier );
   }

   @Override
   /**
    *  equals
    *  
    *  Check to see if the comparison object is equal to this identifier
    *  key.
    *  
    *  @param Object containing comparison identifier key.
    *  
    *  @return boolean init with true if the identifier keys are equal.
    *         
    */
   public boolean equals( Object comparisonObject )
   {

      // The cast throws ClassCastException for any other type and a null argument throws
      // NullPointerException, so only compare against another IdentifierKey.
      IdentifierKey comparisonIdentifierKey =
         ( IdentifierKey ) comparisonObject;

      boolean rc =
         ( m_entity.equals( comparisonIdentifierKey.m_entity ) &&
                  m_identifier.equals( comparisonIdentifierKey.m_identifier ));

      return ( rc );

   }

   @Override
   /**
    * compareTo
    *
    * Compares to Objects to determine if the LHS is greater than
    * the RHS, less than the RHS, or equal to the RHS.
    *
    * @param Object containing RHS in comparison.
    *
    * @return int init based on the LHS and RHS relationship.
    *
    */
   public int compareTo( Object comparisonObject )
   {

      IdentifierKey comparisonIdentifierKey =
         ( IdentifierKey ) comparisonObject;

      // Ordering is by entity first and identifier second, which is the order a TreeMap uses to
      // find a key; setting either field to null makes this throw.
      int rc =
         m_entity.compareTo( comparisonIdentifierKey.m_entity );

      if ( rc == 0 )
         {
         rc = m_identifier.compareTo( comparisonIdentifierKey.m_identifier );
         }

      return ( rc );

   }

   @Override
   /**
    * hashCode
    * 
    * Return the hash code for this object.
    * 
    * @param None
    * 
    * @return int containing the hash value.
    * 
    */
   public int hashCode()
   {
      // Keys that are equal have the same entity and identifier and so the same joined string,
      // which keeps hashCode consistent with equals.
      return ( ( m_entity + "-" + m_identifier ).hashCode() );

   }

   }
