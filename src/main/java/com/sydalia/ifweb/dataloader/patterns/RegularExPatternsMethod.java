package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *
 * Implementation of a regular expression pattern method
 *
 */

public class RegularExPatternsMethod extends AbstractPatternsMethod {

    protected static final String GROUPS_NUM_ATT = "groups-num";
    protected HashMap patternsMap;

    @Override
    public void init(Conf paterrnsConf) throws Exception {
    }

    /**
     * This method will clean sensitive information from the url according to the given regex patterns and groups to replace.
     * inputString will be cleaned according to the pattern list and the groups numbers to clean which is combined to the pattern.
     * For example pattern list can contain two patterns:
     * 1. pattern :"^([/-])*\d+$", pattern groups to clean:"1"
     * 2. pattern :"^([/-])*[a-zA-Z0-9][a-zA-Z0-9]+[0-9][a-zA-Z0-9]+([-])*$" pattern groups to clean:"1,2"
     *
     */
    public String applyPatternsMethod(String inputString) {
        // The map is a HashMap, so the order in which patterns are tried is not the configured
        // order.
        Iterator patternsMapItr = patternsMap.entrySet().iterator();
        while (patternsMapItr.hasNext()) {
            Map.Entry currPatternEntry = (Map.Entry) patternsMapItr.next();
            Pattern currPattern = (Pattern) currPatternEntry.getKey();
            int[] groupsToReplaceArr = (int[]) currPatternEntry.getValue();
            String returnStr = StringUtil.cleanWithRegularExpression(currPattern, inputString, groupsToReplaceArr, replacer).toString();

            // An empty result counts as no match, and the next pattern is tried.
            if (!returnStr.equals("")) {
                Logger.trace("web.dataloader", Logger.FINEST,
                        this.getClass().getName() + "  Before pattern logic: "
                        + inputString + "After pattern logic: "
                        + returnStr);
                return returnStr;
            }
        }

        return null;
    }

    /**
     * This methods gets the groups to clean numbers as string.
     * groupsNumStr contains the numbers of the patterns groups to clean.
     * the groupsNumStr format is:numbers separate by ','
     *
     * @param groupsNumStr
     * @return an int array with the groups to replace.
     */
    protected int[] getGroupsToReplaceArr(String groupsNumStr) {
        // Each comma separated entry must be an integer; spaces or an empty entry make parseInt
        // throw.
        String[] strGroupsNumArr = groupsNumStr.split(",");
        int[] groupsToReplaceArr = new int[strGroupsNumArr.length];
        int i = 0;

        for (i = 0; i < strGroupsNumArr.length; i++) {
            groupsToReplaceArr[i] = Integer.parseInt(strGroupsNumArr[i]);
        }

        return groupsToReplaceArr;
    }

    @Override
    public void setPatternsList(Conf patternsConf) {
        patternsMap = new HashMap();
        Iterator patternsIter = patternsConf.getConfs("pattern");
        Conf patternConf;
        Pattern pattern = null;
        while (patternsIter.hasNext()) {
            patternConf = (Conf) patternsIter.next();
            // A pattern is kept only when it compiles and has a non blank groups-num attribute; a
            // bad regex is logged and skipped.
            if (!patternConf.getValue().equals("")) {

                pattern = null;
                try {
                    pattern = Pattern.compile(patternConf.getValue());
                } catch (Exception ex) {
                    //for the log file
                    Logger.severe("6510053", ex);
                }

                String groupsToReplaceStr = patternConf.getAttributeValue(GROUPS_NUM_ATT);
                if ((pattern != null) && (!groupsToReplaceStr.trim().equals(""))) {
                    patternsMap.put(pattern, getGroupsToReplaceArr(groupsToReplaceStr));
                }

            }
        }
    }

    /**
     * Standalone check of cleanWithRegularExpression with a sample pattern and group 1.
     */
    public static void main(String[] arguments) {
        RegularExPatternsMethod rem = new RegularExPatternsMethod();
        int[] groupsToReplaceArr = rem.getGroupsToReplaceArr("1");
        System.out.println((StringUtil.cleanWithRegularExpression(Pattern.compile("(b*)"), "hhhb", groupsToReplaceArr, '%')));

    }
}
