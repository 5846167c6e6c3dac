/*
 * Compares dotted version strings numerically, one component at a time. It is used to check the
 * running SDK version against a minimum and to test two versions for equality.
 */
package com.evdedex.internal;

public class SdkVersionChecker
{
    public static final String TAG = "cxz";

    public SdkVersionChecker()
    {
    }

    public static boolean isSdkVersionValid(String minVersion)
    {
        String sdkVersion = SdkCore.instance.sdkVersion;
        Integer compare = compareVersions(sdkVersion, minVersion, TAG);
        if (compare.intValue() < 0)
        {
            Logger.warn(TAG, "isValidSdkVersion: Current SDK version ("
                    + sdkVersion + ") is smaller than " + "the one from the server (" + minVersion + "). ");
            return false;
        }
        else
        {
            Logger.debug(TAG);
            return true;
        }
    }

    public static boolean isSameVersion(String str1, String str2)
    {
        return compareVersions(str1, str2, TAG).intValue() == 0;
    }

    /**
     * Compare two string versions
     * @param str1 version1
     * @param str2 version2
     * @param tag Logger tag
     * @return 0 if equals, >0 if version1 str larger than version2 str and vice versa.
     */
    private static Integer compareVersions(String str1, String str2, String tag) throws NullPointerException
    {
        Logger.debug(tag);
        Logger.debug(tag);

        String[] versionStrings1 = str1.split("\\.");
        String[] versionStrings2 = str2.split("\\.");

        // Skips the leading components that are textually equal, then compares the first differing
        // pair as integers. For example, "1.10" against "1.9" compares 10 with 9 and gives 1. When
        // one list runs out first, the longer one is larger, so "1.2.0" is above "1.2" and the two
        // are not the same version.
        int i = 0;
        while (i < versionStrings1.length &&
                i < versionStrings2.length &&
                versionStrings1[i].equals(versionStrings2[i]))
        {
            i++;
        }

        if (i < versionStrings1.length && i < versionStrings2.length)
        {
            // Integer.valueOf throws NumberFormatException on a non-numeric component. "1.01" and
            // "1.1" differ textually but compare equal here, giving 0.
            int diff = Integer.valueOf(versionStrings1[i]).compareTo(Integer.valueOf(versionStrings2[i]));
            return Integer.signum(diff);
        }
        else
        {
            int diff = versionStrings1.length - versionStrings2.length;
            return Integer.signum(diff);
        }
    }
}
