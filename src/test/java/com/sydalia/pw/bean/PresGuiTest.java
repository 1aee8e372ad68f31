package com.sydalia.pw.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PresGuiTest {

    @Test
    public void submittedSqlKeepsItsAmpersands() throws Exception {
        PresGui gui = new PresGui();
        gui.setSqlText("select a from t where b = 'x&y' and c &lt; 1");
        gui.setSubmit("true");
        assertEquals("select a from t where b = 'x&y' and c < 1", gui.getMessages());
    }
}
