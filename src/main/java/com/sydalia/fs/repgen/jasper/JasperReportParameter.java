/*
 * Holds one value of any type. getValue returns its toString() text, and setValue replaces the
 * value with the given string.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenReportParameter;

public class JasperReportParameter implements RepGenReportParameter {

	Object m_value;

	public JasperReportParameter(Object value) {
		m_value = value;

	}

	public String getValue() throws RepGenException {
		return m_value.toString();
	}

	public void setValue(String value) throws RepGenException {
		m_value = value;
	}
}
