package com.sydalia.infra.cluster.core.instances;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

/** This class represents database details.
 *
 */
public class DatabaseDetails implements Comparable<DatabaseDetails> {
 
	private String m_id;
	private String m_name;
 
	/** c'tor
	 * 
	 * @param id - database id.
	 * @param name - the database name.
	 */
	public DatabaseDetails(String id, String name) {
		this.m_id = id;
		this.m_name = name;
	}
 
 
	/**
	 * @param language - required generated language.
	 * @return text for show.
	 * @throws PssInternalException
	 */
	public String getText(UiLanguage language) throws PssInternalException {
		// The message fills "name" and "id" into the template, e.g. name "ORCL" and id "12" give
		// "ORCL(ID:12)".
		UiMessage uiMessage = new UiMessage(17912, "name(ID:id)");
 
		uiMessage.setParameter("id", this.m_id);
		uiMessage.setParameter("name", this.m_name);
 
		return uiMessage.getText(language, false);
	}
 
	/** Methods which checks if the given DatabaseDetails is pointing to the same database in fact.
	 */
	@Override
	public boolean equals(Object that) {
		// The cast throws ClassCastException for any other type, and a null id or name fails in
		// the comparison.
		return this.equals((DatabaseDetails) that);
	}
	
	public boolean equals(DatabaseDetails that) {
		if (this.m_id.equals(that.m_id)) {
			if (this.m_name.equals(that.m_name)) {
				return true;
			}
		}
 
		return false;
	}
 
	private String getKey() {
		// Hash and ordering both use name then id, so sorting groups entries by name, and equal
		// details always share a key.
		return this.m_name + " " + this.m_id;
	}
 
 
	@Override
	public int hashCode() {
		return this.getKey().hashCode();
	}
 
	@Override
	public int compareTo(DatabaseDetails that) {
		return this.getKey().compareTo(that.getKey());
	}
 
 
	/**
	 * @param language - required generated language.
	 * @return XML row describing the database.
	 * @throws PssInternalException
	 */
	public Element toXml(UiLanguage language) throws PssInternalException {
 
		Element row = new Element("row");
 
		// set parameters for the row tag.

 
		row.addContent(
				new Element("id")
				.setText(this.m_id)
				);
 
		row.addContent(
				new Element("name")
				.setText(this.m_name)
				);
 
 
		row.addContent(
				new Element("description")
				.setText(this.getText(language))
				);
 
		return row;
	}
 
 
}
