package com.sydalia.storage.agent.util;

import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.Test;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.storage.agent.adaptors.DBRsponse.EmptyRow;

public class CommunicationUtilTest {

    @Test
    public void aFailedRowsetIsAnErrorWithoutATopLevelError() throws Exception {
        Element error = new Element("error").addContent(new Element("code").setText("5"));
        Element rowsets = new Element("rowsets").addContent(new Element("rowset").addContent(error));
        try {
            CommunicationUtil.rowsetsToObject(EmptyRow.class, rowsets);
            fail("the rowset error is not reported");
        } catch (RetrieverException expected) {
        }
    }
}
