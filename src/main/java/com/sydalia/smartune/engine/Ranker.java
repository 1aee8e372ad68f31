package com.sydalia.smartune.engine;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class calculates rank to problems
 */
public class Ranker
{
    private static String _logger_name = "com.sydalia.smartune.engine";

    /**
     *  Constructor
     */
    public Ranker()
    {
        SmtLogger.getMainLogger(_logger_name).log(Level.FINE , "-1", "Creating new Ranker instance. No parameters", null);
    }

    /**
     * This method is performing the sorting for all findings (symptoms) and problems according to bussiness logic, following problem type.
     * @param problems Hashtable of all findings (symptoms) and problems from rule engine run.
     */
    public void calculateRanks(Hashtable problems) throws SmtException
    {
        // Problems whose wasFound() is false are skipped and keep whatever rank they already had;
        // only found problems are ranked here.
        Clocker.getInstance().setStartTime("problem", "logic", this.getClass().toString(), "calculateRanks");
        SmtLogger.getMainLogger(_logger_name).log(Level.FINE , "-1", "Calculate all found problems ranks", null);
        
        //Prepare temporary lists for each problem type
        ArrayList<Problem> structureProblems = new ArrayList<Problem>();
        ArrayList<Problem> schemaProblems = new ArrayList<Problem>();
        ArrayList<Problem> instanceProblems = new ArrayList<Problem>();

        //This loop goes over all findings and problems and put them in the appropriate list acccording to their type
        for(Enumeration<Problem> ps = problems.elements(); ps.hasMoreElements();)
        {
            // The element type is not checked, so a non-Problem value in the table fails with
            // ClassCastException.
            Problem p = ps.nextElement();
            //If the problem/finding was found put it in it's appropriate list
            if (p.wasFound())
            {
               //Structure problems
               if(p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("structure-changes"))
               {
                   structureProblems.add(p);
               }
               //Schema problems
               else if(p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("schema-changes"))
               {
                   schemaProblems.add(p);
               }
               //Instance problems
               else if(p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("instance-behavior"))
               {
                   instanceProblems.add(p);
               }
               //Statement finding problems
               else if(p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("statement-finding"))
               {
                   instanceProblems.add(p);
               }
               //Object finding problems
               else if(p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("object-finding"))
               {
                   instanceProblems.add(p);
               }
               //Instance finding problems
               else if (p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("instance-finding"))
               {
            	   instanceProblems.add(p);
               }
               else
               {
            	   // An unknown type stops the whole ranking: lists already built are discarded
            	   // and no problem in this call gets a new rank.
            	   SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080071", null, new Object[] {new Integer (p.getProblemDefinitionAndSettings().getProblemID()).toString(), p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType()});
                   throw new SmtException("Incompatible problem type found during rank calculation. Rank cannot be calculated. Problem ID: "+ p.getProblemDefinitionAndSettings().getProblemID() + ", type: " + p.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType());
               }
            }
        }

        //For schema problems:

        //Sort the list according to Potential gain and reverse the list so the highest potential gain will be first
        Collections.sort(schemaProblems, new PotentialGainComparator());
        // The comparator sorts ascending, so reversing puts the highest potential gain at rank 1.
        Collections.reverse(schemaProblems);
        //Start the rank from 1 and increase it for each problem
        int i=1;
        Iterator<Problem> schemaIterator = schemaProblems.iterator();
        while (schemaIterator.hasNext())
        {
            Problem p = schemaIterator.next();
            SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Schema problem: %s, calculated Potential Gain: %s, Rank: %s", new Object[] {new Integer (p.getProblemDefinitionAndSettings().getProblemID()).toString(), new Double(p.getPotentialGain()).toString(), new Integer (i).toString()});
            // Schema ranks are positions, 1..n in descending gain; equal gains still get distinct
            // ranks, ordered by the stable sort and reverse.
            p.setRank(i);
            i++;
        }

        //For instance problems:
        //Sort the list with the same comparator and reverse it so the highest value will be first

        Collections.sort(instanceProblems, new PotentialGainComparator());
        // Statement, object and instance findings share this list; the comparator orders pairs of
        // instance-behavior problems by value and places findings below them, equal to each other.
        Collections.reverse(instanceProblems);
        Iterator<Problem> instanceIterator = instanceProblems.iterator();
        while (instanceIterator.hasNext())
        {
            Problem p = instanceIterator.next();
            // Unlike schema ranks, instance ranks come from each problem's own score, not its
            // position, so the sort only affects logging order.
            double tempRank= 0;
            //If threshold is 0, rank=score*100
            if (p.getThreshold() != 0)
            {
                //If above threshold: rank = how much above threshold (percentage)
                if (p.getCalculatedValue() > p.getThreshold() )
                {
                    // Example: calculated value 150, threshold 100 gives (150-100)/100*100 = 50. A
                    // negative threshold makes this formula behave differently, since "above" then
                    // means a less negative value.
                    tempRank = ((p.getCalculatedValue() - p.getThreshold())/p.getThreshold())*100;
                }
                //If not above threshold:
                else
                {
                	//still give a minimal rank so the problem is shown
                	tempRank = 1;
                }
            }
            else
            {
                // Example: with threshold 0 a calculated value of 0.37 gives rank 37.
                tempRank = p.getCalculatedValue()*100;
            }
            
            SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Instance problem: %s, calculated Rank (exception percent) : %s", new Object[] {new Integer (p.getProblemDefinitionAndSettings().getProblemID()).toString(),
                                                                                                            new Double(tempRank).toString()});
            if (tempRank > 999999999)
            {
                // Capped so the rounded value still fits an int before setRank.
                tempRank = 999999999;
            }
            
            // Rounds to the nearest whole number, e.g. 49.6 becomes 50.
            p.setRank(new Integer (""+Math.round(tempRank)).intValue());
        }

        //For structure problems:
        //each problem has a ranking factor. This ranking factor is the rank for that problem
        Iterator<Problem> structureIterator = structureProblems.iterator();
        while (structureIterator.hasNext())
        {
            Problem p = structureIterator.next();
            // A ranking factor missing or empty in the knowledge base arrives here as 999.
            int rankFactor = p.getProblemDefinitionAndSettings().getProblemDefinition().getRankingFactor();
            p.setRank(rankFactor);
        }
        Clocker.getInstance().setEndTime("problem", "logic", this.getClass().toString(), "calculateRanks");
    }

    /**
     * For the purpose of sorting the problems/findings according to Problem.getPotentialGain(). Other values are ordered by problem type only
     */
    public class PotentialGainComparator implements Comparator
    {
        /**
         * This method takes two problems as parameters and compares their "potential gain" (or exceeding percentage for instance-behavior problems).
         * @param	o1 first problem to check
         * @param	o2 second problem to check
         * @return int negative if the first value is lower, 0 if equal, positive if higher; for problems not of the same comparable type, a fixed order by type
         */
        public int compare (Object o1, Object o2)
        {
            // The start time is set on every call, but the schema branch returns without setting
            // the end time.
            Clocker.getInstance().setStartTime("problem", "logic", this.getClass().toString(), "compare");
            Problem p1 = (Problem) o1;
            Problem p2 = (Problem) o2;
            Double d1 = new Double ("0");
            Double d2 = new Double ("0");

            //If both problems are schema-changes, compare their potential gain
            if (p1.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("schema-changes") && p2.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("schema-changes"))
            {
                d1 = new Double (p1.getPotentialGain());
                d2 = new Double (p2.getPotentialGain());
                return d1.compareTo(d2);
            }

            //If both problems are instance-behavior, compare their score-threshold
            else if ( (p1.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("instance-behavior")) &&
                      ( p2.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType().equals("instance-behavior")) )
            {
                // Same percentage as the instance rank formula; a zero threshold here yields
                // infinity or NaN, which Double.compareTo still orders.
                d1 = new Double(((p1.getCalculatedValue() - p1.getThreshold())/p1.getThreshold())*100);
                d2 = new Double(((p2.getCalculatedValue() - p2.getThreshold())/p2.getThreshold())*100);
                Clocker.getInstance().setEndTime("problem", "logic", this.getClass().toString(), "compare");
                return d1.compareTo(d2);
            }

            //If the problems are not both schema-changes or both instance-behavior, order them by type.
            Clocker.getInstance().setEndTime("problem", "logic", this.getClass().toString(), "compare");
            // Type order: schema-changes above instance-behavior above all other types, so the
            // result is consistent whichever way round the arguments are given.
            String t1 = p1.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType();
            String t2 = p2.getProblemDefinitionAndSettings().getProblemDefinition().getProblemType();
            int r1 = t1.equals("schema-changes") ? 2 : (t1.equals("instance-behavior") ? 1 : 0);
            int r2 = t2.equals("schema-changes") ? 2 : (t2.equals("instance-behavior") ? 1 : 0);
            return (r1 == r2) ? 0 : ((r1 > r2) ? 1 : -1);
        }
    }
}
