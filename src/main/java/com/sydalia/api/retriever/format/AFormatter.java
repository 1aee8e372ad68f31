package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * <code>AFormatter</code> an abstract implementation of the <code>IFormatter</code> interface.
 */
public abstract class AFormatter implements IFormatter {
    /**
     * Null means the formatter needs no format info, and getNewFormatInfoInstance then returns
     * null.
     */
    private Class<?> m_formatInfoClass = null;
    private String m_formatterType;

    protected AFormatter() {
    }

    /**
     * @see com.sydalia.api.retriever.format.IFormatter#getNewFormatInfoInstance()
     */
    @Override
    public IFormatInfo getNewFormatInfoInstance() throws FocalPointException {
        IFormatInfo formatInfo = null;

        // Get a new instance of the format info class
        if (isFormatInfoNeeded()) {

            try {
                // Needs an accessible no-argument constructor; any failure is logged and rethrown
                // as error 9020616.
                formatInfo = (IFormatInfo) m_formatInfoClass.newInstance();
            } catch (Exception e) {
                Logger.severe("9020616", new Object[] { m_formatInfoClass
                        .getName() }, null);

                throw new FocalPointException(9020616, e);
            }
        }

        return formatInfo;
    }

    /**
     * @see com.sydalia.api.retriever.format.IFormatter#isFormatInfoNeeded()
     */
    @Override
    public boolean isFormatInfoNeeded() {
        return (m_formatInfoClass != null);
    }

    /**
     * @see com.sydalia.api.retriever.format.IFormatter#setFormatInfoClass(java.lang.Class)
     */
    @Override
    public void setFormatInfoClass(Class<?> infoClass) {
        m_formatInfoClass = infoClass;
    }

    /**
     * @see com.sydalia.api.retriever.format.IFormatter#getFormatterType()
     */
    @Override
    public String getFormatterType() {
        return m_formatterType;
    }

    /**
     * Sets the type of the formatter.
     * 
     * @param type the type of the formatter.
     */
    protected void setFormatterType(String type) {
        m_formatterType = type;
    }
}
