package com.sydalia.alerts.settings.cli.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.sydalia.shared.util.exception.PssInternalException;

public class ValidatorsFactoryTest {

    private static void accepted(String parameter, String value) throws PssInternalException {
        ValidatorsFactory.getValidtator(parameter, value).validate();
    }

    private static int refusal(String parameter, String value) {
        try {
            ValidatorsFactory.getValidtator(parameter, value).validate();
        } catch (PssInternalException e) {
            return e.getErrorNumber();
        }
        fail(parameter + "=" + value + " should be refused");
        return -1;
    }

    @Test
    public void checksActionListsFromTheCommandLine() throws Exception {
        accepted("action-types", "mail, SNMP,program");
        accepted("action-types", "ALL");
        assertEquals(11906, refusal("action-types", "mail,fax"));
        assertEquals(11907, refusal("action-types", ""));
    }

    @Test
    public void checksSingleActionSettings() throws Exception {
        accepted("action-type", " Mom ");
        accepted("action-alert-level", "Near-Critical");
        accepted("action-alert-reoccurrence", "15");
        accepted("action-email-address", "dba@example.com");
        assertEquals(11908, refusal("action-type", "fax"));
        assertEquals(11908, refusal("action-alert-level", " critical"));
        assertEquals(11908, refusal("action-alert-reoccurrence", "0"));
        assertEquals(11908, refusal("action-alert-reoccurrence", "1.5"));
        assertEquals(11908, refusal("action-email-address", "dba@localhost"));
    }

    @Test
    public void hasNoValidatorForUnknownParameters() throws Exception {
        assertNull(ValidatorsFactory.getValidtator("no-such-parameter", "x"));
    }
}
