package com.sydalia.infra.thin.core.client.script;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import com.sydalia.shared.util.exception.PssInternalException;

public class ThinScriptSelectionTest {

    @Test(timeout = 10000)
    public void anInteractiveSelectionEndsWhenTheInputEnds() throws Exception {
        InputStream previousIn = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            ThinScriptSelection selection = new ThinScriptSelection(new String[0]);
            selection.prepareSelection(ThinScript.ARGUMENT_ACTION, "select action");
            selection.add(ThinScript.ACTION_QUIT, "quit");
            selection.querySelection();
            fail("a selection was returned without input");
        } catch (PssInternalException e) {
            // the end of the input is reported
        } finally {
            System.setIn(previousIn);
        }
    }
}
