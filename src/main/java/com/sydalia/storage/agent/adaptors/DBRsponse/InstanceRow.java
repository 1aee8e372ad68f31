package com.sydalia.storage.agent.adaptors.DBRsponse;

import java.io.Serializable;

import org.jdom.Element;

/**
 * One supported instance, read from an XML row element whose child tag names are the constants
 * below. The id is kept as raw text.
 */
public class  InstanceRow implements RowAPI ,Serializable {
	private static final long serialVersionUID = 1L;

	private final String ID = "INCE_ID";
	private final String NAME = "INCE_NAME";
	private final String PRODUCT_CODE = "INCE_INTE_CODE";
	private final String HOST = "HOST";

	private String id;
	private String name;
	private String productCode;
	private String host;

	/**
	 * Fields become null when their tag is absent.
	 */
	@Override
	public void RowToObject(Element row) {
		this.id = row.getChildText(ID);
		this.name = row.getChildText(NAME);
		this.productCode = row.getChildText(PRODUCT_CODE);
		this.host = row.getChildText(HOST);
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getProductCode() {
		return productCode;
	}
	public String getHost() {
		return host;
	}

	@Override
	public String toString() {
		return "InstanceRow [id=" + id + ", name=" + name + ", productCode=" + productCode + ", host=" + host + "]";
	}
}
