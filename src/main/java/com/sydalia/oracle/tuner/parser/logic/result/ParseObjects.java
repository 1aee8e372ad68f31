/*
 * Collects the objects found while analysing one SQL statement into one set per kind, and prints
 * them to standard output for debugging. Each add method inserts into its set, and each getter
 * returns that same live set, so a caller that changes a returned set changes this holder. Tables,
 * subqueries, hints, with representors and general results are kept in TreeSets, which hold their
 * elements in natural order and drop any element that compares equal to one already held. The
 * other kinds are kept in HashSets, which rely on equals and hashCode and iterate in no fixed
 * order.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.Debug;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <PRE>
 *
 *  This is a data holder for the objects found in the SQL expression
 *   (tables, views, in-line views, sub queries, hints, bind variables, columns)
 *
 * </PRE>
 */
public class ParseObjects
{

   private final TreeSet<ResultTable> m_tables = new TreeSet<ResultTable>();
   /**
    * This field is not final because setViews can swap in a different set; after that, a set
    * obtained earlier from getViews no longer belongs to this holder.
    */
   private HashSet<ResultView> m_views = new HashSet<ResultView>();
   
   private TreeSet<ResultWithRepresentor> m_withRepresentors = new TreeSet<ResultWithRepresentor>();
   private final HashSet<ResultInLineView> m_inlineViews = new HashSet<ResultInLineView>();

   private final TreeSet<ResultSubQuery> m_subQueries = new TreeSet<ResultSubQuery>();
   private final TreeSet<ResultHint> m_hints = new TreeSet<ResultHint>();
   
   private final HashSet< ResultBindVariable > m_binds = new HashSet< ResultBindVariable >(); 

   private final TreeSet<ResultGeneral> m_general = new TreeSet<ResultGeneral>();

   private final HashSet< ResultColumn > m_columns = new HashSet< ResultColumn >(); 

   public ParseObjects()
   {
   }
   
   public TreeSet< ResultTable > getTables() {return m_tables;}

   public HashSet< ResultInLineView > getInLineViews() {return m_inlineViews;}

   public HashSet< ResultView > getViews() {return m_views;}
      
   public TreeSet< ResultHint > getHints() {return m_hints;}
   
   public HashSet< ResultBindVariable > getBindVars() {return m_binds;}
   
   public TreeSet< ResultSubQuery > getSubQueriess() {return m_subQueries;}
   
   public TreeSet< ResultWithRepresentor > getWithRepresentors() {return m_withRepresentors;}
   
   public TreeSet< ResultGeneral > getStatements() {return m_general;}
   
   public HashSet< ResultColumn > getPredicateColumns() {return m_columns;}
   
   public void addTableResult( ResultTable result ){m_tables.add( result);}

   public void addColumnResult( ResultColumn result ){m_columns.add( result);}

   public void addInLineViewResult( ResultInLineView result ){m_inlineViews.add( result);}

   public void addViewResult( ResultView result ){m_views.add( result);}

   public void addHintResult( ResultHint result ){m_hints.add( result);}
   
   public void addBindVarResult( ResultBindVariable result ){m_binds.add( result);}
   
   public void addSubQueriess( ResultSubQuery result ){m_subQueries.add( result);}

   public void addWithRepresentor( ResultWithRepresentor result ){m_withRepresentors.add( result);}
   
   /**
    * Stores the caller's set itself, so later changes the caller makes to it show up here; views
    * added earlier through addViewResult are lost along with the old set.
    */
   public void setViews( HashSet< ResultView > views ){m_views = views;}
   
   /**
    * Prints nothing unless the Debug.printLogicResult flag is on, checked on every call; the
    * boolean chooses the banner and whether the views section is printed.
    */
   public void printResult( boolean withExpandInformation)
   {
      if( !Debug.printLogicResult){return;}
      
      System.out.println();
      if( withExpandInformation){System.out.println( "\n****     Expand - Results     ****");}
      else{System.out.println( "\n****     Results     ****");}
      System.out.println( "------------------------------");
   
      System.out.println( "=====   SubQueries   ======");
      printResult( getSubQueriess());
      
      System.out.println( "\n=====   Tables       ======");
      printResult( getTables());
      
      System.out.println( "\n=====   In-line Views       ======");
      printResult( getInLineViews());
          
      System.out.println( "\n=====   Hints        ======");
      printResult( getHints());
   
      System.out.println( "\n=====   Bind Variables        ======");
      printResult( getBindVars());
      
      if( withExpandInformation)
      {
         System.out.println( "\n=====   Views        ======");
         printResult( getViews());
      }
      
      System.out.println( "=====   General   ======");
      printResult( getStatements());
   
      System.out.println( "\n=====   END OF DATA  ======\n\n");
      System.out.flush();
   }
   
   /**
    * Numbers each element from 1 in the set's iteration order, using its toString; TreeSets list
    * in sorted order, HashSets in no fixed order, and an empty set prints nothing under its
    * heading.
    */
   private void printResult( Set result)
   {
      int index = 0;
      Object item;
      
      Iterator items = result.iterator();
      while( items.hasNext())
      {
         item = items.next();
         System.out.println( ++index + ") " + item.toString());
      }

   }

}
