/*
 * A named tree node of the structured data format. Callers build it by adding child elements,
 * child arrays and typed properties, then write or print it to a stream. Readers get properties
 * and children back by name, as text, as numbers or as Parameters.
 */
package com.sydalia.shared.util.thin;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.OutputStream;

public interface InterfaceThinDataElement
{
	InterfaceThinDataElement addChild(String name) throws PssInternalException;

	InterfaceThinDataArray addArray(String name) throws PssInternalException;

	void setProperty(String name, String value) throws PssInternalException;

	/**
	 * The long, boolean and double overloads let callers set typed values. getProperty returns any
	 * property as a String.
	 */
	void setProperty(String name, long value) throws PssInternalException;

	void setProperty(String name, boolean value) throws PssInternalException;

	void setProperty(String name, double value) throws PssInternalException;

	void write(OutputStream outputStream) throws PssInternalException;

	String getRawAsString() throws PssInternalException;

	String getSelfAsValue() throws PssInternalException;

	String getProperty(String name, boolean isOptional) throws PssInternalException;

	/**
	 * These getters return boxed Integer, Long and Double, so a result can be null where a
	 * primitive could not.
	 */
	Integer getPropertyAsInt(String name, boolean isOptional) throws PssInternalException;

	Long getPropertyAsLong(String name, boolean isOptional) throws PssInternalException;

	Double getPropertyAsDouble(String name, boolean isOptional) throws PssInternalException;

	Parameters getPropertiesAsParameters() throws PssInternalException;

	InterfaceThinDataArray getChildArray(String name, boolean isOptional) throws PssInternalException;

	InterfaceThinDataElement getChildElement(String name, boolean isOptional) throws PssInternalException;

	void print(OutputStream outputStream) throws PssInternalException;
}
