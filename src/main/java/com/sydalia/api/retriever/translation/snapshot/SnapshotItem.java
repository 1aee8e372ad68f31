package com.sydalia.api.retriever.translation.snapshot;

import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.shared.util.string.EnhancedString;

/**
 *  The SnapShotItem class holds the snapshot name, weight, summary level,
 *  and reverse flag.
 *
 *  This class is part of the implemtation for snapshot dictionary contents
 *  and is not intended for general purpose usage.
 *
 *
 */

public class SnapshotItem
   {
   /**
    * m_snapshot
    * Name of the snapshot item
    */
   private String m_snapshot;

   /**
    * m_weight
    * client defined weightl.
    */
   private int m_weight;

   /**
    * m_summaryLevel
    * based on the type
    */
   private int m_summaryLevel;

   /**
    * m_reverse
    * Defined reverse flag
    */
   private boolean m_reverse;


   /**
    * SnapshotItem
    *
    * Constructor for a snapshot item
    *
    */
   public SnapshotItem()
      {
      // Defaults keep an item that was never set usable: empty name, weight 0, which matches any
      // identifier, and reverse false.
      m_snapshot = "";
      m_weight = 0;
      m_summaryLevel = 0;
      m_reverse = false;
      }

   /**
    * setSnapshot
    *
    * This process sets the snapshot name
    *
    * @param String containing snapshot name
    *
    */
   public void setSnapshot ( String snapshot )
   {
      m_snapshot = snapshot;
      return;
   }

   /**
    * setWeight
    *
    * This process sets the identifier weight
    *
    * @param Identifier weight for the snapshor item
    *
    */
   public void setWeight ( int weight )
   {
      m_weight = weight;
      return;
   }

   /**
    * setType
    *
    * This process sets a snapshot type in terms of a
    * summary level.
    *
    * @param String containing he snapshot type.
    *
    */
   public void setType (  String type )
      {
      // The summary level is stored as the number this conversion gives, not as the type string
      // passed in.
      m_summaryLevel = Utils.summeryLevelStringToNum( type );
      }

   /**
    * setReverse
    *
    * This process a snapshot opcode is a reverse opcode
    *
    * @param flag true if this is a snapshot reverse opcode.
    *
    */
   public void setReverse ( boolean reverse )
   {
      m_reverse = reverse;
      return;
   }

   /**

    * setReverse
    *
    * This process a snapshot opcode is a reverse opcode
    *
    * @param String containing "true" to set the reverse opcode flag
    *
    */
   public void setReverse ( String reverse )
   {
      // A missing attribute leaves the flag unchanged rather than clearing it.
      if ( reverse == null )
         {
         return;
         }
      // Case is ignored, so "TRUE" and "True" set the flag; any other value leaves it as it was
      // and never sets it back to false.
      if ( EnhancedString.lower( reverse ).equals( "true" ) )
         {
         m_reverse = true;
         }
   }

   /**
    * getSnapshot
    *
    * This process gets the snapshot name
    *
    * @param void
    *
    * @return String containing the snapshot name
    *
    */
   public String  getSnapshot (  )
      {
      return ( m_snapshot );
      }

   /**
    * getWeight
    *
    * This process gets the identifier weight
    *
    * @param void
    *
    * @return int containing the identifer weight
    *
    */
   public int getWeight ( )
      {
      return ( m_weight );
      }

   /**
    * getSummaryLevel
    *
    * This process gets the summary level setting.
    *
    * @param void
    *
    * @return the summary level setting.
    *
    */
   public int getSummaryLevel ( )
      {
      return ( m_summaryLevel );
      }

   /**
    * getReverse
    *
    * This process gets the re verse opcode flag. The flag is set to true
    * if this is a reverse opcode. Otherwise, the flag is false.
    *
    * @param void
    *
    * @return boolean set to true if the reverse opcode flag is true.
    *          Otherwise, a false value is returned.
    *
    */
   public boolean getReverse ( )
      {
      return ( m_reverse );
      }

   }
