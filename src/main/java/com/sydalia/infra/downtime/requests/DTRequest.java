/*
 * Base for one downtime request. setData supplies the input element, the output element to fill
 * and the user id, and it must run before doWork.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class DTRequest {
    protected Element m_input;
    protected Element m_output;
    protected int m_userId;

    //---------------- method setData ----------------//
    public void setData(Element input, Element output, int userId) {
        m_input = input;
        m_output = output;
        m_userId = userId;
    }

    //---------------- method doWork ----------------//
    public abstract void doWork() throws PssInternalException;
}
