package com.sydalia.api.retriever.translation.snapshot;

import java.util.ArrayList;
import java.util.Iterator;

/**
 **  The SnapshotList class holds a list of snapshot items.
 **
 **  This class is part of the implemtation for snapshot dictionary contents
 **  and is not intended for general purpose usage.
 **
 */

public class SnapshotList
   {

   /**
    * Items keep the order in which they were added, which is the order findOptimalSnapshot
    * searches them.
    */
   private ArrayList<SnapshotItem> m_items;

   /**
    * SnapshotList
    *
    * Constructor for a list of snapshot items
    *
    */
   public SnapshotList()
      {

      m_items = new ArrayList<SnapshotItem>();

      }

   /**
    * addSnapshot
    *
    * This process adds a snapshot item to the
    * snapshot item list.
    *
    * @param SnapshotItem to be added to the snapshot item list.
    *
    *
    */

   public void addSnapshot ( SnapshotItem item )
         {

         m_items.add( item );

         return;

         }

   /**
    * getSnapshotItems
    *
    * This process gets the snapshot item list
    *
    * @param Void
    *
    * @return ArrayList containing the snapshot items.
    *
    */
   public ArrayList<SnapshotItem> getSnapshotItems()
         {

         // The list itself is returned, so changes made by the caller change this list.
         return ( m_items );

         }

   /**
    * getSnapshotIterator
    *
    * This process gets an iterator over the snapshot item list
    *
    * @param Void
    *
    * @return Iterator over the snapshot list.
    *
    */
   public Iterator<SnapshotItem> getSnapshotIterator()

      {

      return ( m_items.iterator() );

      }

   }
