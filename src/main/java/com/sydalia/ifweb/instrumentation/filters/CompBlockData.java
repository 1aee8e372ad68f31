package com.sydalia.ifweb.instrumentation.filters;

import java.util.zip.CRC32;

public class CompBlockData
    {
        public final byte[] m_firstScriptZipBlock;
        public final byte[] m_secondScriptZipBlock;

        public final int    m_firstScriptStrLen;
        public final int    m_secondScriptStrLen;

        public final long   m_firstScriptCrc;
        public final long   m_secondScriptCrc;

        /**
         * Precomputes the stored deflate blocks, CRC-32 values and lengths needed to splice the
         * two scripts into a compressed stream.
         */
        public CompBlockData(String firstTplString, String secondTplString)
        {
            // Uses the platform default charset, so the CRCs and blocks match the script strings
            // only for that encoding.
            byte[] firstScriptBytes = firstTplString.getBytes();
            byte[] secondScriptBytes = secondTplString.getBytes();

            m_firstScriptZipBlock = Zlib.createUnCompressedBlocks(firstScriptBytes, false);
            // Only the second script's block is built with the final flag set to true, so it must
            // end the stream.
            m_secondScriptZipBlock = Zlib.createUnCompressedBlocks(secondScriptBytes, true);

            // These are char counts, not byte counts; they differ from the encoded lengths for
            // non-ASCII text.
            m_firstScriptStrLen = firstTplString.length();
            m_secondScriptStrLen = secondTplString.length();

            CRC32 crc = new CRC32();
            // reset() before each update keeps the two CRCs independent of each other.
            crc.reset();
            crc.update(firstScriptBytes);
            m_firstScriptCrc = crc.getValue();

            crc.reset();
            crc.update(secondScriptBytes);
            m_secondScriptCrc = crc.getValue();
        }

        @Override
        public String toString() {
            return "first script: crc=" + m_firstScriptCrc + ", str size=" + m_firstScriptStrLen +
                   ", block header: " + Utils.byteArrayToStr(m_firstScriptZipBlock, 0, 5) +
                   ", second script: crc=" + m_secondScriptCrc + ", str size=" + m_secondScriptStrLen +
                   ", block header: " + Utils.byteArrayToStr(m_secondScriptZipBlock, 0, 5);
        }
    }
