/*
 * Splits a file into statements at semicolons outside single quotes, reading one byte at a time,
 * with an optional count of statements to skip and a limit on how many are returned.
 */
package com.sydalia.oracle.tuner.tests;

import java.io.FileInputStream;
import java.io.InputStream;

public class StatementsInputStream {

    private InputStream m_in;
    private int m_skip;
    private int m_limit;
    private boolean m_limitSpecified;
    private int m_handled;

    public StatementsInputStream(String fileName) throws Exception {
        m_limitSpecified = false;
        m_skip = 0;
        m_handled=0;
        m_in = new FileInputStream(fileName);
    }

    private String readStatement() throws Exception{

        int amountOfChar=0;
        int i;
        boolean bQuote=false;
        StringBuffer sb = new StringBuffer();
        while ((i=m_in.read())!=-1) {
            amountOfChar++;
            char c = (char)i;
            // Each quote flips the state, so a doubled quote inside a literal flips twice and
            // stays inside.
            if (c=='\'') bQuote = !bQuote;
            if ((c==';'&&!bQuote)) break;
            sb.append(c);
        }
        // Null only at end of input; a stray semicolon or trailing whitespace yields an empty
        // string.
        if (amountOfChar==0) return null;
        return sb.toString().trim();

    }

    public void setLimit(int limit) {
        m_limitSpecified = true;
        m_limit = limit;
    }

    public void setSkip(int skip) {
        m_skip = skip;
    }

    public int getHandledAmount() { return m_handled;}

    public String getStatement() throws Exception{

        while (m_skip>0) {
            m_skip--;
            readStatement();
        }

        if (m_limitSpecified) {
            // With a limit of 2, the first two calls read statements and the third returns null.
            m_limit--;
            if (m_limit<0) return null;
        }

        String ret = readStatement();

        if(ret!=null) m_handled++;

        return ret;

    }


}
