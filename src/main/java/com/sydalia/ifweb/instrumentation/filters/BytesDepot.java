package com.sydalia.ifweb.instrumentation.filters;

/**
 * Fixed-capacity byte collector: bytes past capacity are silently dropped, and callers learn how
 * many were kept from getNumOfBytesTakenFromLastAdd.
 */
public class BytesDepot
{
    private final int      m_bufSize;
    private final byte[]   m_buf;
    private int            m_pos;
    private int            m_numOfBytesTakenFromLastAdd;

    public BytesDepot(int size){
        m_bufSize = size;
        m_buf = new byte[size];
        m_pos = 0;
    }

    public void addByte(byte b){
        if(m_pos == m_bufSize){
            // A full depot takes nothing, so the count is reset to 0 rather than left from the
            // previous add.
            m_numOfBytesTakenFromLastAdd = 0;
            return;
        }
        m_buf[m_pos++] = b;
        m_numOfBytesTakenFromLastAdd = 1;
    }

    public void addByte(byte[] buf){
        addByte(buf, 0, buf.length);
    }
    
    public void addByte(byte[] buf, int offset, int len){
        if(m_pos == m_bufSize){
            m_numOfBytesTakenFromLastAdd = 0;
            return;
        }
        
        // only as many bytes as still fit are taken
        int lenToCopy = Math.min(len, m_bufSize - m_pos);
        System.arraycopy(buf, offset, m_buf, m_pos, lenToCopy);
        m_pos += lenToCopy;
        m_numOfBytesTakenFromLastAdd = lenToCopy;
    }

    /**
     * Returns the whole backing array; only the first getSize() bytes are filled.
     */
    public byte[] getBytes(){
        return m_buf;
    }
    
    public int getSize(){
        return m_pos;
    }
    
    public boolean isFull(){
        return m_pos == m_bufSize;
    }
    
    public int getNumOfBytesTakenFromLastAdd(){
        return m_numOfBytesTakenFromLastAdd;
    }
}
