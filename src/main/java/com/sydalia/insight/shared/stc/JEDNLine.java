package com.sydalia.insight.shared.stc;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unpacks a JEDN detail line using a class scoped regular expression.
 * Note that there is one JEDNLine detail record for each JEDN detail line.
 */

class JEDNLine implements SmartlinkSummaryDNJERecord
{
  /**
   * regex for unpacking detail line records in summary file for JEDNLine objects.
   */
  static Pattern noWwPattern = Pattern
    .compile("^\\s*" +
      "(?:--.*$" +
      "|$" +
      "|" +
      "(?:\\s*((?!@)[^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "\\s*" +
      "(?:#~#(.*)$)?" +
      "(?:$|--.*$)" +
      ")" +
      "");

  double startTime=0;
  double endTime=0;
  String incomingColor;
  String currentColor=null;
  String fullColor;
  String webType=null;  // Always null.
  String invocationSpecificParameters;
  String urlId;
  String debugInfo;
  ArrayList invokedActions;  // array of JEDNInvoked objects.

  /**
   * Creates a line record containing a set of invoked actions.
   * @param line  line to UNPACK
   */
  JEDNLine (String  line)
  {
    Matcher m;
    // The (?!@) lookahead keeps invocation lines, which begin with '@', from being taken as detail
    // lines.
    m = noWwPattern.matcher(line);
    if (m.find())
    {
        // On a blank or comment line, or on a line that does not match, this returns before
        // invokedActions is created, so it stays null. AddInvokedLine and StcGetInvokedActivities
        // would then throw NullPointerException.
        if (m.group(1)==null)
        {
            // this is empty line
            return;
        }
        startTime = Double.parseDouble(m.group(1));                     // Begin
        endTime = Double.parseDouble(m.group(2));                       // End
        incomingColor  = SmartlinkSummary.RemoveSeqFromColor(m.group(3));// incoming activity
        currentColor = SmartlinkSummary.RemoveSeqFromColor(m.group(4));  // current activity
        webType = null;
        urlId = m.group(5);          //   url id

        invocationSpecificParameters = m.group(6);

        // Group 7 is null when the "#~#" part is missing. StcGetUrlText and StcGetActivityText
        // then return null, like a missing debug info elsewhere.
        debugInfo  = m.group(7);                                    // debug info
    }
    else
    {
        return;
    }

    invokedActions = new ArrayList();
  }



    /**
     * Adds an invoked action to the list of this link object's invoked actions.
     * @param line  a line to unpack as an linked activity.
     * @return boolean
     */
    public boolean AddInvokedLine(String line)
    {
        JEDNInvoked jEDNInvoked;
         jEDNInvoked = new JEDNInvoked(line);
        // A line that cannot be parsed returns false. Blank and comment lines are accepted, return
        // true, and add nothing.
        if (!jEDNInvoked.isValid) return false;
        if (jEDNInvoked.isEmpty) return true;
        invokedActions.add(jEDNInvoked);
        return true;
    }

    public double StcGetStartTime()
    {
        return startTime;
    }


    public double StcGetEndTime()
    {
        return endTime;
    }

    // implement SmartlinkSummaryDNJERecord interface.


    public String StcGetIncomingColoring()
    {
        return incomingColor;
    }


    public String StcGetCurrentActivityAddition()
    {
        return currentColor;
    }


    public String StcGetUrlId()
    {
        return urlId;
    }


    public String StcGetInvocationSpecificParameters()
    {
        return invocationSpecificParameters;
    }


    public String StcGetUrlText()
    {
        Pattern p;
        Matcher m;
        // The greedy ".*" removes everything up to the last "#~#". With "a#~#b" the result is "b".
        if (debugInfo == null) return null;
        p = Pattern.compile("^.*#~#");
        m = p.matcher(debugInfo);
        return m.replaceAll("");
    }

    public String StcGetWebType()
    {
        return webType;
    }

    public String StcGetActivityText()
    {
        Pattern p;
        Matcher m;
        // This removes everything from the first "#~#" to the end. With "a#~#b" the result is "a".
        if (debugInfo == null) return null;
        p = Pattern.compile("#~#.*$");
        m = p.matcher(debugInfo);
        return m.replaceAll("");
    }

    public Object[] StcGetInvokedActivities()
    {
        return invokedActions.toArray();
    }
}
