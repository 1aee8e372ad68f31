package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.units.conversion.MetricConverterAndFormatter;

import java.util.List;

import org.jdom.Element;

/**
 * Named value with raw and display units; identity comes from name and value only, not from units.
 */
public class Metric implements XMLable,XMLableMetrics,Cloneable {
	
    private static Trace trace = Trace.getInstance(Metric.class);
    
	private String name;
	private Object value;
	private MetricUnit defaultUnits;
	private MetricUnit preferredDisplayUnits;
	
	public Metric() {
		super();
        // Units default to UNITLESS so toXml can read .name without a null check, unless a setter
        // later stores null.
        setDefaultUnits(MetricUnit.UNITLESS);
        setPreferredDisplayUnits(MetricUnit.UNITLESS);
	}
	
	public Metric(String name) {
		this();
		setName(name);
	}
	
	public Metric(String name,Object value) {
		this(name);
		setValue(value);
	}
    
    public Metric(String name,Object value,MetricUnit defaultUnits) {
        this(name,value);
        setDefaultUnits(defaultUnits);
    }
	
	public Metric(String name,Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits) {
		this(name,value,defaultUnits);
		setPreferredDisplayUnits(preferredDisplayUnits);
	}
    
    /**
     * Public clone method which invokes Object's clone() method
     * and casts it appropriately
     */
    public Object clone() {
        Metric result = null;
        
        try {
            // Shallow copy: the value and unit objects are shared with the original.
            result = (Metric)super.clone();
        }
        catch (Exception failed) {
            // If cloning fails, this returns null rather than throwing.
            trace.log(TraceLevel.ERROR,"Unexpected Exception cloning " + this.toString(),failed);
        }
        
        return result;
    }
	
    /**
     * Retrieves the name for the Metric
     * 
     * @return
     */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Retrieves the value of the Metric as a String.
	 * 
	 * If the internal stored Value is a non-String Object, its toString()
	 * representation is returned.
	 * 
	 * @return
	 */
	public String getStringValue() {
		if (value==null) {
			return null;
		}

        return value.toString();
	}

	/**
	 * Retrieves the value of the Metric as a double.
	 * 
	 * If the internal stored Value is a non-double Object, its double value is retrieved
	 * using Double.parseDouble() 
	 * 
	 * If the String cannot be parsed to a double, a NumberFormatException
	 * will be thrown 
	 * 
	 * @return
	 * @throws NumberFormatException
	 */	
	public double getDoubleValue() throws NumberFormatException {
		if (value==null) {
			throw new NumberFormatException("Metric is null; cannot be expressed as a double");	
		}
		if (value instanceof Double) {
			return ((Double)value).doubleValue();
		}
		else {
			// Non-Double values are parsed from toString, so an Integer 5 gives 5.0 and "abc"
			// throws.
			return Double.parseDouble(value.toString());
		}
	}
	
	/**
	 * Retrieves the value of the Metric as a long
	 * 
	 * If the Internal value is a non-long, its long value is 
	 * retrieved using Long.parseLong()
	 * 
	 * If the value cannot be parsed to a long, a NumberFormatException
	 * will be thrown.
	 * 
	 * @return
	 * @throws NumberFormatException
	 */
    public long getLongValue() throws NumberFormatException {
        if (value==null) {
            throw new NumberFormatException("Metric is null; cannot be expressed as a long");   
        }
        if (value instanceof Long) {
            return ((Long)value).longValue();
        }
        else {
            // Parsing toString means a Double value such as 5.0 throws, because "5.0" is not a
            // long.
            return Long.parseLong(value.toString());
        }    
    }
	
	/**
	 * Retrieves the value of the Metric as an int
	 * 
	 * If the internal value is a non-int, its int value is retrieved
	 * using Integer.parseInt()
	 * 
	 * If the value cannot be parsed to an int, a NumberFormatException
	 * will be thrown
	 * 
	 * @return
	 * @throws NumberFormatException
	 */
	public int getIntValue() throws NumberFormatException {
		if (value==null) {
			throw new NumberFormatException("Metric is null; cannot be expressed as an int");	
		}
		if (value instanceof Integer) {
			return ((Integer)value).intValue();
		}
		else {
			// An Integer passes through directly; a Long of 7 parses to 7, and one beyond the int
			// range throws.
			return Integer.parseInt(value.toString());
		}
	}
    
    /**
     * Retrieves the stored Object which is the value of the Metric
     *
     * @return
     */
    public Object getValue() {
        return value;
    }
    
    /**
     * Sets the value of the Metric
     *
     * @param value
     */
    public void setValue(Object value) {
        this.value = value;
    }
    
	
	public MetricUnit getDefaultUnits() {
		return defaultUnits;
	}
    /**
     * Sets the default units for the stored raw value of the metric
     * @param defaultUnits
     */
	public void setDefaultUnits(MetricUnit defaultUnits) {
		this.defaultUnits = defaultUnits;
	}
	
	public MetricUnit getPreferredDisplayUnits() {
		return preferredDisplayUnits;
	}
    /**
     * Sets the preferred units in which the metric value should be displayed to a user
     *
     * @param preferredDisplayUnits
     */
	public void setPreferredDisplayUnits(MetricUnit preferredDisplayUnits) {
		this.preferredDisplayUnits = preferredDisplayUnits;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Adds the hashes of the name and the string form of the value; null parts add 0.
		int result = 0;
		String name = getName();
		// The string form keeps hashCode consistent with equals for the usual value types: equal
		// values give equal strings.
		String value = getStringValue();

		if (name!=null) {
			result += name.hashCode();
		}
		if (value!=null) {
			result += value.hashCode();
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o==null || !(o instanceof Metric)) {
			return false;
		}
		boolean isEqual = true;
		Metric comparison = (Metric)o;
		String name = getName();
		Object value = getValue();
		String comparisonName = comparison.getName();
		Object comparisonValue = comparison.getValue();
		
		if (name!=null) {
			isEqual = name.equals(comparisonName);
		}
		else {
			isEqual = comparisonName==null;	
		}
		
		if (isEqual) {
			if (value!=null) {
				// Compared with the value's own equals, so Integer 5 and Long 5 are not equal even
				// though their strings match.
				isEqual = value.equals(comparisonValue);
			}
			else {
				isEqual = comparisonValue==null;	
			}			
		}
		return isEqual;
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer(getClass().getName() + "{");
		
		result.append("Name:[");
		result.append(name);
		result.append("];");
		
		result.append("Value:[");
		result.append(value);
		result.append("];");
		
		result.append("DefaultUnits:[");
		result.append(defaultUnits);
		result.append("];");
		
		result.append("PreferredDisplayUnits:[");
		result.append(preferredDisplayUnits);
		result.append("]}");
		
		return result.toString();
	}
	
	public Element toXml() {
		return toXml(null);
	}	
	
    public Element toXml(List metricsToDisplay) {
        // A non-null filter drops this metric by name, and the caller gets null instead of an
        // element.
        if (metricsToDisplay!=null && !metricsToDisplay.contains(getName())) {
            return null;
        }
        
		Element result = new Element("metric");
        
        result.setAttribute("name",getName());
        // Throws NullPointerException if the units were set to null.
        result.setAttribute("defaultUnits",getDefaultUnits().name);
        result.setAttribute("displayUnits",getPreferredDisplayUnits().name);
        
        // Add raw value of metric
        Element rawValue = new Element("raw-value");
        rawValue.addContent(getStringValue());
        result.addContent(rawValue);
        
        // Add display-value value of metric
        Element displayValue = new Element("formatted-display-value");
        String formattedValue = null;
        try {
            formattedValue = MetricConverterAndFormatter.getInstance().convertAndFormat(this);
        }
        catch (IllegalArgumentException unexpected) {
            trace.log(TraceLevel.ERROR,"Unable to convert/format Metric; displaying raw value instead",unexpected);
            formattedValue = getStringValue();
        }
        displayValue.addContent(formattedValue);
        result.addContent(displayValue);
        
		return result;
	}	
	
}
