/*
 * Reads a stream that must end with a fixed trailer marker and hides that marker from the caller.
 * The last trailerLen bytes seen are always held back in myBuffer, so the marker can be checked
 * when more data or end of stream arrives. When the bytes seen so far end with the marker, the
 * stream closes itself and later reads return -1. If end of stream comes without the marker, an
 * IOException carrying the action message is thrown.
 */
package com.sydalia.infra.communication.core.streams;

import java.io.IOException;
import java.io.InputStream;

public class ExceptionHandlingInputStream extends InputStream
{
    private InputStream orig; // original stream
    private byte[] myBuffer;
    private boolean readDone;
    private boolean trailerFound;
    private boolean gotEof;
    private byte[] tempBuf;
    private int trailerLen;
    private String actionMessage;
    private boolean closed=false;

    public ExceptionHandlingInputStream(InputStream origInput, String action)
    {
        orig=origInput;
        trailerLen="LiStEnEr".length();
        // Twice the marker length: the first half holds the held-back tail, and the second half
        // receives the new bytes of a small read.
        myBuffer= new byte[2*trailerLen];
        tempBuf=new byte[1];
        readDone=false;
        trailerFound=false;
        gotEof=false;
        actionMessage=action;
    }

    public int read() throws IOException
    {
        if(closed)
        {
            return -1;
        }
        // The first read pulls exactly trailerLen bytes before anything is returned; a shorter
        // stream fails at once.
        fillMyBuffer();
        int n = bufferedRead(tempBuf,0,1);
        if(n==1)
        {
            return tempBuf[0] & 0xFF;
        }
        return -1;
    }

    public int read(byte[] buffer) throws IOException
    {
        if(closed)
        {
            return -1;
        }
        fillMyBuffer();
        return bufferedRead(buffer,0,buffer.length);
    }

    public int read(byte[] buffer, int off, int len) throws IOException
    {
        if(closed)
        {
            return -1;
        }
        fillMyBuffer();
        return bufferedRead(buffer,off,len);
    }


    public void close() throws IOException
    {
        closed=true;
        orig.close();
    }

    private int bufferedRead(byte[] buffer, int off, int len) throws IOException
    {
        if(gotEof || closed)
        {
            checkTrailer();
            return -1;
        }

        // Large reads go straight into the caller's buffer: the held-back bytes are copied to the
        // front and new data follows them.
        if(len>trailerLen)
        {
            int j=off;
            for(int i=0;i<trailerLen;i++)
            {
                buffer[j]=myBuffer[i];
                j++;
            }
            // Only n new bytes are returned. For example, with len 100 and a trailer length of 8,
            // a read of 50 fills 58 bytes, the caller gets the first 50, and the last 8 are held
            // back.
            int n = orig.read(buffer,trailerLen+off,len-trailerLen);
            if(n ==-1)
            {
                gotEof=true;
                checkTrailer();
                return -1;
            }
            int newBufferSize=n+trailerLen;
            seekTrailer(buffer,off,newBufferSize);
            for(int i=0;i<trailerLen;i++)
            {
                // The last trailerLen of the n + trailerLen bytes become the new held-back tail.
                myBuffer[i]=buffer[i+n+off];
            }
            return n;

        }

        // Small reads, at most trailerLen, loop inside myBuffer until len bytes arrive or end of
        // stream. On end of stream the bytes collected so far are returned, after checkTrailer
        // confirms the marker.
        int toRead=len;
        while(toRead>0)
        {
            int n = orig.read(myBuffer,trailerLen+len-toRead, toRead);
            if(n==-1)
            {
                seekTrailer(myBuffer,0,trailerLen+len-toRead);
                gotEof=true;
                checkTrailer();
                for(int i=0;i<len-toRead;i++)
                {
                    buffer[off+i]=myBuffer[i];
                }
                    return len-toRead;
            }
            toRead-=n;
        }

        // The first len bytes go to the caller, and the remaining trailerLen bytes shift to the
        // front to stay held back.
        seekTrailer(myBuffer,0,trailerLen+len-toRead);

        for(int i=0;i<len;i++)
        {
            buffer[off+i]=myBuffer[i];

        }
        for(int i=0;i<trailerLen;i++)
        {
            myBuffer[i]=myBuffer[i+len];
        }
        return len;

    }

    /**
     * Runs once per stream; if these first bytes already are the marker, the stream closes
     * immediately and the next read returns -1.
     */
    private void fillMyBuffer() throws IOException
    {
        if(!readDone)
        {
            readDone=true;
            int left=trailerLen;
            while(left>0)
            {
                int n = orig.read(myBuffer,trailerLen-left,left);
                if(n==-1)
                {

            failed();
                }
                left-=n;
            }
            seekTrailer(myBuffer,0,trailerLen);
        }
    }

    /**
     * Compares the last marker-length bytes of the given window with the marker in UTF-8. The
     * window must hold at least that many bytes.
     */
    private void seekTrailer(byte[] buffer,int off,int len) throws IOException
    {
        int j=off+len-"LiStEnEr".length();
        for(int i=0;i<"LiStEnEr".length();i++)
        {
            if("LiStEnEr".getBytes("UTF-8")[i] != buffer[j])
            {
                return;
            }
            j++;
        }
        trailerFound=true;
        // Closing also closes the underlying stream, so nothing after the marker is read.
        close();

    }

    private void checkTrailer() throws IOException
    {
        if(!trailerFound)
        {
            failed();
        }
    }

    private void failed() throws IOException
    {
        throw new IOException("server class failed, see server log for error(trailer not found in stream). "+actionMessage);
    }


};
