/*
 * Holds one query column read from an XML element: its logical name, alias, physical name, source,
 * data type, and flags for constant, always-used and full-name qualification. parseFromXML fills
 * the names and flags from attributes, while the physical name and data type arrive only through
 * setters. getFullPhysicalName joins source and physical name when qualification is on. copyInto
 * duplicates every field so subclasses can reuse it inside their own createCopy, and dump renders
 * the state for diagnostics.
 */
package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class ColumnInfo implements Dumpable, InfoObject {

    private String m_physicalName;
    private String m_logicalName;
    private String m_alias;
    private boolean m_padAlias;
    private String m_columnSource;

    /****************************************************************************
     * This is for select column object
     ****************************************************************************/
    private boolean m_isUsed = false;
    /**
     * Only m_isConstant has an initializer here; m_useFullName is set to false in the constructor
     * instead, so both start false.
     */
    private boolean m_useFullName, m_isConstant = false;

    /**
     * The int code is never set by parseFromXML; it is filled only through setDataType by the
     * caller.
     */
    private int m_dataType;

    public ColumnInfo() {

        m_useFullName = false;
    }

    public InfoObject createCopy() {

        ColumnInfo cloned = new ColumnInfo();
        copyInto(cloned);
        return cloned;
    }

    /****************************************************************************
     * To be called from other copy ctor (e.g. OrderByColumnInfo)
     ****************************************************************************/
    protected void copyInto(ColumnInfo other) {

        // A subclass such as OrderByColumnInfo creates its own instance, calls this, then copies
        // its own fields. A field added to this class must also be added to this list, or copies
        // will not carry it.
        other.m_alias = this.m_alias;
        other.m_padAlias = this.m_padAlias;
        other.m_logicalName = this.m_logicalName;
        other.m_physicalName = this.m_physicalName;
        other.m_columnSource = this.m_columnSource;
        other.m_dataType = this.m_dataType;
        other.m_isConstant = this.m_isConstant;
        other.m_isUsed = this.m_isUsed;
        other.m_useFullName = this.m_useFullName;
    }

    public String getLogName() {
        return m_logicalName;
    }

    public boolean getIsUsed() {
        return m_isUsed;
    }

    public boolean isConstant() {
        return m_isConstant;
    }

    public int getDataType() {
        return m_dataType;
    }

    public String getAlias() {
        return m_alias;
    }

    public boolean padAlias() {
        return m_padAlias;
    }

    public String getSource() {
        return m_columnSource;
    }

    public String getPhyName() {
        return m_physicalName;
    }

    public String getFullPhysicalName() {
        // Qualifies only when use-full-name is on and a source is set, e.g. source T1 and physical
        // name AMT give T1.AMT. Otherwise it returns the bare physical name, which is null if
        // setPhyName was never called.
        if (m_useFullName) {
            if (m_columnSource == null) {
                return m_physicalName;
            } else {
                return m_columnSource + '.' + m_physicalName;
            }
        } else {
            return m_physicalName;
        }
    }

    public void setPhyName(String pPhyName) {
        m_physicalName = pPhyName;
    }

    public void setLogName(String pLogName) {
        m_logicalName = pLogName;
    }

    public void setAlias(String pAlias) {
        m_alias = pAlias;
    }

    public void setIsUsed(boolean b) {
        m_isUsed = b;
    }

    public void setIsConstant(boolean b) {
        m_isConstant = b;
    }

    public void setSource(String pSource) {
        m_columnSource = pSource;
    }

    public void setDataType(int datatype) {
        m_dataType = datatype;
    }

    /********************************************************************************
     * Parses the query column information contained in the information specified
     * @param columnElement The information specified may hold the following attributes:
     *            'key', 'source', 'pad-alias', 'constant', 'always-used', 'use-full-name'
     * @throws FocalPointException Entity structure pass was invalid
     ********************************************************************************/
    public void parseFromXML(Element columnElement) throws FocalPointException {

        boolean isValid = false;
        Attribute attr = columnElement.getAttribute("key");
        // The key serves as both logical name and alias, and pad-alias and source are read only
        // when a key is present.
        if (attr != null) {
            isValid = true;
            m_logicalName = attr.getValue();
            m_alias = attr.getValue();

            // Check for optional pad-alias value
            attr = columnElement.getAttribute("pad-alias");
            if (attr != null) {
                // Any value other than true, compared case-insensitively, stores false.
                m_padAlias = (attr.getValue()).equalsIgnoreCase("true");
            }

            attr = columnElement.getAttribute("source");
            if (attr != null) {
                m_columnSource = attr.getValue();
            }
        }
        // A constant attribute replaces the logical name taken from key but leaves the alias
        // alone, e.g. key=QTY with constant=0 gives logical name 0, alias QTY and constant true.
        attr = columnElement.getAttribute("constant");
        if (attr != null) {
            isValid = true;
            m_logicalName = attr.getValue();
            m_isConstant = true;
        }
        attr = columnElement.getAttribute("always-used");
        if (attr != null) {
            isValid = true;
            m_isUsed = (attr.getValue()).equalsIgnoreCase("true");
        }
        attr = columnElement.getAttribute("use-full-name");
        if (attr != null) {
            isValid = true;
            m_useFullName = (attr.getValue()).equalsIgnoreCase("true");
        }
        // The element is valid only if it has key, constant, always-used or use-full-name;
        // pad-alias or source alone is not enough. The element is logged before the exception is
        // thrown.
        if (!isValid) {
            Logger.severe("9020022", null, new Object[] { columnElement });
            throw FocalPointException.createException("9020022");
        }
    }

    public String dump(int indent) {

        // Builds a header with source, type and used flag, then lines for logical name, alias with
        // its pad flag, and physical name, each with the indent prefix. There is no trailing
        // newline, so callers append their own.
        String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();

        outSbf.append(tmp).append("Column: ");
        outSbf.append("(source)=").append(Dump.str(m_columnSource)).append(", ");
        outSbf.append("(type)=").append(Dump.num(m_dataType)).append(", ");
        outSbf.append("(used)=").append(Dump.bool(m_isUsed)).append("\n");

        outSbf.append(tmp).append("   (log)   = ").append(Dump.str(m_logicalName)).append("\n");
        outSbf.append(tmp).append("   (alias) = ").append(Dump.str(m_alias)).append(" (pad-alias)=").append(Dump.bool(m_padAlias)).append("\n");
        outSbf.append(tmp).append("   (phys)  = ").append(Dump.str(m_physicalName));
        return outSbf.toString();
    }
    
    public boolean isUseFullName() {
        return m_useFullName;
    }

    public void setUseFullName(boolean fullName) {
        m_useFullName = fullName;
    }

    
}
