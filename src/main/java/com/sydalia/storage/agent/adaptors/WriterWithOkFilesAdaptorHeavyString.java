/*
 * Wraps the heavy-string writer with a companion marker file named after the data file plus "_ok".
 * The old marker is removed, the data is written by the parent class, then an empty marker is
 * created again.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.WriterRequest;
import com.sydalia.storage.agent.adaptors.responses.WriterResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriterWithOkFilesAdaptorHeavyString extends WriterAdaptorHeavyStrings{
    @Override
    public synchronized WriterResponse execute(WriterRequest request) {
        //First - Delete the OK file
        File file = new File(request.getFile()+"_ok");

        // Removing the marker first means no marker from an earlier write exists while the data
        // file is being replaced.
        if (file.exists()) {
            file.delete();
        }
        WriterResponse writerRequestOK = super.execute(request);

        try{
            //And recreate it
            BufferedWriter out = new BufferedWriter(new FileWriter(file, request.isAppand()));
            out.close();
        }catch(IOException e){
            AspectLogger.getLogger(request.getLoggerType(), request.getLoggerIdentifier()).log(1, "7990012", e);
            // If the marker cannot be created, the data write's own response is returned;
            // otherwise the result is success with size 0.
            return writerRequestOK;
        }
        return new WriterResponse(true, 0L);
    }
    @Override
    public String getIdentifier(){
        return null;
    }
}
