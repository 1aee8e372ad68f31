/*
 * Models a downtime rule that repeats weekly, using a skip-week count and a weekday mask. The rule
 * reads both from XML and writes them back to XML and to database query parameters. Occurrence
 * times are found by moving forward one day at a time until the mask allows the weekday.
 * getFirstTime can return fromTime's own day. getNextTime starts on the day after fromTime, and
 * when the search wraps into a new week with skipWeeks above 1, it jumps that many weeks from the
 * Sunday of fromTime's week.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.downtime.DTWeekDaysMask;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleReoccurringWeekly extends DTRuleReoccurring
{
    protected int skipWeeks;
    protected DTWeekDaysMask daysMask;
    
    public DTRuleReoccurringWeekly( Element in ) throws PssInternalException
    {
        super(in);
        skipWeeks = DTUtils.getSubElementInteger( in, "weekly-skip-weeks" );
        // A nested week-days element takes precedence, and the flat weekly-days-mask string is
        // read only when that element is absent.
        Element weekDaysElement = in.getChild( "week-days" );
        if ( weekDaysElement != null )
            daysMask = new DTWeekDaysMask( weekDaysElement );
        else
        {
            String mask = DTUtils.getSubElementString( in, "weekly-days-mask" );
            daysMask = new DTWeekDaysMask( mask );
        }
    }
    
    public Element toXML()
    {
        Element main = super.toXML();
        
        // add weekly info
        main.addContent( new Element("weekly-skip-weeks").setText
        	( new Integer(skipWeeks).toString())
        );
        main.addContent( daysMask.toXML() );
        
        return main;
    }

    protected String getRuleType()
    {
        return "W";
    }

    protected String getAddQueryName()
    {
        return "AddRuleReoccuringWeekly";
    }

    /**
     * Adds this rule's two weekly fields to the base parameters under their database names, so
     * both are stored along with the common rule fields.
     */
    protected void updateQueryParms( Parameters parms ) throws PssInternalException
    {
       super.updateQueryParms( parms );
       parms.setParameter
        ( DTUtils.toDBName( "weekly-skip-weeks" ),
                new Integer( skipWeeks ).toString()
        );
       parms.setParameter
       (  DTUtils.toDBName( "weekly-days-mask" ),
               daysMask.toString()
       );
    }
    
    private boolean dayOkByMask( DTTime time )
    {
        int day = time.getWeekDay();
        return daysMask.dayIsSet( day );
    }
    
    private DTTime moveToRequiredDay( DTTime time )
    {
        // Works on a copy, so the caller's time object is left unchanged.
        DTTime next = time.duplicate();
        while ( !dayOkByMask( next ) )
            next.appendDays( 1 );
        return next;
    }
    
    protected DTTime getFirstTime( DTTime fromTime ) throws PssInternalException
    {
        DTTime first = fromTime.duplicate();
        return moveToRequiredDay( first );
    }

    protected DTTime getNextTime( DTTime fromTime ) throws PssInternalException
    {
        DTTime start = fromTime.duplicate();
        // Starting one day after fromTime stops the occurrence at fromTime from being returned
        // again.
        start.appendDays( 1 );
        DTTime next = moveToRequiredDay( start );
        // A weekday not after fromTime's weekday means the search wrapped past the week's end. Example
        // with skipWeeks 2 and only Monday set: from Friday, start is Saturday and next is Monday.
        // The next time is reset to Sunday of Friday's week, plus 14 days, giving the Monday two
        // weeks later.
        if ( next.getWeekDay() <= fromTime.getWeekDay() )
        {
            // With skipWeeks of 0 or 1, the wrapped result stands as it is, which is the first
            // allowed day in the following week.
            if ( skipWeeks > 1 ) // at week boundary
            {
                start = fromTime.duplicate();
                start.appendDays( - start.getWeekDay() ); // sunday
                start.appendDays( 7 * skipWeeks);
                next = moveToRequiredDay( start );
            }
        }
        return next;
    }
}
