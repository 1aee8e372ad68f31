/*
 * Captures, at one moment given as i3Time in milliseconds, a set of yes/no conditions about one
 * file's mapping state. The constructor computes all of them at once from the File's status, its
 * last execution end and duration, the include list and the configured limits. The three time
 * conditions all start from the file's last execution end. The on-storage flag reuses condition
 * (1), so the constructor's steps must keep their order. Setters overwrite single flags without
 * recomputing the rest, and toString prints the flags with their deadlines for logging.
 */
package com.sydalia.storage.agent.priority.objects;

import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.util.Util;

import java.util.List;

public class ConditionBooleans {
    private Boolean isFileMapInProgress;
    private Boolean isFileOnIncludeList;
    private Boolean isFileHaveUnidentifiedIO;
    /**
     * Deadline for condition (1), kept only so toString can print it; it has no setter.
     */
    private long maxWaitTime;
    private Boolean is_const_map_wait_max_time_limit;                /* is condition (1) true*/
    private long constTime;
    private Boolean is_const_map_wait_time_limit;                    /* is condition (2) true*/
    private long dynamic_map_wait_time;
    private Boolean is_const_map_wait_multiple_limit;                /* is condition (3) true*/
    private Boolean is_map_all_files;
    private Boolean enablePrioritization;
    private Boolean isFileOnStorage;

    /**
     * The max and min wait limits are in minutes and are converted to milliseconds below, while
     * i3Time and the File's times are compared as milliseconds.
     */
    public ConditionBooleans(long i3Time, File fileObject, List<String> includeFilesList,
                             String fileName, long const_map_wait_max_time, long const_map_wait_multiple,
                             long const_map_wait_min_time, boolean map_all_files, boolean enablePrioritization){

        // Comparing from the constant side makes a null status give false here, whereas the later
        // checks call equals on the status itself and need it non-null.
        isFileMapInProgress = File.MappingStatus.MapInProgress.equals(fileObject.getMappingStatus());    // check if mapping status of file is MapInProgress (and not mapped, failed or remap needed)
        // An empty include list counts every file as included; the non-short-circuit | evaluates
        // both sides either way.
        isFileOnIncludeList = includeFilesList.contains(fileName) | (includeFilesList.size() == 0);      // check if file is on include list
        isFileHaveUnidentifiedIO = fileObject.getUnidentifiedIO() > 0;                                   // check if unidentified IO > 0

        // Example: a last end of 1,000,000 ms and a limit of 10 minutes give 1,000,000 + 600,000 =
        // 1,600,000.
        maxWaitTime = fileObject.getLastExecutionEnd() + (const_map_wait_max_time * 1000 * 60);         // condition (1)
        // True only once that deadline has strictly passed and the file is Mapped, RemapNeeded or
        // Failed, so a MapInProgress file never meets it.
        is_const_map_wait_max_time_limit =   (i3Time > maxWaitTime) &
            ( (fileObject.getMappingStatus().equals(File.MappingStatus.Mapped))
            | (fileObject.getMappingStatus().equals(File.MappingStatus.RemapNeeded))
                | (fileObject.getMappingStatus().equals(File.MappingStatus.Failed)));                   // max wait time passed and file is not being mapped

        // A Failed file keeps this at 0, so for any positive i3Time condition (3) holds at once.
        dynamic_map_wait_time = 0;
        if (!fileObject.getMappingStatus().equals(File.MappingStatus.Failed)){
            // The multiple scales the last execution duration with no minute conversion; example:
            // end 1,000,000, multiple 3 and duration 20,000 give 1,060,000.
            dynamic_map_wait_time =  fileObject.getLastExecutionEnd() +
                    (const_map_wait_multiple * fileObject.getLastExecutionDuration());                  // condition (3)
        }
        is_const_map_wait_multiple_limit = i3Time > dynamic_map_wait_time;

        // Example: end 1,000,000 and a minimum of 2 minutes give 1,120,000; the limit holds only
        // when i3Time is strictly later.
        constTime = fileObject.getLastExecutionEnd() + (const_map_wait_min_time * 1000 * 60);           // condition (2)
        is_const_map_wait_time_limit = constTime < i3Time;

        // The map-all option counts only for files whose status is not Mapped.
        is_map_all_files = map_all_files & !(File.MappingStatus.Mapped.equals(fileObject.getMappingStatus()));
        this.enablePrioritization = enablePrioritization;
        // Must come after condition (1) is computed: a file whose max wait has passed counts as on
        // storage even when the File says otherwise.
        isFileOnStorage = fileObject.isOnStorage() | is_const_map_wait_max_time_limit;
    }

    public Boolean getIsFileMapInProgress() { return isFileMapInProgress; }

    /**
     * Setters change one flag only; the derived deadlines and isFileOnStorage are not recomputed.
     */
    public void setIsFileMapInProgress(Boolean isFileMapInProgress) { this.isFileMapInProgress = isFileMapInProgress; }

    public Boolean getIsFileOnIncludeList() { return isFileOnIncludeList; }

    public void setIsFileOnIncludeList(Boolean isFileOnIncludeList) {this.isFileOnIncludeList = isFileOnIncludeList; }

    public Boolean getIsFileHaveUnidentifiedIO() { return isFileHaveUnidentifiedIO; }

    public void setIsFileHaveUnidentifiedIO(Boolean isFileHaveUnidentifiedIO) { this.isFileHaveUnidentifiedIO = isFileHaveUnidentifiedIO; }

    public Boolean getIs_const_map_wait_max_time_limit() { return is_const_map_wait_max_time_limit; }

    public void setIs_const_map_wait_max_time_limit(Boolean is_const_map_wait_max_time_limit) { this.is_const_map_wait_max_time_limit = is_const_map_wait_max_time_limit; }

    public Boolean getIs_const_map_wait_time_limit() { return is_const_map_wait_time_limit; }

    public void setIs_const_map_wait_time_limit(Boolean is_const_map_wait_time_limit) { this.is_const_map_wait_time_limit = is_const_map_wait_time_limit; }

    public Boolean getIs_const_map_wait_multiple_limit() { return is_const_map_wait_multiple_limit; }

    public void setIs_const_map_wait_multiple_limit(Boolean is_const_map_wait_multiple_limit) { this.is_const_map_wait_multiple_limit = is_const_map_wait_multiple_limit; }

    public Boolean getIs_map_all_files() { return is_map_all_files; }

    public void setIs_map_all_files(Boolean is_map_all_files) { this.is_map_all_files = is_map_all_files; }

    public Boolean getEnablePrioritization() { return enablePrioritization; }

    public void setEnablePrioritization(Boolean enablePrioritization) { this.enablePrioritization = enablePrioritization; }


    @Override
    public String toString (){
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("\n");
        logBuffer.append("Booleans condition parameters -  ");
        logBuffer.append("is File status MapInProgress: " + isFileMapInProgress);
        logBuffer.append(", is File On Include List: " + isFileOnIncludeList);
        logBuffer.append(", is File Have Unidentified IO: " + isFileHaveUnidentifiedIO);
        // Deadlines are formatted as dates; for a Failed file the condition (3) deadline printed
        // is 0.
        logBuffer.append(", is const_map_wait_max_time limit: " + is_const_map_wait_max_time_limit + " (max time: " + Util.getDateFormat(maxWaitTime) + ")");
        logBuffer.append(", is const_map_wait_time limit: " + is_const_map_wait_time_limit + " (" + Util.getDateFormat(constTime) + ")");
        logBuffer.append(", is const_map_wait_multiple limit" + is_const_map_wait_multiple_limit + " (" + Util.getDateFormat(dynamic_map_wait_time) + ")");
        logBuffer.append(", is map_all_files: " + is_map_all_files);
        return logBuffer.toString();

    }

    public Boolean isFileOnStorage(){
        return isFileOnStorage;
    }
}
