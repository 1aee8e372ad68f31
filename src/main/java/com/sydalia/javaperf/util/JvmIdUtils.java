package com.sydalia.javaperf.util;

public class JvmIdUtils {

    /**
     * Transforms given JvmID into the AR standard (with a _0 at the end)
     * i.e, go from 6LACGF1G6ECVT to 6LACGF1G6ECVT_0
     * or 6LACGF1G6ECVT_dcedcsdfw to 6LACGF1G6ECVT_dcedcsdfw_0, while 6LACGF1G6ECVT_11 stays as it is
     *
     * @param queryJvmId the jvm id in CCT format (that is, it doesnt have _0 at teh end);
     * @return the jvm id if expected format
     */
    public static String getIdWithUnderScore(String queryJvmId) {
        // A null id throws NullPointerException.
        String jvm = queryJvmId;

        if (jvm.indexOf("_") == -1) {
            //if there's no underscore at all, then we need to specify _0
            jvm += "_0";
        } else if (jvm.lastIndexOf("_") == jvm.length() - 1) {
            //if the last character is an underscore, then we need to append _0 there too.
            jvm += "_0";
        } else {
            //if the part after the last underscore is an integer, the id is kept as it is;
            //otherwise we need to append _0 to the end.
            String lastchars = jvm.substring(jvm.lastIndexOf("_") + 1);
            try {
                // Negative numbers such as "_-1" also count as an integer suffix.
                Integer.parseInt(lastchars);
            } catch (NumberFormatException nfe) {
                //if it aint an integer, then we have to append _0 to the end of end
                jvm += "_0";
            }
        }

        return jvm;
    }

    public static String stripUnderScoreZeroFromJvmId(String jvmid) {
        String returnVal = jvmid;
        if (jvmid != null && jvmid.length() > 0 && jvmid.endsWith("_0")) {
            // Drops the two characters "_0", e.g. "ABC_0" becomes "ABC"; other ids are returned
            // unchanged.
            returnVal = jvmid.substring(0, jvmid.length() - 2);
        }
        return returnVal;
    }
}
