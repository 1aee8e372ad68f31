/*
 * Same marker sequence as the heavy-string variant, built on WriterAdaptorString. The marker named
 * after the data file plus "_ok" is deleted, the string is written, and the marker is created
 * again empty.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriterWithOkFilesAdaptorString extends WriterAdaptorString {
    @Override
    public synchronized WriterResponse execute(WriterRequest request) {
        //First - Delete the OK file
        File file = new File(request.getFile()+"_ok");

        if (file.exists()) {
            file.delete();
        }
        // The response returned reflects only the marker step. It is success with size 0 when the
        // marker is created, and failure otherwise.
        super.execute(request);

        try{
            //And recreate it
            BufferedWriter out = new BufferedWriter(new FileWriter(file, request.isAppand()));
            out.close();
        }catch(IOException e){
            AspectLogger.getLogger(request.getLoggerType(), request.getLoggerIdentifier()).log(1, "7990012", e);
            return new WriterResponse(false, 0L);
        }
        return new WriterResponse(true, 0L);
    }
    @Override
    public String getIdentifier(){
        return null;
    }
}
