package com.sydalia.ifweb.instrumentation.filters;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharEncByteSet
    {
        public static final String PADDING_CHAR       = " ";
        public static final String PREFIX_PATT_LOWWER = "<h";
        public static final String PREFIX_PATT_UPPER  = "<H";
        public static final String TML_UPPER          = "TML";
        public static final String TML_LOWWER         = "tml";
        public static final String CLOSING_TAG_CHAR   = ">";

        private final IByteSetProvider m_charEncRef;

        public final boolean           m_emptyUTF16ByteSet;
        public final String            m_charEnc;
        public final String[]          m_charEncNamesPrefix;
        public final byte[]            m_headerBytes;
        public final byte[]            m_footerBytes;
        public final int               m_totalBytesWithFooter;
        public final int               m_totalBytesNoFooter;
        public final byte[][]          prefixSearchPatt;
        public final byte[][]          suffixSearchPatt;
        public final byte[]            closingTagCharBytes;
        public final byte[]            m_padBytesWFooter;
        public final byte[]            m_padBytesNoFooter;

        public CharEncByteSet(IByteSetProvider charEncRef,
                                String charsetToCreate,
                                String namePrefix,
                                boolean initfooterBytes,
                                String firstTplString,
                                String secondTplString) throws UnsupportedEncodingException
        {
            this(charEncRef,
                 charsetToCreate,
                 new String[]{namePrefix},
                 initfooterBytes,
                 firstTplString,
                 secondTplString);
        }

        public CharEncByteSet(IByteSetProvider charEncRef,
                                String charsetToCreate,
                                String[] namePrefixs,
                                boolean initfooterBytes,
                                String firstTplString,
                                String secondTplString) throws UnsupportedEncodingException
        {
            m_charEncRef = charEncRef;
            m_charEnc = charsetToCreate;
            m_charEncNamesPrefix = namePrefixs;

            // Only the exact name "UTF-16" defers; byte order is unknown until a BOM is seen, so
            // no header, footer or search patterns are built here.
            if (charsetToCreate.equals("UTF-16")) { // resolve later if it is BE or LE
                m_emptyUTF16ByteSet = true;
                m_footerBytes = null;
                m_headerBytes = null;
                prefixSearchPatt = suffixSearchPatt = null;

                // Sizes are measured in UTF-16BE, which has two bytes per BMP char in either byte
                // order, so they stay valid once LE or BE is chosen.
                m_totalBytesNoFooter = firstTplString.getBytes("UTF-16BE")
                                                     .length;
                m_totalBytesWithFooter = m_totalBytesNoFooter +
                                         secondTplString.getBytes("UTF-16BE").length;
                // Zero bytes pad the deferred set, since the space character's bytes depend on the
                // byte order not yet known.
                final byte[] padCharBytes = {0};
                m_padBytesNoFooter = getPaddingBytes(m_totalBytesNoFooter, padCharBytes);
                m_padBytesWFooter = initfooterBytes ? getPaddingBytes(m_totalBytesWithFooter, padCharBytes) : null;

            } else {
                m_emptyUTF16ByteSet = false;
                m_headerBytes = firstTplString.getBytes(charsetToCreate);
                m_totalBytesNoFooter = m_headerBytes.length;

                if (initfooterBytes) {
                    m_footerBytes = secondTplString.getBytes(charsetToCreate);
                    m_totalBytesWithFooter = (m_totalBytesNoFooter + m_footerBytes.length);
                } else {
                    m_footerBytes = null;
                    // Without a footer both totals match, so the no-footer padding is used either
                    // way.
                    m_totalBytesWithFooter = m_totalBytesNoFooter;
                }

                prefixSearchPatt = new byte[][]{PREFIX_PATT_LOWWER.getBytes(charsetToCreate),
                        PREFIX_PATT_UPPER.getBytes(charsetToCreate)};

                suffixSearchPatt = new byte[][]{TML_LOWWER.getBytes(charsetToCreate),
                        TML_UPPER.getBytes(charsetToCreate)};

                final byte[] padCharBytes = PADDING_CHAR.getBytes(charsetToCreate);
                m_padBytesNoFooter = getPaddingBytes(m_totalBytesNoFooter, padCharBytes);
                m_padBytesWFooter = initfooterBytes ? getPaddingBytes(m_totalBytesWithFooter, padCharBytes) : null;
            }

            // Built for every charset, including "UTF-16", whose encoder may prepend a BOM to
            // these bytes.
            closingTagCharBytes = CLOSING_TAG_CHAR.getBytes(charsetToCreate);
        }

        public byte[] getPaddingBytes(boolean secondScriptIncluded)
        {
            return secondScriptIncluded ? m_padBytesWFooter : m_padBytesNoFooter;
        }

        private static byte[] getPaddingBytes(final int len, final byte[] padCharBytes)
        {
            final byte[] padBytes = new byte[len];
            // Assumes len is a multiple of the pad char width; otherwise padBytes[i + j] runs past
            // the end. E.g. len 6 with a 2-byte pad char writes it 3 times.
            for (int i = 0; i < len; i += padCharBytes.length) {
                for (int j = 0; j < padCharBytes.length; ++j) {
                    padBytes[i + j] = padCharBytes[j];
                }
            }

            return padBytes;
        }

        static final byte[]  UTF_8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        static final byte[]  LE_BOM    = new byte[]{(byte) 0xFF, (byte) 0xFE};
        static final byte[]  BE_BOM    = new byte[]{(byte) 0xFE, (byte) 0xFF};
        public static final int BOM_SIZE  = LE_BOM.length;

        /**
         * Checks the LE and BE two-byte marks before UTF-8, and returns null if none match or bom
         * is shorter than two bytes.
         */
        public CharEncByteSet getUTF16ByteSetByBOM(byte[] bom,
                                                                                     int off,
                                                                                     boolean useParsing,
                                                                                     Logger log)
        {
            if (bom.length >= BOM_SIZE) {

                if (Utils.byteArraysEquals(bom, off,
                                             BOM_SIZE, LE_BOM)) {
                    log.fine("using UTF-16LE as char enc");
                    return m_charEncRef.getCharEncByteSet("UTF-16LE", useParsing);
                }

                if (Utils.byteArraysEquals(bom, off,
                                             BOM_SIZE, BE_BOM)) {
                    log.fine("using UTF-16BE as char enc");
                    return m_charEncRef.getCharEncByteSet("UTF-16BE", useParsing);
                }

                // The UTF-8 mark is three bytes, but only bom.length >= 2 has been checked before
                // this comparison.
                if (Utils.byteArraysEquals(bom, off,
                                             UTF_8_BOM.length, UTF_8_BOM)) {
                    log.fine("using UTF-8 as char enc");
                    return m_charEncRef.getCharEncByteSet("UTF-8", useParsing);
                }
                // The guard keeps the hex strings from being built when FINE logging is off.
                if (log.isLoggable(Level.FINE)) {
                    log.fine("Unrecognized UTF-16 BOM  (" + Integer.toHexString(bom[0]) + " " + Integer.toHexString(bom[1]) + ")");
                }
                return null;
            }
            if (log.isLoggable(Level.FINE)) {
                log.fine("Char enc is UTF-16, but buffer size is smaller then BOM size (" + BOM_SIZE + ")");
            }
            return null;
        }

        /**
         * Matches by name prefix, so "UTF-16LE" and "UTF-16BE" also report 2; null or any other
         * charset gives 0.
         */
        public static int getUnicodeBomLength(String charset)
        {
            if (charset != null && (charset.startsWith("UTF-16") || charset.startsWith("UTF16"))) {
                return BOM_SIZE;
            }
            if ("UTF-8".equals(charset) || "UTF8".equals(charset)) {
                return UTF_8_BOM.length;
            }
            return 0;
        }

        public byte[] getBytesByCharEnc(String str) throws UnsupportedEncodingException
        {
            return str.getBytes(m_charEnc);
        }


        /**
         * Returns {prefix patterns, suffix patterns}, or null if m_charEnc cannot encode.
         */
        public Object[] getAllSearchPatterns(String tagNameStr) {
            String prefix = "";
            String suffix = "";
            byte[][] prefixSearchPatts, suffixSearchPatts;
    
            // split the tag name after its first letter
            for (int i = 0; i < tagNameStr.length(); ++i) {
                if (!Character.isLetter(tagNameStr.charAt(i))) {
                    continue;
                }
                prefix = "<" + tagNameStr.substring(0, i+1);
                if (i + 1 < tagNameStr.length()) {
                    suffix = tagNameStr.substring(i+1);
                }
                break;
            }
    
            // With no letter at all the raw name is used, without the "<".
            if (prefix.length() == 0) {
                prefix = tagNameStr;
            }
    
            try {
                prefixSearchPatts = new byte[][] { getBytesByCharEnc(prefix.toLowerCase()), getBytesByCharEnc(prefix.toUpperCase()) };
                // For mixed-case suffixes the exact spelling is searched too, besides the
                // all-lower and all-upper forms.
                if (!suffix.equals(suffix.toLowerCase()) && !suffix.equals(suffix.toUpperCase())) {
                    suffixSearchPatts = new byte[][] { getBytesByCharEnc(suffix), getBytesByCharEnc(suffix.toLowerCase()), getBytesByCharEnc(suffix.toUpperCase()) }; 
                } else {
                    suffixSearchPatts = new byte[][] { getBytesByCharEnc(suffix.toLowerCase()), getBytesByCharEnc(suffix.toUpperCase()) };
                }
    
            } catch (UnsupportedEncodingException e) {
                return null;
            }
    
            return new Object[]{prefixSearchPatts, suffixSearchPatts};
        }
    }
