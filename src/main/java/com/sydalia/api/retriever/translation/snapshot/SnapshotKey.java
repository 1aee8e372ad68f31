package com.sydalia.api.retriever.translation.snapshot;

/*
 **  The SnapshotKey TreeMap key consists the of snapshot
 **  entity, type, and summary level. The extracted items
 **  enable a snapshot name to be found for a series set.
 */
public class SnapshotKey implements Comparable<Object>

   {

   /**
    * m_entity
    *  Holds the m_entity name
    */
   private String m_entity;

   /**
    * m_type
    * Holds the snapshot type
    */
   private String m_type;

   /**
    * m_summaryLevel
    * Holds the summary level to be used
    */
   private char   m_summaryLevel;

   /**
    *  SnapshotKey
    * 
    *  Constructor for a snapshot key with an empty entity and type.
    * 
    */
   public SnapshotKey( )
      {

      // The summary level keeps its char default of zero until it is set.
      m_entity = "";
      m_type = "";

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
    *  setType
    *
    *  @param String containing snapshot type
    *
    */
   public void setType ( String type )
   {
      m_type = type;
      return;
   }

   /**
    *  setSummaryLevel
    *
    *  @param char containing the summary level
    *  <br>
    *
    */
   public void setSummaryLevel ( char summaryLevel )
   {
      m_summaryLevel = summaryLevel;

      return;
   }

   /**
    *  getEntity
    *
    *  <p>
    *  Get the entity used in this snapshot key.
    *
    *  @param void
    *
    *  @return String containing the entity
    *          associated with this snapshot key
    *
    */
   public String getEntity ( )
   {
      return (m_entity);
   }

   /**
    *  getType
    *
    *  Get the snapshpt type used in the snapshot key.
    *
    *  @param void
    *
    *
    */
   public String getType ( )
   {
      return (m_type);
   }

   /**
    *  getSummaryLevel
    *
    *  Get the summary level used in the snapshot key.
    *
    *  @param void
    *
    *  @return char containing the summary level.
    *
    */
   public char getSummaryLevel ( )
   {
      return (m_summaryLevel);
   }

   @Override
   /**
    *  equals
    * 
    *  Check to see if the comparison object is equal to this snapshot
    *  key.
    * 
    *  @param Object containing comparison snapshot key.
    * 
    *  @return boolean init with true if the snapshot keys are equal.
    *         
    */	
	   public boolean equals( Object comparisonObject )
	      {

	      // The cast throws for a null or a non-SnapshotKey argument.
	      SnapshotKey comparisonSnapshotKey =
	         ( SnapshotKey ) comparisonObject;

	      boolean rc =
	         ( m_entity.equals( comparisonSnapshotKey.m_entity ) && 
	         m_type.equals( comparisonSnapshotKey.m_type ) &&
	         m_summaryLevel == comparisonSnapshotKey.m_summaryLevel );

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
	public int compareTo(Object comparisonObject)
	{

		SnapshotKey comparisonSnapshotKey = (SnapshotKey) comparisonObject;

		// Ordering is entity, then type, then summary level; TreeMap uses only this, so it must
		// stay consistent with equals.
		int rc = this.m_entity
				.compareTo(comparisonSnapshotKey.m_entity);

		if (rc == 0) {
			rc = this.m_type.compareTo(comparisonSnapshotKey.m_type);

			if (rc == 0) {
				// The summary level is boxed so Character.compareTo gives the difference of the
				// two char codes.
				Character		leftSummaryLevel = this.m_summaryLevel;
				Character rightSummaryLevel = new Character(
						comparisonSnapshotKey.m_summaryLevel);

				rc = leftSummaryLevel.compareTo(rightSummaryLevel);
			}
		}

		return (rc);
	}
    @Override
    /**
     * hashCode
     *
     * @param None.
     *
     * @return int containing the hash code.
     */
    public int hashCode()
      {
      // Built from the same three fields as equals, so equal keys always hash alike.
      return ( ( m_entity + " " + m_type + " " + m_summaryLevel )
         .hashCode() );

      }

   }
