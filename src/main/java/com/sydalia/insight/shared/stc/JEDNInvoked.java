package com.sydalia.insight.shared.stc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An action invoked by a JEDN page.
 */
class JEDNInvoked implements SmartlinkSummaryDNJEInvokedRecord
{

  /**
   * Regex for unpacking a invoked action line.
   */
  static Pattern invokedPattern = Pattern
    .compile("^\\s*" +
      "(?:--.*$" +
      "|$" +
      "|" +
      "(?:\\s*@\\s*\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "(?:\\s*([^,\\s]*)\\s*,)" +
      "\\s*" +
      "(?:#~#(.*)$)?" +
      "(?:$|--.*$)" +
      ")" +
      "");

  String invokedTechId;
  String invokedSpecificParameters;
  String invokedactivityAddition;
  String debugInfo;
    double startTime=0;
    double endTime=0;

/**
 * isValid is false when the line cannot be parsed; isEmpty is true for a blank or comment line.
 */
  public boolean isValid = true;
  public boolean isEmpty = false;

  /**
   * Unpacks a single line describing an action invoked by a JEDN page.  Comments, tokens, assignment
   * to fields.
   *
   * @param line  a JEDN invocation line.
   */
  JEDNInvoked(String  line)
  {
    // find() combined with the ^ and $ anchors means the whole line must fit one of three forms: a
    // comment, a blank line, or a record that begins with '@' and has five comma-terminated
    // fields.
    Matcher m = invokedPattern.matcher(line);
    if (m.find())
    {
        // A group(1) of null means the comment or blank alternative matched. That line is flagged
        // as empty and keeps its default field values.
        if (m.group(1)==null)
        {
            // this is empty line
            isEmpty = true;
            return;
        }

        // A field that matched as empty or non-numeric makes parseDouble throw
        // NumberFormatException. The regex alone does not guarantee a number.
        startTime = Double.parseDouble(m.group(1));      // start time
        endTime = Double.parseDouble(m.group(2));      // end time

        invokedactivityAddition = SmartlinkSummary.RemoveSeqFromColor(m.group(3)); // invoked activity addition

      invokedTechId = m.group(4);      // invoked tech id

      invokedSpecificParameters = m.group(5);             //  invocation parameters
      // Group 6 holds the text after "#~#" and is null when that marker is absent.
      debugInfo  = m.group(6);
    }
    else
    {
      // A line matching none of the forms leaves all the fields at their defaults.
      isValid=false;
    }
  }


    public double StcGetStartTime() {
        return startTime;
    }


    public double StcGetEndTime() {
        return endTime;
  }


    public String StcGetCurrentActivityAddition() {return invokedactivityAddition;}
    public String StcGetSpecificParameters() {return invokedSpecificParameters;}
    public String StcGetActivityText() {return debugInfo;}
    public String StcGetTechId() {return invokedTechId;}
}
