/*
 * Extends the first-argument model with list and range forms for the right-hand operand, and
 * renders every form as a second-arg element.
 */
package com.sydalia.pw.common;

import java.util.List;

import org.jdom.Element;

public class SecondArgument extends FirstArgument {
    public static final String LIST = "LIST";
    public static final String BETWEEN = "BETWEEN";
    private String m_hiVal = null;
    private String m_lowVal = null;
    private List<String> m_data = null;

    /**
     * SetDataList: void, data: List[String].
     */
    public void setDataList(List<String> data) {
        // Shares the inherited one-shot guard, so once setValue or setColumn has run this call is
        // ignored, and the reverse holds too.
        if (!m_setValue) {
        type = LIST;
        m_data = data;
        m_setValue = true;
        }
    }

    /**
     * SetBetween: void, high: String, low: String.
     */
    public void setBetween(String hiVal, String lowVal) {
        if (!m_setValue) {
        type = BETWEEN;
        m_hiVal = hiVal;
        m_lowVal = lowVal;
        m_setValue = true;
        }
    }

    /**
     * toElement: => Element.
     */
    @Override
    public Element toElement() {
        Element argument = new Element("second-arg").setAttribute("arg-type", type);

        // type must have been set by a setter first, or this equals call fails on null; column,
        // parameter and value forms fall through to the prebuilt element.
        if (type.equals(BETWEEN)) {
        	argument.addContent(new Element("high-val").setText(this.m_hiVal));
            argument.addContent(new Element("low-val").setText(this.m_lowVal));
        } else if (type.equals(LIST)) {
            // Emits one data element per entry in list order, e.g. [a, b] gives two data children.
            for (int counter = 0; counter < m_data.size(); counter ++) {
                    argument.addContent(new Element("data").setText(m_data.get(counter)));
            }
        } else {
            argument.addContent(dataElement);
        }

        return argument;
    }
}
