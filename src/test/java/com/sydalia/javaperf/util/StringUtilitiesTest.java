package com.sydalia.javaperf.util;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

public class StringUtilitiesTest {

    @Test
    public void trailingUnterminatedPlaceholderIsCopiedAsIs() {
        assertEquals("/opt/${", StringUtilities.expand("${home}${", name -> "home".equals(name) ? "/opt/" : null));
        assertEquals("/opt/${", StringUtilities.expand("${home}${", Collections.singletonMap("home", "/opt/")));
    }
}
