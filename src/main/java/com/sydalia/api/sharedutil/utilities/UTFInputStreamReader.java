/*
 * Decodes bytes like InputStreamReader but replaces each character that StringUtil.illegalChar
 * rejects with '?', so the text can go to a SAX parser. Both read methods filter the characters
 * after the superclass read returns them. A warning is logged for a rejected character unless the
 * three-argument constructor turns warnings off.
 */
package com.sydalia.api.sharedutil.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * This subclass of <code>java.io.InputStreamReader</code>rejects characters invalid according to the XML spec 
 * and replaces them by '?'.
 * To avoid performance overhead of a Reader line :
 * - parsable by a SAX parser
 * - valid UTF sequence
 */
public class UTFInputStreamReader  extends InputStreamReader
    {
    /**
     * Substitute written in place of each rejected character.
     */
    private char ERROR_REPLACEMENT_CHAR = '?';
    /**
     * True by default; only the three-argument constructor can turn warnings off.
     */
    protected boolean m_printIllegalCharErr = true;
    
    public UTFInputStreamReader( InputStream in )
        {
        super( in );
        }

    public UTFInputStreamReader( InputStream in, String enc )
        throws UnsupportedEncodingException
        {
        super( in, enc );
        }

    public UTFInputStreamReader( InputStream in, String enc, boolean printIllegalCharErr )
        throws UnsupportedEncodingException
        {
        super( in, enc );
        m_printIllegalCharErr = printIllegalCharErr;
        }

    public int read() throws IOException
        {
        int rc = super.read();
        // -1 marks the end of the stream and is passed on unchanged
        if( rc != -1 && StringUtil.illegalChar( (char)rc ) )
            {
            if ( m_printIllegalCharErr )
                {
                // The message key and the raw char code are passed to the logger for every bad
                // char read one at a time.
                Logger.warning( "9010042", new Integer( rc ) );
                }
            // The replacement is returned as the int value of '?', so the single-char contract of
            // read holds.
            rc = ERROR_REPLACEMENT_CHAR;
            }
        return rc;
        }
    
    public int read( char[] cbuf, int off, int len )
        throws IOException
        {
        // rc is the count of chars read into cbuf from off; -1 at end of stream and 0 skip the
        // scan.
        int rc = super.read( cbuf, off, len );
        if ( rc > 0 )
            {
            boolean firstBadChar = true;
            // The end bound is off plus the count read: off 2 and rc 3 scan indices 2 to 4,
            // leaving the rest of cbuf untouched.
            int realLen = rc + off;
            for ( int i = off; i < realLen; i++ )
                {
                if( StringUtil.illegalChar( cbuf[i] ) )
                    {
                    // Only the first bad char of each call is logged, but every bad char is still
                    // replaced.
                    if ( firstBadChar )
                        {
                        if ( m_printIllegalCharErr )
                            {
                            Logger.warning( "9010042", new Integer( cbuf[i] ) );
                            }
                        firstBadChar = false;
                        }
                    cbuf[i] = ERROR_REPLACEMENT_CHAR;                
                    }
                }
            }
        // The count is unchanged, since each replacement swaps one char for one char.
        return rc;                
        }
    }
