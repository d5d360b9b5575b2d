/*
 * Holds a dotted numeric version string, checked on construction, and orders versions part by part
 * as integers.
 */
package io.takers.android.adapters;

import io.takers.android.globals.AppUtils;

public class Version implements Comparable {

    private String version;

    public final String getVersion() {
        return version;
    }

    public Version(String version)
    {
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Only digits separated by single dots pass, so "1.2.3" is accepted while "1." or "v1"
        // throw.
        if(!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    //Is V1 version is greater than equal to V2
    public boolean isAtLeast(Version otherVersion)
    {
        return compareVersion(otherVersion)>=0;
    }

    @Override
    public int compareTo(Object o) {
        // A non-Version argument throws ClassCastException, and null compares as smaller.
        return compareVersion((Version) o);
    }

    public int compareVersion(Version otherVersion)
    {
        // Any version ranks above null.
        if(otherVersion == null) return 1;
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = otherVersion.getVersion().split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". The first differing part decides, so
        // "1.10" is above "1.9" because 10 > 9.
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++)
        {
            int thisPart = i < thisParts.length ? AppUtils.parseIntSafe(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? AppUtils.parseIntSafe(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that)
    {
        if(this == that)
            return true;
        if(that == null) return false;
        if(getClass() != that.getClass())
            return false;
        // Equality follows the numeric comparison, so "1.0" equals "1".
        return compareVersion((Version) that) == 0;
    }
}
