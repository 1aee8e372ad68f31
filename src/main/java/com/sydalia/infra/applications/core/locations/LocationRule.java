/*
 * Models a single inclusive IP range as both text and numeric start and end values. It is created
 * either from a stored rule row or from two address strings. Equality and hash code use the text
 * form, so collection operations treat rules with the same text as the same rule.
 */
package com.sydalia.infra.applications.core.locations;

import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.shared.util.exception.PssInternalException;

public class LocationRule {



    private String m_startIpStr;
    private String m_endIpStr;

    private long m_startIp;
    private long m_endIp;
    /**
     * Set only by the constructor that takes a stored row; delete works through it.
     */
    private DbLocationRule m_rule;

    public LocationRule(DbLocationRule rule) throws PssInternalException {
        m_rule = rule;
        m_startIpStr = rule.getStartIpStr();
        m_endIpStr = rule.getEndIpStr();
        initIps();
    }

    public LocationRule(String startIp, String endIp) throws PssInternalException {
        m_startIpStr = startIp;
        m_endIpStr = endIp;
        initIps();
    }

    /**
     * Numeric forms come from DialogsUtils.convertIpToLong and are stored next to the text forms.
     */
    private void initIps() throws PssInternalException {
        m_startIp = DialogsUtils.convertIpToLong(m_startIpStr);
        m_endIp = DialogsUtils.convertIpToLong(m_endIpStr);
    }

    /**
     * Prints a single address when start and end text are equal, otherwise start, separator and
     * end.
     */
    public String toString() {
        if (m_startIpStr.equals(m_endIpStr)) {
            return m_startIpStr;
        }
        return m_startIpStr+Location.IP_SEP+m_endIpStr;
    }

    /**
     * A null definition id (a definition not yet stored) is passed on as -1. The range check
     * receives both the numeric and the text bounds.
     */
    public void validate(int proxyId,Integer defenitionId) throws PssInternalException {

        if (defenitionId==null) {
            defenitionId= -1 ;
        }

        DbLocationDefinitions.validateIpRange(defenitionId,proxyId,m_startIp,m_endIp,m_startIpStr,m_endIpStr);

    }

    /**
     * Writes a new row holding both text and numeric bounds under the given definition id.
     */
    public void add(int definitionId) throws PssInternalException {
        DbLocationRule dbLocationRule = new DbLocationRule();
        dbLocationRule.setDefinitionId(definitionId);
        dbLocationRule.setStartIpStr(m_startIpStr);
        dbLocationRule.setEndIpStr(m_endIpStr);
        dbLocationRule.setStartIp(m_startIp);
        dbLocationRule.setEndIp(m_endIp);
        dbLocationRule.add();

    }



    /**
     * Two rules are equal when their toString texts match, so the same range written twice counts
     * as one rule.
     */
    public boolean equals(Object obj) {
        return this.equals((LocationRule)obj);
    }
    public boolean equals(LocationRule obj) {
        return this.toString().equals(obj.toString());
    }

    public int hashCode() {
        return this.toString().hashCode();
    }


    /**
     * Deletes the row's translations before the row itself.
     */
    public void delete() throws PssInternalException {
        m_rule.deleteTranslations(null,null);
        m_rule.delete();
    }
}
