/*
 * Keeps the settings for filling holes in a result: a from and to range, a summary level, an axis
 * column and fill values per column, with a default fill value under a reserved key. Fill values
 * pass through setFillValue(HashMap), which turns the default words before, after and avg into
 * flags and stores N/A as the default in their place. toElement and fromElement convert this state
 * to and from a holes-filling XML element, and MetaDataBuilder builds one from that element.
 */
package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A warehorse the holds the data required for hole filling.
 */
public class HoleFillingData {

    /**
     * Reserved map key for the fill value used by any column without its own entry; toElement
     * never writes it as a child element.
     */
    public static final String DEFAULT_FILL_VLAUE = "__DEFAULT__";
    private String m_fromValue = null;
    private String m_toValue = null;
    private String m_sumLevel = null;
    private String m_axisColumn = null;
    /**
     * Maps column name to fill value; setFillValue(HashMap) replaces this with the caller's map
     * itself and may write N/A into it.
     */
    private HashMap<String, String> m_fillValues = new HashMap<String, String>();
    /**
     * At most one of these three flags is true; each is set only when the default fill value was
     * before, after or avg, ignoring case.
     */
    private boolean m_isBefore = false;
    private boolean m_isAfter = false;
    private boolean m_isAvg = false;
    protected static final Logger	m_log    = RetrieverLogger.getLogger();

    public HoleFillingData(String fromValue, String toValue, String sumLevel,
            String axisColumn, String fillValue) {
        // The null map leaves the empty map in place with a default of N/A, and the following call
        // then stores the given default and runs the mode check again.
        this(fromValue, toValue, sumLevel, axisColumn, (HashMap<String, String>) null);
        setFillValue(fillValue);
    }

    public HoleFillingData(String fromValue, String toValue, String sumLevel,
            String axisColumn, HashMap<String, String> fillValues) {
        m_fromValue = fromValue;
        m_toValue = toValue;
        m_sumLevel = sumLevel;
        m_axisColumn = axisColumn;
        setFillValue(fillValues);
    }

    /**
     * Leaves the map empty, so getFillValue returns null until a fill value is set.
     */
    public HoleFillingData() {
    }

    /**
     * Setter for fromValue
     */
    public void setFromValue(String fromValue) {
        m_fromValue = fromValue;
    }

    /**
     * Setter for toValue
     */
    public void setToValue(String toValue) {
        m_toValue = toValue;
    }

    /**
     * Setter for fillValue
     */
    public void setFillValue(String fillValue) {
        // Writes into the current map and reruns the mode check on it; for example
        // setFillValue("Before") sets the before flag and stores N/A as the default.
        m_fillValues.put(DEFAULT_FILL_VLAUE, fillValue);
        setFillValue(m_fillValues);
    }

    /**
     * Setter for fillValues
     */
    public void setFillValue(HashMap<String, String> fillValues) {
        String fillValue = null;
        if (fillValues != null) {
            m_fillValues = fillValues;
            fillValue = fillValues.get(DEFAULT_FILL_VLAUE);

        }

        // Flags are cleared first so that a later call with a plain value, such as 0, undoes an
        // earlier before, after or avg.
        m_isBefore = false;
        m_isAfter = false;
        m_isAvg = false;

        // Mode words are not kept as values; toElement restores them from the flags.
        if (fillValue != null && fillValue.equalsIgnoreCase("before")) {
            m_isBefore = true;
            m_fillValues.put(DEFAULT_FILL_VLAUE, "N/A");
        } else if (fillValue != null && fillValue.equalsIgnoreCase("after")) {
            m_isAfter = true;
            m_fillValues.put(DEFAULT_FILL_VLAUE, "N/A");
        } else if (fillValue != null && fillValue.equalsIgnoreCase("avg")) {
            m_isAvg = true;
            m_fillValues.put(DEFAULT_FILL_VLAUE, "N/A");
        } else if (fillValue == null){
                m_fillValues.put(DEFAULT_FILL_VLAUE, "N/A");
        }
    }

    /**
     * Setter for sumLevel
     */
    public void setSumLevel(String sumLevel) {
        m_sumLevel = sumLevel;
    }

    /**
     * Setter for axisColumn
     */
    public void setAxisColumn(String axisColumn) {
        m_axisColumn = axisColumn;
    }

    /**
     * Getter for fromValue
     */
    public String getFromValue() {
        return m_fromValue;
    }

    /**
     * Getter for toValue
     */
    public String getToValue() {
        return m_toValue;
    }

    /**
     * Getter for sumLevel
     */
    public String getSumLevel() {
        return m_sumLevel;
    }

    /**
     * Getter for axisColumn
     */
    public String getAxisColumn() {
        return m_axisColumn;
    }

    /**
     * Getter for fillValue
     */
    public String getFillValue(String columnName) {
        // Falls back to the default entry when the column has no entry of its own; with column
        // price unset and a default of 0, the result is 0.
        String val = null;
        if (m_fillValues != null) {
            val = m_fillValues.get(columnName);
            if (val == null) {
                val = m_fillValues.get(DEFAULT_FILL_VLAUE);
            }
        }
        return val;
    }

    public String getFillValue() {
        return getFillValue(DEFAULT_FILL_VLAUE);
    }

    /**
     * Getter for fillValues
     * @return HashMap
     */
    public HashMap<String, String> getFillValues() {
        return m_fillValues;
    }

    /**
     * Getetr for isBefore
     */
    public boolean isFillBefore() {
        return m_isBefore;
    }

    /**
     * Getter for isAfter
     */
    public boolean isFillAfter() {
        return m_isAfter;
    }

    /*
     * Getter for isAvg
     */
    public boolean isFillAvg() {
        return m_isAvg;
    }

    /**
     * returns a jdom element that represents the state of the object.
     *
     * @return Element
     */
    public Element toElement() {
        boolean newValue = false;
        Element elem = new Element("holes-filling");

        // Both the axis column and the summary level must be set, or the method returns null at
        // the end even though fill, from and to elements were built.
        if (m_axisColumn != null && m_sumLevel != null) {
            elem.addContent(new Element("axis-column").setAttribute("value", m_axisColumn));
            elem.addContent(new Element("summary-level").setAttribute("value", m_sumLevel));
            newValue = true;
        }

        if (m_fillValues != null) {
            String defaultValue = getFillValue();
            // Setting fill-value and attribute if it is fill-before or fill-after
            Element hfElem = new Element("fill-value");
            // The flags take priority over the stored default, which is N/A in those modes.
            if (m_isBefore) {
                hfElem.setAttribute("value", "before");
            } else if (m_isAfter) {
                hfElem.setAttribute("value", "after");
            } else if (m_isAvg) {
                hfElem.setAttribute("value", "avg");
            } else if (defaultValue != null) {
                hfElem.setAttribute("value", defaultValue);
            }

            // HashMap order is not defined, so column children may come out in any order.
            Iterator<String> itor = m_fillValues.keySet().iterator();
            while (itor.hasNext()) {
                String columnName = itor.next();
                if (!columnName.equals(DEFAULT_FILL_VLAUE)) {
                    hfElem.addContent(new Element(columnName).setText(m_fillValues.get(columnName)));
                }
            }
            elem.addContent(hfElem);
        }

        if (m_fromValue != null) {
            elem.addContent(new Element("from-value").setAttribute("value", m_fromValue.toString()));
        }
        if (m_toValue != null) {
            elem.addContent(new Element("to-value").setAttribute("value", m_toValue.toString()));
        }
        return (newValue ? elem : null);
    }

    /**
     * Sets the state according to the jdom element passed.
     *
     * @param holeFillingElement jdom Element
     * @throws RetrieverXMLException
     */
    public void fromElement(Element holeFillingElement) throws RetrieverXMLException {
        // A null element changes nothing, and each absent child leaves its field at the current
        // value.
        if (holeFillingElement != null) {
            Element e = holeFillingElement.getChild("from-value");
            if (e != null) {
                try {
                    setFromValue(e.getAttribute("value").getValue());

                } catch (IllegalArgumentException iae) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"from-value"}), e), iae);
                }


            }
            e = holeFillingElement.getChild("to-value");
            if (e != null) {

                try {
                    setToValue(String.valueOf(e.getAttribute("value").getValue()));
                } catch (IllegalArgumentException iae) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"to-value"}), e), iae);
                }
            }

            e = holeFillingElement.getChild("summary-level");
            if (e != null) {
                setSumLevel(e.getAttribute("value").getValue());
            }

            e = holeFillingElement.getChild("axis-column");
            if (e != null) {
                setAxisColumn(e.getAttribute("value").getValue());
            }

            e = holeFillingElement.getChild("fill-value");
            if (e != null) {
                HashMap<String, String> ht = new HashMap<String, String>();

                // The value attribute is optional here; without it the default ends up as N/A
                // after setFillValue.
                String defaultFillValue = (e.getAttribute("value") == null) ? null : e.getAttribute("value").getValue();
                if (defaultFillValue != null) {
                    ht.put(DEFAULT_FILL_VLAUE, defaultFillValue);
                }

                // Each child becomes a column entry named by its element name, with its text as
                // the value, the reverse of what toElement writes.
                for (Iterator<Element> i = XmlUtility.getChildren(e).iterator(); i.hasNext();) {
                    Element item = i.next();
                    ht.put(item.getName(), item.getText());
                }
                // Passing the new map turns mode words in the attribute back into flags; the
                // previous fill values are dropped.
                setFillValue(ht);
            }
        }
    }
}
