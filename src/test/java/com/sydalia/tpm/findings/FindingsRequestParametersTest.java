package com.sydalia.tpm.findings;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FindingsRequestParametersTest {

    @Test
    public void timesWithoutMillisecondsOfUnsetTimesAreNull() {
        FindingsRequestParameters params = new FindingsRequestParameters();

        assertNull(params.getStartTimeWithoutMilliseconds());
        assertNull(params.getEndTimeWithoutMilliseconds());
    }
}
