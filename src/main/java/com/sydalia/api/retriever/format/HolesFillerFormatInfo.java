package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.RetrieverConfigurationsCache;
import com.sydalia.api.retriever.query.InfoObject;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The holes filler format info class that holds the formatter's info by
 * inheriting from AFormatInfo class
 */
public class HolesFillerFormatInfo extends AFormatInfo {

    /**
     * Index into each String[2] entry of the duplicated fields list; parseFromXml fills slot 0
     * from the "key" attribute.
     */
    public static int COLUMN_NAME_INDEX = 0;
    /**
     * Index of the "fill-value" attribute in each duplicated field entry; it may be null when the
     * attribute is absent.
     */
    public static int COLUMN_FILL_VALUE_INDEX = 1;

    /** the column name that will be used to hole filling */
    private String m_columnName;

    private String m_minValue;
	
	private String m_maxValue;
	
	private String m_stepValue;

    /**
     * Order by asc/desc
     */
	private boolean m_ascOrder = true;
	
	/**
	 * 1 means the "T" unit type; parseFromXml sets 3 for every other unit type, and the formatter
	 * only fills holes for 3.
	 */
	private int m_dataType;

    /**
     * Derived by setDataType rather than set directly, so it always tracks the data type.
     */
    private boolean m_isDynamic = false;

    /**
     * List that holds the columns that will be duplicated by hole filling
     * process
     * 
     * column is represent by String array 0->name 1-> fill attribute
     */
    private ArrayList<Object> m_duplicatedFields = new ArrayList<Object>();

    /**
     * Creates one more copy object returns it
     * 
     * @return the copyied object
     */
    @Override
    public InfoObject createCopy() {

        HolesFillerFormatInfo cloned = new HolesFillerFormatInfo();

        cloned.m_columnName = this.m_columnName;
		cloned.m_minValue = this.m_minValue;
		cloned.m_maxValue = this.m_maxValue;
		cloned.m_stepValue = this.m_stepValue;
		cloned.m_dataType = this.m_dataType;
		cloned.m_ascOrder = this.m_ascOrder;
		cloned.m_isDynamic = this.m_isDynamic;

        // The list is copied into the clone's own list, so adding to or removing from one list
        // does not change the other.
        Utils.createCopyArrayList(this.m_duplicatedFields, cloned.m_duplicatedFields);

        return cloned;
    }

    public String getColumnName() {
        return m_columnName;
    }

	public String getMinValue() {
		return m_minValue;
	}
	
	public String getMaxValue() {
		return m_maxValue;
	}
	
	public String getStepValue() {
		return m_stepValue;
	}

	public boolean getAscOrder() {
		return m_ascOrder;
	}
	
	public int getDataType() {
		return m_dataType;
	}

	public boolean getIsDynamic() {
		return m_isDynamic;
	}

    /**
     * Returns the column name that will be duplicated
     * 
     * @return the list of columns names
     */
    public ArrayList<Object> getDuplicatedFields() {
        // Returns the live list, so callers that change it change this info object.
        return m_duplicatedFields;
    }

    public void setColumnName(String columnName) {
        this.m_columnName = columnName;
    }

	public void setMinValue(String minValue) {
		this.m_minValue = minValue;
	}

	public void setMaxValue(String maxValue) {
		this.m_maxValue = maxValue;
	}

	public void setStepValue(String stepValue) {
		this.m_stepValue = stepValue;
	}

	public void setAscOrder(boolean ascOrder) {
		this.m_ascOrder = ascOrder;
	}

    public void setDuplicatedFields(ArrayList<Object> duplicatedFields) {
        // Stores the caller's list as given, not a copy.
        this.m_duplicatedFields = duplicatedFields;
    }

	public void setDataType(int datatype) {
		this.m_dataType = datatype;
        // data type 1 is the time unit; other types take their range from the rows
        if (m_dataType == 1) {
            m_isDynamic = false;
        }
        else {
            // Dynamic ranges take start and end from the first and last rows instead of the min
            // and max values.
            m_isDynamic = true;
        }
	}

	public String getDateSummaryLevel(String productId) {
        String level = null;

		// Throws NullPointerException when no step value was set; for data type 3 parseFromXml
		// always sets "1".
		if (m_stepValue.equalsIgnoreCase("T")) {
            RetrieverConfig retrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(productId);
			// "T" means the step comes from the product's configured time slice type.
			level = retrieverConfig.getTimeSliceType();
		}
		else
			level = m_stepValue;


		return level;
	}

	@Override
	public String dump(int Indent) {
		return "";
	}

    /**
     * parse the given xml and return true if it was parsed successfully
     * 
     * @param queryFormatterElement
     *            the formatter xml element
     * @return true if parsed ok
     */
    @Override
    public boolean parseFromXml(Element queryFormatterElement) {

        boolean isValid = true;

		String unitType = queryFormatterElement.getAttributeValue("unit-datatype");
		// A missing unit-datatype attribute counts as non-time, so the formatter will fill holes.
		if (unitType != null && unitType.equalsIgnoreCase("T"))
            this.setDataType(1);
		else {
            // setDataType must run before setStepValue; it also switches the range to dynamic.
            this.setDataType(3);
			// Integer step of 1, so a range like 3..6 fills every value from 3 to 6.
			this.setStepValue("1");
		}

		String aixColumn = queryFormatterElement.getAttributeValue("column");
        if (aixColumn != null) {
            String holesColumnName = queryFormatterElement.getAttributeValue("column");
            this.setColumnName(holesColumnName);
        }
        else {
            // Parsing goes on after a missing column so duplicates are still read, but the whole
            // parse reports failure.
            isValid = false;
        }

        List<?> cols = null;
        Element duplicatesElement = queryFormatterElement.getChild("duplicates");
        if (duplicatesElement != null) {
            cols = duplicatesElement.getChildren("column");
            if (cols != null) {
                ArrayList< Object> colList = new ArrayList< Object>(cols.size());
                for (int i = 0; i < cols.size(); i++) {
                    String[] dupColumn = new String[2];
                    dupColumn[COLUMN_NAME_INDEX] = ((Element)cols.get(i)).getAttributeValue("key");
                    dupColumn[COLUMN_FILL_VALUE_INDEX] = ((Element)cols.get(i)).getAttributeValue("fill-value");
                    Logger.finest("Hole filling duplicate method: " + dupColumn[COLUMN_FILL_VALUE_INDEX] + " for "
                            + dupColumn[COLUMN_NAME_INDEX], null);
                    // Entries with a null or empty key are skipped; entries with a missing
                    // fill-value are kept.
                    if (dupColumn[COLUMN_NAME_INDEX] != null && dupColumn[COLUMN_NAME_INDEX].length() > 0) {
                        colList.add(dupColumn);
                    }
                }
                // An element with no usable columns leaves the existing list as it was.
                if (colList.size() > 0) {
                    this.setDuplicatedFields(colList);
                }

            }
        }

        return isValid;
    }
}
