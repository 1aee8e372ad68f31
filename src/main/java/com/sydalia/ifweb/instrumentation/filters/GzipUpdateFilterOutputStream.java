package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compression filter implementation.
 */
public class GzipUpdateFilterOutputStream extends AFilterOutputStream implements IFilterOutputStream {

	/**
	 * Reused buffer so write(int) can route through write(byte[],int,int) without allocating; this
	 * makes single-byte writes non-reentrant.
	 */
	private final byte[] m_singleByteArr = new byte[1];
	private final CompBlockData m_scriptBlocks;
	private boolean m_firstScriptWritten = false;
	private final FinalBytesDepot m_finalBytes;
	/**
	 * The gzip header is 10 bytes; raised by 2 when the FHCRC flag bit is set.
	 */
	private int m_gzipHeaderSize = Constants.GZIP_HEADER_SIZE;
	private boolean m_fhcrcBitFound = false;
	/**
	 * Added into the length passed to getNumOfBytesToAccumulate so the Content-Length check
	 * accounts for the inserted script.
	 */
	private int m_lenAddedToCl = 0; //used for adding the len of the zipped first script to the CL

	public GzipUpdateFilterOutputStream(final ResponseWrapper resp, final Logger log, final CompBlockData scriptBlocks) throws IOException {
		super(resp.getOriginalOutputStream(), resp, log);
		m_scriptBlocks = scriptBlocks;
		m_finalBytes = new FinalBytesDepot(Constants.GZIP_TRAILER_SIZE);
	}

	/**
	 * Instrument inject script logic.
	 * Allows zipping single compressed string.
	 * Specifics:
	 * a. Gzip may add FHCRC to the header.
	 *    We deal here with the case that such header exist.
	 * @param buffer
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	private int instrumentForFirstScript(final byte[] buffer, final int off, final int len) throws IOException {
		// Runs at most once per stream; after the script is written, write() takes the
		// accumulation path instead.
		if (m_firstScriptWritten) {
			//first script is already written. skipping.
			return 0;
		}

		//=== 1. get the gzip header len for script insertion ===

		if (!m_fhcrcBitFound) {
			//If this is the first iteration, the header length is 10 bytes.
			//from now on we need to reduce this by m_totalBytesWritten
			//which is currently the actual headers size
			//this is relevant to gzip versions that add the FHCRC bit to the header, increasing it,
			//in which case the end of the header is less than 10 bytes from the beginning of the buf
			final int flgByteIndex = Constants.GZIP_HEADER_FLG_BYTE_INDEX - m_totalBytesWritten + off;
			// The flag byte sits at header offset 3; with m_totalBytesWritten=0 and off=0 it is
			// buffer[3]. If an earlier chunk already passed it, the index is negative and the flag
			// is never examined.
			if (flgByteIndex < (off + len)) {
				// Flag byte is within current buffer.
				m_fhcrcBitFound = true;
				//is fhcrc bit turned on?
				//5th bit from the left <-> mask 0x2
				if ((buffer[flgByteIndex] & 0x02) == 0x02) {
					if (m_log.isLoggable(Level.FINE)) {
						m_log.fine("Flg byte is found on index = " + flgByteIndex + ", FLG = " + Integer.toHexString(buffer[flgByteIndex]) + ", FHCRC bit is turned ON.");
					}
					//adding two bytes for fhcrc, without affecting flgByteIndex
					m_gzipHeaderSize += Constants.GZIP_CRC16_SIZE;
				}else {
					if (m_log.isLoggable(Level.FINE)) {
						m_log.fine("Flg byte is found on index = " + flgByteIndex + ", FLG = " + Integer.toHexString(buffer[flgByteIndex]) + ", FHCRC bit is turned off.");
					}
				}
			}
		}

		//check for first script insertion point.
		//It's after the header/end of first chunk we haven't seen (if this is the first instrumentation) and we can now detect it.
		//This should be executed only once (and if FHCRC bit was found)
		//The size of the current chunk is (off + len). if m_totalBytesWritten = 0 <-> this is the first chunk,

		final int firstScriptInsertionIndex = (m_gzipHeaderSize - m_totalBytesWritten) + off;
		// Header not complete in this chunk, so nothing is written here and write() emits the
		// whole buffer unchanged.
		if (firstScriptInsertionIndex > off + len) {
			//this is the first chunk (m_totalBytesWritten==0) or we might have an invalid gzip
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("didn't reach the end of the Gzip header: " + (m_totalBytesWritten + len) + " < " + m_gzipHeaderSize + ", " + " firstScriptInsertionIndex=" + firstScriptInsertionIndex + " > endBufIndex=" + (off + len));
			}
			return 0;
		}
		//End of the header reached --> OK to write the first script!

		//=== 2. compute bytes to accumulate ===

		//set flag so we know that the first script was written (we check this at the beginning of the method)
		m_firstScriptWritten = true;
		//get content length header
		final int cl = m_response.getContentLength();
		// Bytes after the insertion point, the only ones eligible to be held back as trailer.
		// Example: len=100, off=0, header 10 gives 90.
		int maxLenToAcc = len - (firstScriptInsertionIndex - off);
		// Holds back up to the final 8 bytes, the gzip trailer, when this chunk may reach the end
		// of the content.
		int numOfBytesToAcc = getNumOfBytesToAccumulate(cl, len + m_lenAddedToCl, maxLenToAcc);
                final int lenToWrite = len - numOfBytesToAcc;
                if (numOfBytesToAcc > 0 && m_log.isLoggable(Level.FINE)) {
                    m_log.fine("Num of bytes to accumulate = " + numOfBytesToAcc);
                }
		//end of 2.

		//=== 3. writing first script ===

		m_totalBytesWritten += super.writeFirstScriptToStream(buffer, off, lenToWrite, firstScriptInsertionIndex, m_scriptBlocks.m_firstScriptZipBlock, null, InstanceContext.isOracleServer());
		// Non-zero return tells write() the buffer was already emitted together with the script.
		return lenToWrite;
	}

	@Override
	public int getLenToAddToContentLen() {
			// Records the inserted length so later trailer detection compares against the enlarged
			// Content-Length.
			m_lenAddedToCl = m_scriptBlocks.m_firstScriptZipBlock.length;
                        return m_lenAddedToCl;
	}

	/**
	 * Instrument last script and gzip footer.
	 * Relevant only for first script and single string scenario.
	 * @param b
	 * @param off
	 * @param len
	 * @param numOfBytesToAcc
	 * @throws IOException
	 */
	private void instrumentForSecondScript(final byte[] b, final int off, final int len, final int numOfBytesToAcc) throws IOException {

		// Accumulation only starts once the script is in; before that the trailer is left as it
		// came.
		if (!m_firstScriptWritten) {//first script not written yet.
			return;
		}

		//=== 1. Gzip footer handling ===

		//We need to find the last 8 bytes. meaning, accumulate them from the output chunks.
		if (numOfBytesToAcc > 0) {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("Accumulating the last " + numOfBytesToAcc + " bytes from the original buffer");
				m_log.finest(Utils.byteArrayToStr(b, off + len - numOfBytesToAcc, numOfBytesToAcc));
			}
			// Bytes are taken from the tail of this buffer; they were excluded from the normal
			// write.
			m_finalBytes.addByte(b, off + len - numOfBytesToAcc, numOfBytesToAcc);
			// When everything but the trailer has been written, the depot holds the whole trailer
			// and it can be rewritten now.
			if (m_response.getContentLength() == (m_totalBytesWritten + Constants.GZIP_TRAILER_SIZE)) {
				instrumentGzipTrailer();
			}
		} else {
			m_log.fine("no bytes to Accumulate, skipping the last write check.");
		}
		//end of 1.
	}

	/**
	 * Write accumulated bytes.
	 * @param numOfBytesToAcc
	 * @throws IOException
	 */
	private void writeAccumulatedBytes(final int numOfBytesToAcc) throws IOException {
		final int numOfBytesInDepot = m_finalBytes.getSize();
		// Excess beyond 8 held plus incoming bytes is flushed first. Example: 6 held and 5
		// incoming gives 3 bytes written out.
		final int lenFromSavedBytesToWrite = numOfBytesInDepot + numOfBytesToAcc - Constants.GZIP_TRAILER_SIZE;
		if (lenFromSavedBytesToWrite > 0) {
			final byte[] part = m_finalBytes.getBytes(lenFromSavedBytesToWrite);
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("Writing " + lenFromSavedBytesToWrite + " bytes from " + m_finalBytes.getSize() + " prev saved bytes.");
				m_log.fine(FilterLogger.dump(part));
			}
			m_streamRef.write(part);
			m_totalBytesWritten += lenFromSavedBytesToWrite;
		}
	}

	/**
	 * Instrument gzip trailer.
	 * @throws IOException
	 */
	private void instrumentGzipTrailer() throws IOException {
		// getBytes() result is patched and written directly.
		byte[] gzipTrailer = m_finalBytes.getBytes();//no need to copy
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("Last write detected. gzip trailer = " + (gzipTrailer != null ? Utils.byteArrayToStr(gzipTrailer) : "null"));
		}
		// The trailer is rewritten only if exactly 8 bytes were collected; otherwise it is dropped
		// and only logged.
		if ((gzipTrailer != null) && (gzipTrailer.length == Constants.GZIP_TRAILER_SIZE)) {
			// update value as follows:
			// 'crc' equals to crc_32_combine(crc1, crc2, len2) of crc32 codes for 'pre-script part of stream' and 'script part of stream'
			// 'stream_len' equals to stream_len + script_len
			long crc = Zlib.bufToLong(gzipTrailer, 0);
			long size = Zlib.bufToLong(gzipTrailer, 4);
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("data extracted from gzip trailer: crc=" + crc + ", size=" + size);
				m_log.fine("running Zlib.crc32_combine(" + m_scriptBlocks.m_firstScriptCrc + ", " + crc + ", " + (int)size + ") & updating size by " + m_scriptBlocks.m_firstScriptStrLen);
			}
			// The script block precedes the original data, so the script CRC comes first and the
			// original length is the second length.
			crc = Zlib.crc32_combine(m_scriptBlocks.m_firstScriptCrc, crc, (int)size);
			// ISIZE grows by the uncompressed script length.
			size += m_scriptBlocks.m_firstScriptStrLen;
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("writing processed data to trailer: crc=" + crc + ", size=" + size);
			}
			// save updated values into output buffer
			Zlib.longToBuf(crc, gzipTrailer, 0);
			Zlib.longToBuf(size, gzipTrailer, 4);
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine("final gzip trailer before writing to stream:");
				m_log.fine(FilterLogger.dump(gzipTrailer));
			}
			m_streamRef.write(gzipTrailer);
		}else {
			if (m_log.isLoggable(Level.FINE)) {
				m_log.fine(new StringBuilder().append("Warn - Gzip trailer is smaller then excpected (")
						.append(gzipTrailer != null ? gzipTrailer.length : 0).append("<").append(Constants.GZIP_TRAILER_SIZE).append(")").toString());
			}
		}
	}

	@Override
	public void write(final int b) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine("write int: " + b);
		}
		m_singleByteArr[0] = (byte)b;
		write(m_singleByteArr, 0, 1);
	}

	@Override
	public void write(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		if (m_log.isLoggable(Level.FINE)) {
			m_log.fine(FilterLogger.dumpWithHeader(b, off, len));
		}
		int numOfBytesToAcc, numOfBytesWrittenFromBuf;
		if (m_firstScriptWritten) {//writing also the last bytes whenever needed
			// Once the script is in, every chunk may hold trailer bytes, so the full length is the
			// accumulation limit.
			numOfBytesToAcc = getNumOfBytesToAccumulate(m_response.getContentLength(), len, len);
			writeAccumulatedBytes(numOfBytesToAcc);
			numOfBytesWrittenFromBuf = 0;
		}else {//this handling also writes the first script
			numOfBytesWrittenFromBuf = instrumentForFirstScript(b, off, len);
			// If nothing was written, nothing is held either and the whole chunk goes out below.
			numOfBytesToAcc = (numOfBytesWrittenFromBuf == 0) ? 0 : (len - numOfBytesWrittenFromBuf);
		}
		//===2. write bytes as they came if they weren't written with the first script already
		if (numOfBytesWrittenFromBuf == 0) {
			final int lenToWrite = len - numOfBytesToAcc;
			if(lenToWrite > 0){
				super.writeToStream(b, off, lenToWrite);
				m_totalBytesWritten += lenToWrite;
				if (m_log.isLoggable(Level.FINE)) {
					m_log.fine("Written " + lenToWrite + " bytes from " + len + ". accumulating the rest.");
					m_log.fine("Written the following:");
					m_log.fine(FilterLogger.dump(b, off, lenToWrite));
				}
			}
		}
		//===3. instrument second script===

		instrumentForSecondScript(b, off, len, numOfBytesToAcc);
	}

	/**
	 * Get number of bytes to accumulate for writing later,
	 * which is the data between the total bytes written so far into the stream
	 * and the full gzip data size which is Content-Length + 8 bytes of gzip trailer.
	 * @param cl
	 * @param lenNotYetAddedToTotal
	 * @param maxLenToAcc
	 * @return number of bytes to accumulate.
	 */
	private int getNumOfBytesToAccumulate(final int cl, final int lenNotYetAddedToTotal, final int maxLenToAcc) {
		final int numOfBytesToAcc;
		//no Content-Length header, or near its end:
		//We need to find the last 8 bytes. meaning, accumulate them from the output chunks.
		if ((cl == -1) || (cl <= m_totalBytesWritten + lenNotYetAddedToTotal + Constants.GZIP_TRAILER_SIZE)) {

			numOfBytesToAcc = Math.min(maxLenToAcc, Constants.GZIP_TRAILER_SIZE);

		} else {//we can write so long as the total amount of written bytes isn't bigger then the content-len plus 8 bytes of the gzip footer.
			numOfBytesToAcc = 0;
		}
		return numOfBytesToAcc;
	}

	@Override
	public void finishInstrumentation() throws IOException {
		if (m_firstScriptWritten) {
			// With a known Content-Length the trailer is written in instrumentForSecondScript;
			// only unknown lengths finish here.
			if (m_response.getContentLength() == -1) {
				m_log.fine("chainEnded - Instrumenting footer bytes as last chunk");
				try {
					instrumentGzipTrailer();
					m_streamRef.flush();
				} catch (IOException ex) {
					if (m_log.isLoggable(Level.FINE)) {
						m_log.log(Level.FINE, "Warning - Unable to write last chunk: ", ex);
					}
				}
			}
		}
	}
}
