package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class SmartuneConstants {

    private static SmartuneConstants sc = null;
    private List smartuneModes = new ArrayList();
    private Map tacTechnologies = new HashMap();

    /**
     * check that the smartune mode is valid and exists in the db.
     * @param smartuneMode
     * @return boolean
     */
    public boolean validSmartuneMode(String smartuneMode) {
        return smartuneModes.contains(smartuneMode);
    }

    /**
     * Check if the given mode is TAC.
     * @param smartuneMode
     * @return boolean
     */
    public boolean isTac(String smartuneMode) {
        // Mode keys built in loadTacTechnologies carry this same prefix.
        return smartuneMode.startsWith("TAC-");
    }

    /**
     * Check if the given technology belongs to the given TAC smartune mode.
     * @param smartuneMode
     * @param techCode
     * @return boolean
     */
    public boolean isTacTechnology(String smartuneMode, String techCode) {
        // A mode with no loaded technologies always returns false, even for its own technology.
        List ret = (List) (tacTechnologies.get(smartuneMode));
        if (ret != null) {
            // this is the self-tech. We don't need to check it in PS_INET_TAC_ENVIRONMENT_DEFINITION
            if (techCode.endsWith(smartuneMode))
                return true;

            Iterator it = ret.iterator();
            while (it.hasNext()) {
                Tech t = (Tech) (it.next());
                if (t.name.equals(techCode))
                    return true;
            }
        }
        return false;
    }

    /**
     * Check if the mode is SPRUI mode (Super Technology).
     * @param smartuneMode
     * @return boolean
     */
    public boolean isSprui(String smartuneMode) {
        return smartuneMode.equals("SPRUI");
    }

    /**
     * Returns true if the sub technologies participates in the SPR algorithm
     * The technologies that doesn't participate are defined in :
     * PsiConstants.noAlgoSources
     * @param source
     * @return boolean
     */
    public boolean isSprTechnology(String source) {

        if (source == null)
            return false;

        for (int i = 0; i < PsiConstants.noAlgoSources.length; i++) {
            if (source.equals(PsiConstants.noAlgoSources[i]))
                return false;
        }
        return true;
    }

    /**
     * Return the technology name of tac encoded in the order column [1234].
     * @param smartuneMode
     * @param tacOrder
     * @return String
     */
    public String tacOrderToTech(String smartuneMode, int tacOrder) {
        // Returns the first technology with that order; WW sub technologies share one order, so
        // only WWINS is found for it.
        List ret = (List) (tacTechnologies.get(smartuneMode));
        if (ret != null) {
            Iterator it = ret.iterator();
            while (it.hasNext()) {
                Tech t = (Tech) (it.next());
                if (t.tacOrder == tacOrder)
                    return t.name;
            }
        }
        return null;

    }

    /**
     * Not synchronized, so concurrent first calls may run the database queries twice.
     */
    public static SmartuneConstants getInstance() throws InsightException {
        if (sc == null)
            sc = new SmartuneConstants();
        return sc;
    }

    /**
     * Both queries run at construction; any query error makes getInstance throw and leaves the
     * instance unset.
     */
    private SmartuneConstants() throws InsightException {
        Document doc = QueryUtil.execPredefinedQuery(
            "is-smartune-modes",
            "ps_is_predefined_queries.xml",
            "IS",
            null,
            true);
        loadSmartuneModes(doc);

        doc = QueryUtil.execPredefinedQuery(
            "is-tac-technologies",
            "ps_is_predefined_queries.xml",
            "IS",
            null,
            true);
        loadTacTechnologies(doc);
    }

    private void loadSmartuneModes(Document doc) throws InsightException {
        if (QueryUtil.getQueryErrorCode(doc) != 0)
            throw new InsightException(
                StringUtils.replaceParam(
                    "3010042",
                    "PS_INCT_CORRELATION_TYPE",
                    QueryUtil.getQueryDbErrorMsg(doc)));

        Iterator it = doc.getRootElement().getChild("rowset").getChildren("row").iterator();
        Element el;
        while (it.hasNext()) {
            el = (Element) (it.next());
            smartuneModes.add(el.getChildText("SMARTUNE_MODE"));
        }
    }

    private void loadTacTechnologies(Document doc) throws InsightException {
        if (QueryUtil.getQueryErrorCode(doc) != 0)
            throw new InsightException(
                StringUtils.replaceParam(
                    "3010042",
                    "PS_INET_TAC_ENVIRONMENT_DEFINITION",
                    QueryUtil.getQueryDbErrorMsg(doc)));

        Iterator it = doc.getRootElement().getChild("rowset").getChildren("row").iterator();
        Element el;
        while (it.hasNext()) {
            el = (Element) (it.next());
            // The database value gets the TAC- prefix so its keys match the mode names used by
            // isTac.
            String tacAppl = "TAC-" + el.getChildText("TAC_APPL");
            // Rows of the same application accumulate into one list; a missing list is created and
            // stored by put below.
            List techList = (List) (tacTechnologies.get(tacAppl));
            if (techList == null) {
                techList = new ArrayList();
            }
            String techName = el.getChildText("TECH");
            // A missing or non-numeric TAC_ORDER throws NumberFormatException, which is not
            // wrapped in InsightException.
            int tacOrder = Integer.parseInt(el.getChildText("TAC_ORDER"));

            // The WW technology is expanded into its sub technologies
            if (techName.equals("WW")) {
                techList.add(new Tech("WWINS", tacOrder));
                techList.add(new Tech("WWWEB", tacOrder));
                techList.add(new Tech("WWWEB_WWINS", tacOrder));

            } else {
                techList.add(new Tech(techName, tacOrder));
            }

            tacTechnologies.put(tacAppl, techList);
        }
    }

    private class Tech {
        Tech(String name, int tacOrder) {
            this.name = name;
            this.tacOrder = tacOrder;
        }
        String name;
        int tacOrder = 0;
    }

    /** 
     * TEST CODE 
     */
    public static void main(String[] args) {
        try {
            new SmartuneConstants();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
