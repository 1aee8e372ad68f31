package com.sydalia.shared.util.sync.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sydalia.shared.util.sync.DataProvider.DBAction;
import com.sydalia.shared.util.sync.DataProvider.DstMsgData;
import com.sydalia.shared.util.sync.DataProvider.SimpleData;

import org.jdom.Element;
import org.junit.Test;

public class ClassFactoryHelperTest {

    @Test
    public void decodeMakesOnlyTheClassesTheSyncWrites() throws Exception {
        SimpleData data = new SimpleData();
        data.setFieldValue("INEN_NAME", "Sales");
        DBAction action = (DBAction) ClassFactoryHelper.decode(
                ClassFactoryHelper.encode(new DBAction(DstMsgData.INSERT, data), false), false);
        assertEquals("Sales", action.getdata().getFieldValue("INEN_NAME"));

        try {
            ClassFactoryHelper.decode(new Element("java.util.ArrayList"), false);
            fail("an element named a class that the sync does not write as an object");
        } catch (ClassNotFoundException expected) {
        }
    }
}
