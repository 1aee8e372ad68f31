/*
 * Holds one configurable parameter of a metric factory (name, kind marker, defaults, optional
 * numeric bounds and choices) and turns it into a JDOM parameter element. The subclasses fix the
 * kind marker, and the runtime class of that marker, not its value, decides which optional parts
 * toXml writes. The multiple flag selects between the single default and the array of defaults.
 * Localization keys are stored here but toXml does not write them.
 */
package com.sydalia.javaperf.ui.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class MetricFactoryParameter implements XMLable {
	
	private String name;
	/**
	 * A sample object whose class identifies the parameter kind; toXml writes its class name and
	 * checks it against Number and Collection.
	 */
	private Object type;
	private Object minValue;
	private Object maxValue;
	private List enumeratedValues;
	private Object defaultValue;
    /**
     * Read by toXml only when multiple is true, in place of defaultValue.
     */
    private String[] defaultValues;
    private String[] localizationKeys = null;
    
    private boolean multiple = false;
	
	public MetricFactoryParameter() {
		super();
	}
	
	/**
	 * Clears bounds and choices; the wider constructors chain through here and then set their own
	 * values.
	 */
	public MetricFactoryParameter(String name, Object type, Object defaultValue) {
		this();
		setName(name);
		setType(type);
		setDefaultValue(defaultValue);
		setMinValue(null);
		setMaxValue(null);
		setEnumeratedValues(null);
	}
	
	public MetricFactoryParameter(String name,Object type,Object defaultValue, Object minValue, Object maxValue) {
		this(name,type,defaultValue);
		setMinValue(minValue);
		setMaxValue(maxValue);
	}

	public MetricFactoryParameter(String name, Object type, Object defaultValue, Object minValue, Object maxValue, List enumeratedValues) {
		this(name,type,defaultValue,minValue,maxValue);
		setEnumeratedValues(enumeratedValues);
	}

	public List getEnumeratedValues() {
		return enumeratedValues;
	}

	public void setEnumeratedValues(List enumeratedValues) {
		this.enumeratedValues = enumeratedValues;
	}
	
	/**
	 * Creates an ArrayList on first use, but a list supplied from outside must itself support add.
	 */
	public void addEnumeratedValue(Object value) {
		if (enumeratedValues==null) {
			enumeratedValues = new ArrayList();	
		}
		enumeratedValues.add(value);
	}

	public Object getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Object maxValue) {
		this.maxValue = maxValue;
	}

	public Object getMinValue() {
		return minValue;
	}

	public void setMinValue(Object minValue) {
		this.minValue = minValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

    public String[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String[] defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setMultiple(boolean flag) {
        multiple = flag;
    }
    
    public boolean isMultiple() {
        return multiple;
    }
    
    public String[] getLocalizationKeys() {
        return localizationKeys;
    }
    public void setLocalizationKeys(String[] localizationKeys) {
        this.localizationKeys = localizationKeys;
    }

    /* (non-Javadoc)
	 * @see com.sydalia.javaperf.ui.services.XMLable#toXml()
	 */
	public Element toXml() {
		Element result = new Element("parameter");
		
		result.setAttribute("name",getName());
		
		// A null type writes the literal "null"; an Integer marker writes java.lang.Integer.
		result.setAttribute("type",(getType()!=null ? getType().getClass().getName() : "null"));	
        
        // Only one of the two default forms is written, and a null default adds no element at all.
        if (!isMultiple()) {
            if (getDefaultValue()!=null) {
                Element defaultValue = new Element("default-value");
                defaultValue.setText(getDefaultValue().toString());
                result.addContent(defaultValue);
            }
        }
        else {
            if (getDefaultValues()!=null) {
                Element defaultValues = new Element("default-values");
                // One default-value child per array entry, in array order; an empty array yields
                // an empty default-values element.
                for (int i=0;i<getDefaultValues().length;i++) {
                    Element defaultValue = new Element("default-value");
                    defaultValue.setText(getDefaultValues()[i]);
                    defaultValues.addContent(defaultValue);
                }
                result.addContent(defaultValues);
            }
        }
		
		// Bounds are written only for Number kinds, so bounds set on another kind are dropped; an
		// integer parameter with bounds 1 and 10 gives min-value 1 and max-value 10.
		if (getType()!=null && getType() instanceof Number) {
			if (getMinValue()!=null) {
				Element minValue = new Element("min-value");
				minValue.setText(getMinValue().toString());
				result.addContent(minValue);
			}	
			if (getMaxValue()!=null) {
				Element maxValue = new Element("max-value");
				maxValue.setText(getMaxValue().toString());
				result.addContent(maxValue);	
			}
		}
		
		// Choices are written only when the kind marker is a Collection, whatever enumeratedValues
		// holds.
		if (getType()!=null && getType() instanceof Collection) {
			if (getEnumeratedValues()!=null) {
				Element enumeratedValues = new Element("enumerated-values");
				Iterator iter = getEnumeratedValues().iterator();
				while (iter.hasNext()) {
					Object enumeratedValue = iter.next();
					Element enumeratedValueElement = new Element("enumerated-value");
					// Each choice must be non-null, since toString is called on it.
					enumeratedValueElement.setText(enumeratedValue.toString());
					enumeratedValues.addContent(enumeratedValueElement);
				}
				result.addContent(enumeratedValues);
			}	
		}
		
		return result;
	}	
	
}
