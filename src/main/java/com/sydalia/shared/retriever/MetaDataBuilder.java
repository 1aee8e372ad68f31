/*
 * Collects the options for a query's data: rows to fetch and skip, a timeout, whether to run count
 * queries, and optional hole-filling settings held in a HoleFillingData. Getters for the
 * hole-filling parts delegate to that object and give null, false, N/A or an empty map when it is
 * absent. toElement writes the options that are set into a meta-data element, and fromElement
 * reads them back, building a new HoleFillingData from any holes-filling child.
 */
package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * A facade of the query data options and <code>HoleFillingData</code> (Can do much more than
 * facade...)
 */
public class MetaDataBuilder {
    /**
     * Minus one marks an unset numeric option; toElement writes only values of zero or more.
     */
    private int m_fetchRows = -1;
    private int m_skipRows = -1;
    private int m_timeout = -1;
    private boolean m_performCountQueries = false;
    private HoleFillingData m_hfd = null;
    /**
	 * The logger.
	 */
	protected static final Logger	m_log    = RetrieverLogger.getLogger();

    /**
     * Starts with every numeric option unset, count queries off and no hole-filling data.
     */
    public MetaDataBuilder() {}

    public MetaDataBuilder(int fetchRows, int skipRows, int timeout) {
        setFetchRows(fetchRows);
        setSkipRows(skipRows);
        setTimeout(timeout);
    }

    public MetaDataBuilder(int fetchRows, int skipRows, int timeout, HoleFillingData hfd) {
        setFetchRows(fetchRows);
        setSkipRows(skipRows);
        setTimeout(timeout);
        setHoleFillingData(hfd);
    }

    /**
     * Setter for Fetch Count
     */
    public void setFetchRows(int fetchRows) {
        m_fetchRows = fetchRows;
    }

    /**
     * Setter for Skip Count
     */
    public void setSkipRows(int skipRows) {
        m_skipRows = skipRows;
    }

    /**
     * Setter for Timeout
     */
    public void setTimeout(int timeout) {
        m_timeout = timeout;
    }

    /**
     * Setter for Perfrom Count Queries
     */
    public void setPerformCountQueries(boolean performCountQueries) {
        m_performCountQueries = performCountQueries;
    }

    /**
     * Setter for Hole Filling Data
     */
    public void setHoleFillingData(HoleFillingData hfd) {
        m_hfd = hfd;
    }

    /**
     * Getter for fetchRows
     */
    public int getFetchRows() {
        return m_fetchRows;
    }

    /**
     * Getter for skipRows
     */
    public int getSkipRows() {
        return m_skipRows;
    }

    /**
     * Getter for timeout
     */
    public int
getTimeout() {
        return m_timeout;
    }

    /**
     * Getter for Perfrom Count Queries
     */
    public boolean getPerformCountQueries() {
        return m_performCountQueries;
    }

    /**
     * Getter for fromValue
     */
    public String getFromValue() {
        // Null when no hole-filling data is set.
        return (m_hfd != null ? m_hfd.getFromValue() : null);
    }

    /**
     * Getter for toValue
     */
    public String getToValue() {
        return (m_hfd != null ? m_hfd.getToValue() : null);
    }

    /**
     * Getter for sumLevel
     */
    public String getSumLevel() {
        return (m_hfd != null ? m_hfd.getSumLevel() : null);
    }

    /**
     * Getter for fillValue
     */
    public String getFillValue() {
        return getFillValue(HoleFillingData.DEFAULT_FILL_VLAUE);
    }

    public String getFillValue(String columnName) {
        // N/A is returned when there is no hole-filling data, or when it has neither a value for
        // the column nor a default; on success the lookup runs twice.
        return (m_hfd != null && m_hfd.getFillValue(columnName) != null ? m_hfd.getFillValue(columnName) : "N/A");
    }

    /**Getter for all the values for the fillValues in their respective columnNames.
     * @return a HashMap which represents the list of the FillValues in their respoctive columnNames.
     */
    public HashMap<String, String> getFillValues() {
        // Without hole-filling data a new empty map is returned on each call, so entries put into
        // it are not kept.
        return (m_hfd != null ? m_hfd.getFillValues() : new HashMap<String, String>());
    }

    /**
     * Getter for isFillingDates
     */
    public boolean isFillingDates() {
        // True only when the summary level is one of the twelve codes listed, compared ignoring
        // case; for example t5 gives true, while null or any other code gives false.
        String sumLevel = getSumLevel();
        return (sumLevel != null && (sumLevel.equalsIgnoreCase("S")
                || sumLevel.equalsIgnoreCase("U")
                || sumLevel.equalsIgnoreCase("V")
                || sumLevel.equalsIgnoreCase("X")
                || sumLevel.equalsIgnoreCase("Z")

                || sumLevel.equalsIgnoreCase("T5")
                || sumLevel.equalsIgnoreCase("T")
                || sumLevel.equalsIgnoreCase("H")
                || sumLevel.equalsIgnoreCase("G")
                || sumLevel.equalsIgnoreCase("D")

                || sumLevel.equalsIgnoreCase("W")
                || sumLevel.equalsIgnoreCase("M")));
    }

    /**
     * Getter for isBefore
     */
    public boolean isFillBefore() {
        // False when no hole-filling data is set; the same holds for isFillAfter and isFillAvg.
        return (m_hfd != null ? m_hfd.isFillBefore() : false);
    }

    /**
     * Getter for isAfter
     */
    public boolean isFillAfter() {
        return (m_hfd != null ? m_hfd.isFillAfter() : false);
    }

    public boolean isFillAvg() {
        return (m_hfd != null ? m_hfd.isFillAvg() : false);
    }

    /**
     * Getter for axisColumn
     */
    public String getAxisColumn() {
        return (m_hfd != null ? m_hfd.getAxisColumn() : null);
    }

    /**
     * returns a jdom element that represents the state of the object.
     *
     * @return Element
     */
    public Element toElement() {
        boolean newValue = false;

        Element metaData = new Element("meta-data");

        // A fetch count of 0 is written as value 0, while the -1 default leaves the element out.
        if (m_fetchRows > -1) {
            metaData.addContent(new Element("fetch-rows").setAttribute("value", Integer.toString(m_fetchRows)));
            newValue = true;
        }

        if (m_skipRows > -1) {
            metaData.addContent(new Element("skip-rows").setAttribute("value", Integer.toString(m_skipRows)));
            newValue = true;
        }

        if (m_timeout > -1) {
            metaData.addContent(new Element("timeout").setAttribute("value", Integer.toString(m_timeout)));
            newValue = true;
        }

        // Only true is written, so false and a missing count-query element read back the same.
        if (m_performCountQueries) {
            metaData.addContent(new Element("count-query").setAttribute("value", "true"));
            newValue = true;
        }

        if (m_hfd != null) {
            // This is null when the axis column or summary level is missing, and then no
            // hole-filling settings are written at all.
            Element hfdElem = m_hfd.toElement();
            if (hfdElem != null) {
                metaData.addContent(hfdElem);
                newValue = true;
            }
        }

        // Null when no option was written, so callers can leave the meta-data element out.
        return (newValue ? metaData : null);
    }

    /**
     * Sets the state according to the jdom element passed.
     *
     * @param metaDataElement jdom Element
     * @throws RetrieverXMLException
     */
    public void fromElement(Element metaDataElement) throws RetrieverXMLException {

        // A null element changes nothing, and each missing child keeps the current value.
        if (metaDataElement != null) {
            Element e = metaDataElement.getChild("fetch-rows");
            if (e != null) {
                try {
                    // A non-integer value raises DataConversionException, which is rethrown naming
                    // the element, for example fetch-rows with value ten.
                    setFetchRows(e.getAttribute("value").getIntValue());
                } catch (DataConversionException dce) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"fetch-rows"  }), e), dce);
                }
            }

            e = metaDataElement.getChild("skip-rows");
            if (e != null) {
                try {
                    setSkipRows(e.getAttribute("value").getIntValue());
                } catch (DataConversionException dce) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"skip-rows"  }), e), dce);
                }
            }

            e = metaDataElement.getChild("timeout");
            if (e != null) {
                try {
                    setTimeout(e.getAttribute("value").getIntValue());
                } catch (DataConversionException dce) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"timeout"  }), e), dce);
                }
            }

            e = metaDataElement.getChild("count-query");
            if (e != null) {
                try {
                    // A value JDOM cannot read as a boolean is rethrown the same way, naming
                    // count-query.
                    setPerformCountQueries(e.getAttribute("value").getBooleanValue());
                } catch (DataConversionException dce) {
                    throw new RetrieverXMLException(RetrieverXMLException.toMessage(m_log.getMSGTranslation("2050109", null, new Object[]{"count-query"  }), e), dce);
                }
            }

            e = metaDataElement.getChild("holes-filling");
            if (e != null) {
                // A fresh object replaces any earlier hole-filling data; without this child the
                // existing one stays.
                m_hfd = new HoleFillingData();
                m_hfd.fromElement(e);
            }
        }
    }
}
