package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for parentMetricTable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parentMetricTable", namespace = "updateMetricThresholdsParentSettings", propOrder = { "rows" })
public class JaxbMetricThresholdsParentTable implements MessageObjectInterface {

	// With no name given, the element name defaults to the field name "rows". Renaming the field
	// therefore changes the XML unless a name is added.
	@XmlElement(required = true)
	protected JaxbRowset rows;

	/**
	 * Gets the value of the ROWS property.
	 *
	 * @return possible object is {@link JaxbRowset }
	 *
	 */
	public JaxbRowset getRows() {
		return rows;
	}

	/**
	 * Sets the value of the ROWS property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbRowset }
	 *
	 */
	public void setRows(JaxbRowset value) {
		this.rows = value;
	}

}
