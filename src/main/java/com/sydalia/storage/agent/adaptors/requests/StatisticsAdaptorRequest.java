/*
 * Request for collecting array statistics that keeps the array id as a string and the previous
 * performance sample, together with the logger settings passed to AdaptorRequest.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.tasks.objects.StoragePerformanceStatistics;

public class StatisticsAdaptorRequest extends AdaptorRequest {

    private String arrayId;
    private StoragePerformanceStatistics prevStatistics;

    public StatisticsAdaptorRequest(ArrayId arrayId,
                                    StoragePerformanceStatistics prevPerformanceSample,
                                    AspectLogger.LoggerType loggerType,
                                    String loggerIdentifier) {
        super(loggerType, loggerIdentifier);
        // The ArrayId is converted once here; a null arrayId throws NullPointerException, and
        // later changes to that ArrayId object do not alter the stored string.
        this.arrayId = arrayId.getArrayIdString();
        setPrevStatistics(prevPerformanceSample);
    }

    public String getArrayId() {
        return arrayId;
    }


    public void setPrevStatistics(StoragePerformanceStatistics prevPerformanceSample) {
        this.prevStatistics = prevPerformanceSample;
    }

    /**
     * Returns the value stored by setPrevStatistics, under a different getter name.
     */
    public StoragePerformanceStatistics getPrevStorageSample() {
        return this.prevStatistics;
    }

    @Override
    public String toString() {
        // Prints the id and the previous sample on separate lines inside braces; a null sample
        // prints as null.
        StringBuilder sb = new StringBuilder();

        sb.append("StatisticsAdaptorRequest\n");
        sb.append("{\n");
        sb.append("arrayId=");
        sb.append(arrayId);
        sb.append(",\n");
        sb.append("prevStatistics=");
        sb.append(prevStatistics);
        sb.append("\n");
        sb.append("}\n");

        return sb.toString();
    }
}
