package com.sydalia.portal.fieldsProcessors;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Fields processor of the business view renderer. Besides the fields, it gives the SLA of the
 * view: the field whose format starts with "sla" (the SLA format family of the renderers) names the
 * response column that holds the SLA value.
 */
public class BusinessViewFieldsProcessor implements FieldsProcessor
{
	private static final String SLA_FORMAT_PREFIX	= "sla";
	private static final String TYPE_NO_SLA 		= "0";
	private static final String TYPE_SLA 			= "1";

	private Document m_fields;
	private String m_type;
	private String m_slaValue;

	/**
	 * @param fields the fields definition, may be null
	 * @param responseData the rowsets of the adapter response; the SLA value is read from the first
	 *            row of the first rowset
	 */
	public BusinessViewFieldsProcessor(Document fields, Document responseData)
	{
		m_fields = fields;
		m_type = TYPE_NO_SLA;
		m_slaValue = "";
		setSla(responseData);
	}

	@SuppressWarnings("unchecked")
	private void setSla(Document responseData)
	{
		if (m_fields == null || responseData == null || !responseData.hasRootElement())
			return;

		String slaFieldId = null;
		List<Element> fields = m_fields.getRootElement().getChildren("field");
		for (Element field : fields)
		{
			String format = field.getAttributeValue("format");
			if (format != null && format.startsWith(SLA_FORMAT_PREFIX))
			{
				slaFieldId = field.getAttributeValue("id");
				break;
			}
		}
		if (slaFieldId == null)
			return;

		Element rowset = responseData.getRootElement().getChild("rowset");
		Element row = rowset == null ? null : rowset.getChild("row");
		String value = row == null ? null : row.getChildText(slaFieldId);
		if (value != null && !"".equals(value.trim()))
		{
			m_slaValue = value.trim();
			m_type = TYPE_SLA;
		}
	}

	public Document getProcessedFields()
	{
		return m_fields;
	}

	/**
	 * @return "1" when the view has an SLA value, "0" otherwise
	 */
	public String getType()
	{
		return m_type;
	}

	/**
	 * @return the SLA value of the view, or "" when it has none
	 */
	public String getSlaValue()
	{
		return m_slaValue;
	}
}
