package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for predefined-request complex type: a query of a predefined queries file, named by
 * its file, name and optional section and version, with its parameters, as QueriesBuilder writes
 * it.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "predefined-request", namespace = "main", propOrder = { "parameter" })
public class JaxbPredefinedRequest implements MessageObjectInterface {

	@XmlElement(required = true)
	protected List<JaxbParameter> parameter;

	@XmlAttribute(required = true)
	protected String id;

	@XmlAttribute(required = true)
	protected String name;

	@XmlAttribute(name = "file-name", required = true)
	protected String fileName;

	@XmlAttribute
	protected String section;

	@XmlAttribute
	protected String version;

	/**
	 * Gets the value of the parameter property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. To add a new
	 * item, do as follows:
	 *
	 * <pre>
	 * getParameter().add(newItem);
	 * </pre>
	 *
	 */
	public List<JaxbParameter> getParameter() {
		if (parameter == null) {
			parameter = new ArrayList<JaxbParameter>();
		}
		return this.parameter;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String value) {
		this.section = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

}
