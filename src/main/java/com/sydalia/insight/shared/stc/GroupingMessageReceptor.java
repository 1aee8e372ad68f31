package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/** This is the concrete implementation of the ServerClassInterface that sets the grouping rules of the collectors.
 * This class only implements the serverClassFunction method.
 */
public class GroupingMessageReceptor implements ServerClassInterface
{

  /** Parses the grouping rules from the received XML and sets them on the collectors.
   * Writes "ok" to the output stream on success, or an error message otherwise.
   * @param aDataObject An object holding a reference to the input stream, the output stream and the caller (we don't need this part)
   * @throws Exception if writing the response fails.
   */
  public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception
  {
    // Any failure while parsing or applying the rules is reported to the caller as text rather
    // than thrown; only a failing write of that reply propagates.
    try
    {
      Document document = aDataObject.getXml();
      Map rulesMaps = parseDocument(document);
      // Rules are applied one instance at a time, so a failure midway leaves earlier instances
      // updated and later ones untouched.
      for(Iterator iterator = rulesMaps.entrySet().iterator(); iterator.hasNext();)
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        SmartlinkCollectors.setCollectorGroupingRules((String)entry.getKey(), (Map)entry.getValue());
      }

      aDataObject.getOutputStream().write("ok".getBytes());
    }
    catch(Exception e)
    {
      aDataObject.getOutputStream().write(("Couldn't set the grouping rules because of: " + e).getBytes());
    }
  }

  //returns a map where the keys are the instance id and the values are a Map of grouping type id = List of grouping rules
  static Map parseDocument(Document aDocument) throws PssInternalException
  {
    Map result = new HashMap();
    Element root = aDocument.getRootElement();
    List instances = root.getChildren();
    for(Iterator iterator1 = instances.iterator(); iterator1.hasNext();)
    {
      Element instance = (Element)iterator1.next();
      Map rulesMap = new HashMap();
      // A repeated instance-id replaces the earlier element's rules, and a missing one is stored
      // under a null key.
      result.put(instance.getAttributeValue("instance-id"), rulesMap);

      List rows = instance.getChildren("row");
      for(Iterator iterator2 = rows.iterator(); iterator2.hasNext();)
      {
        Element row = (Element)iterator2.next();
        Integer groupingType = translateGroupingType(row.getChildText("GROUPING_TYPE"));
        if(!rulesMap.containsKey(groupingType))
        {
          rulesMap.put(groupingType, new ArrayList());
        }
        List rules = (List)rulesMap.get(groupingType);
        String groupId = row.getChildText("GROUP_ID");
        String ruleId = row.getChildText("RULE_ID");
        String rule = row.getChildText("RULE_DEFINITION");
        String forSla = row.getChildText("FOR_SLA");
        String forVolume = row.getChildText("FOR_VOLUME");
        String dollarValue = row.getChildText("DOLLAR_VALUE");
        // FOR_VOLUME and FOR_SLA are required; a missing element throws NullPointerException and
        // fails the whole message. A missing or empty DOLLAR_VALUE defaults to 0.
        rules.add(GroupingRule.newRule(rule, groupId, ruleId, forVolume.equals("T"), forSla.equals("T"), (dollarValue != null && dollarValue.length() > 0) ? Float.parseFloat(dollarValue) : 0));
      }

    }
    return result;
  }

  private static Integer translateGroupingType(String aType)
  {
    // Any code other than "A" or "BT" falls back to title, and a missing GROUPING_TYPE throws
    // NullPointerException.
    return (aType.equals("A")) ? GroupingCalculator.GROUPING_TYPE_URL: (aType.equals("BT"))? GroupingCalculator.GROUPING_TYPE_PAGE: GroupingCalculator.GROUPING_TYPE_TITLE;
  }

}
