package com.sydalia.api.retriever.translation.snapshot;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *  The SnapshotDictionary class finds the optimal snapshot based on the client
 *  defined snapshot weight, the snapshot type, and the summary level of the 
 *  date from the times series attributes defined in the snapshot dictionary.
 * 
 *  The class is also responsible for parsing snapshot dictionary XML telling
 *  the class to prepare the internal maps for usage.
 *
 */
public class SnapshotDictionary
   {

   /**
    * m_identifierItems
    *
    * TreeMap storage for identifer items per entity to support
    * an optimal snapshot lookup.
    * 
    * IdentifierKey + identifier weight
    */
   private TreeMap< IdentifierKey, Integer > m_identifierItems;

   /**
    * m_snapshotItems
    *
    * TreeMap storage for Snapshot items per entity to support
    * en optimal snapshot lookup.
    * 
    * SnapshotKey
    * 
    * SnapshotList
    */
   private TreeMap< SnapshotKey, SnapshotList > m_snapshotItems;

   /**
    *  SnapshotDictionary
    * 
    *  Constructor for an empty snapshot dictionary.
    * 
    */
   public SnapshotDictionary()
      {

      m_snapshotItems = new TreeMap< SnapshotKey, SnapshotList>( );
      m_identifierItems = new TreeMap< IdentifierKey, Integer >( );

      }

   /**
    *  loadDictionary
    *
    *  This process opens, reads, and processes the XML file
    *  into the internal TreeMap storage for identifier and
    *  snapshot lookuy.
    *
    *  @param String file name to be opened and read.
    *
    *
    *  [ {@link FocalPointException } ]
    *
    */
   public void loadDictionary (

      String snapshotDictionaryFilename )

      throws FocalPointException 

      {

      SAXBuilder sax = new SAXBuilder();

      try
         {
         // Any parse failure, missing element or attribute, or bad number below ends up in the
         // catch, which logs and rethrows it as a FocalPointException.
         Document doc = sax.build( new File( snapshotDictionaryFilename ) );

         Iterator< ? > outerIter = doc.getRootElement().getChildren().iterator();

         while (outerIter.hasNext() )
            {
            Element currElement = ( Element ) outerIter.next();

            // Each child of the root is one entity; it must carry a name attribute and both an
            // identifiers and a snapshots child, or a NullPointerException follows.
            String entity = currElement.getAttribute( "name" ).getValue();

            Element identifiersTag = currElement.getChild( "identifiers" );

            Iterator< ? >  innerIter = identifiersTag.getChildren().iterator();

            while ( innerIter.hasNext() )
               {
               Element Identifier = ( Element )innerIter.next();

               IdentifierKey identifierKey = new IdentifierKey();

               identifierKey.setEntity( entity );

               identifierKey.setIdentifier( Identifier.getAttribute(
                  "name" ).getValue() );

               int weight = Integer.parseInt(
                  Identifier.getAttribute( "weight" ).getValue() );
               
               // A repeated entity and identifier pair replaces the earlier weight.
               m_identifierItems.put( identifierKey, new Integer( weight ) );

               }

            Element snapshotsTag = currElement.getChild( "snapshots" );

            String type = snapshotsTag.getAttribute( "name" ).getValue();

            Iterator< ? > summaryLevelIter = snapshotsTag.getChildren().iterator();

            while ( summaryLevelIter.hasNext() )
               {
               Element summaryTag = ( Element )summaryLevelIter.next();

               Iterator< ? > snapshotIter = summaryTag.getChildren().iterator();

               // Only the first character of the level attribute is kept, so "day" and "d" give
               // the same key; an empty value throws.
               char summaryLevel = (
                  summaryTag.getAttribute( "level" ).getValue() ).charAt( 0 );

               // One list per summary-level element; the same list object is put again for every
               // snapshot added, so the map ends up holding it once with all its items.
               SnapshotList snapList = new SnapshotList();

               while ( snapshotIter.hasNext() )
                  {
                  Element Snapshot = ( Element ) snapshotIter.next();

                  SnapshotKey snapKey = new SnapshotKey();

                  snapKey.setEntity( entity );

                  snapKey.setType( type );

                  snapKey.setSummaryLevel( summaryLevel );

                  String snap = Snapshot.getAttributeValue( "name" );

                  String reverse = Snapshot.getAttributeValue( "reverse" );

                  // An absent or empty weight leaves the weight at 0, which findOptimalSnapshot
                  // treats as matching any identifier.
                  String weightString = Snapshot.getAttributeValue( "weight" );
                  
                  String summeryType = Snapshot.getAttributeValue( "type" );
                  

                  int weight = 0;

                  int index = 0;

                  // the weight is a comma separated list of bit positions
                  while ( weightString != null &&
                          !weightString.equalsIgnoreCase( "" ) )
                     {

                     index = weightString.indexOf( "," );
                     String sonWeight;
                     if ( index == -1 )
                        sonWeight = weightString;
                     else
                        sonWeight = weightString.substring( 0, index );

                     // Each listed position sets one bit, so "0,2,3" gives 1 + 4 + 8 = 13; a
                     // position listed twice is added twice and no longer acts as a single bit.
                     weight = weight + ( int )
                        ( Math.pow( 2,Integer.parseInt( sonWeight ) ) );

                     if ( index == -1 )
                        weightString = null;
                     else
                        weightString = weightString.substring( index + 1 );

                     }
                  SnapshotItem snapItem = new SnapshotItem();
                  snapItem.setSnapshot( snap );
                  snapItem.setReverse( reverse );
                  snapItem.setWeight( weight );
                  snapItem.setType( summeryType );

                  snapList.addSnapshot( snapItem );

                  // A second summary-level element with the same level letter replaces the earlier
                  // list rather than adding to it.
                  m_snapshotItems.put( snapKey, snapList );

                  }

               }

            }

         }
      catch ( Exception e )
         {

         Logger.severe("9020618");

         throw new FocalPointException( 9020618, e );

         }

      }

   /**
    * findIdentifierWeight
    *
    * This process finds the identifier weight.
    *
    * @param String containing the entity name.
    *
    * @param String containing the identifier name.
    *
    * @return An integer containing the stored weight, or 0 if none is defined.
    *
    */
   public int findIdentifierWeight (

      String entity,
      String identifier )

      {

      int rc = 0;

      IdentifierKey idenKey = new IdentifierKey();

      idenKey.setEntity( entity );

      idenKey.setIdentifier( identifier );

      // An entity or identifier that is not in the dictionary comes back as weight 0.
      Object obj = m_identifierItems.get( idenKey );

      if ( obj == null )
         {
         rc = 0;
         }
      else
         {

         rc = ( (Integer) obj).intValue();

         }

      return ( rc );

      }

   /**
    * findOptimalSnapshot
    *
    * This process finds the first snapshot item for an entity,
    * snapshot type, and summary level whose weight covers all bits
    * of the identifier weight or whose weight is 0.
    *
    * The end result is either the computed snapshot item
    * or null if a snapshot item can't be computed.
    *
    * @param String containing the entity name.
    *
    * @param String containing the snapshot type.
    *
    * @param summaryLevel
    *
    * @param identifer weight
    *
    * @return SnapshotItem containing the optimal choseen snapshot item
    *         or null if the snapshot item can't be computed.
    *
    */
   public SnapshotItem findOptimalSnapshot (

      String entity,
      String type,
      char summaryLevel,
      int identifierWeight )

      {

      SnapshotItem rc = null;

      SnapshotList snapList = new SnapshotList();

      SnapshotKey snapKey = new SnapshotKey();

      snapKey.setEntity( entity );

      snapKey.setType( type );

      snapKey.setSummaryLevel( summaryLevel );

      // With no list for this entity, type and level the result is null.
      Object obj = m_snapshotItems.get( snapKey );

      if ( obj != null )
         {

         snapList = ( SnapshotList ) obj;

         Iterator< ? > iter = snapList.getSnapshotIterator();

         // a snapshot weight of 0 matches any identifier weight
         while ( iter.hasNext() )
            {
            SnapshotItem snapItem = ( SnapshotItem ) iter.next();

            // The AND keeps only shared bits, so it reaches identifierWeight only when every bit
            // of it is present; for example 13 covers 5 but not 6. The first match in file order
            // wins, so the order of snapshots in the XML decides the result.
            if ( (
               ( snapItem.getWeight() & identifierWeight ) >=
                  identifierWeight ) ||
                snapItem.getWeight() == 0 )
               {

               rc = snapItem;

               break;

               }

            }

         }

      return ( rc );

      }

   }
