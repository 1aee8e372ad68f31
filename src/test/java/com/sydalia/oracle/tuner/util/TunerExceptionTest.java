package com.sydalia.oracle.tuner.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.sql.SQLException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;

public class TunerExceptionTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    @Test
    public void toXmlKeepsOracleErrorTextWithMarkupCharacters() throws Exception {
        String text = "ORA-00904: \"A<B&C\": invalid identifier";
        TunerException te = new TunerException("explain failed", TunerErrorCodes.EC_ORACLE_ERROR,
                new SQLException(text, "42000", 904), 3, "TunerExceptionTest");
        Element root = new SAXBuilder().build(new StringReader("<error>" + te.toXML() + "</error>")).getRootElement();
        assertEquals("904", root.getChildText("oracleErrorCode"));
        assertEquals(text, root.getChildText("oracleErrorText"));
    }
}
