package com.sydalia.shared.dbms.utils;

/**
 * Helper class for comparing multi level version numbers. Like version = 8.00.193 with version = 8.00.100.1
 */
public class MultiLevelVersion {
    /**
     * Holds one int per dot-separated part, in order; "8.00.193" gives {8, 0, 193}, so leading
     * zeros such as "00" are lost.
     */
    private int[] levels;

    /**
     * An empty part, as in "8..1" or a trailing dot, fails Integer.parseInt and becomes
     * InvalidVersionException; a null input throws NullPointerException.
     */
    public MultiLevelVersion(String inputVersion) throws InvalidVersionException {
        int currentChar = 0;
        int currentLevelNumber = 0;
        int levelsNumber = 1;
        String currentLevel = null;

        // Counting how many numbers the version has
        while (inputVersion.indexOf('.', currentChar) != (-1)) {
            levelsNumber++;
            currentChar = inputVersion.indexOf('.', currentChar) + 1;
        }
        // Allocating the array of the version levels
        levels = new int[levelsNumber];
        currentChar = 0;
        // Stripping the version number level by level
        while (inputVersion.indexOf('.', currentChar) != (-1)) {
            try {
                currentLevel = inputVersion.substring(currentChar, inputVersion.indexOf('.', currentChar));
                levels[currentLevelNumber] = Integer.parseInt(currentLevel);
                currentLevelNumber++;
                currentChar = inputVersion.indexOf('.', currentChar) + 1;
            } catch (NumberFormatException e) {
                throw new InvalidVersionException(
                        "The version \"" + inputVersion + "\" includes a non-numeric part \"" + currentLevel + "\"");
            }
        }
        // Handle the last part of the version too...
        try {
            currentLevel = inputVersion.substring(currentChar);
            // The text after the last dot, or the whole string when there is no dot, fills the
            // final slot of the array.
            levels[currentLevelNumber] = Integer.parseInt(currentLevel);
        } catch (NumberFormatException e) {
            throw new InvalidVersionException(
                    "The version \"" + inputVersion + "\" includes a non-numeric part \"" + currentLevel + "\"");
        }
    }

    public int getLevelsNumber() {
        return levels.length;
    }

    public int getLevel(int index) {
        return levels[index];
    }

    /**
     * Compares 2 multi level version objects (like version 8.00.193 and 8.01.100.1)
     *
     * @return int - the result of the comparision. 1, 0 or -1 if this version is later, equal or before the given
     * version
     */
    public int compareTo(MultiLevelVersion toVersion) {
        // Levels present in both versions are compared first; a missing trailing level counts as
        // 0, so 8.00 equals 8.00.0.0.
        int currentLevelNumber;

        for (currentLevelNumber = 0; currentLevelNumber < getLevelsNumber()
                && currentLevelNumber < toVersion.getLevelsNumber(); currentLevelNumber++) {
            if (getLevel(currentLevelNumber) < toVersion.getLevel(currentLevelNumber)) {
                return -1;
            }
            if (getLevel(currentLevelNumber) > toVersion.getLevel(currentLevelNumber)) {
                return 1;
            }
        }
        if (getLevelsNumber() < toVersion.getLevelsNumber()) {
            for (; currentLevelNumber < toVersion.getLevelsNumber(); currentLevelNumber++) {
                if (toVersion.getLevel(currentLevelNumber) != 0) {
                    return -1;
                }
            }
        } else if (getLevelsNumber() > toVersion.getLevelsNumber()) {
            for (; currentLevelNumber < this.getLevelsNumber(); currentLevelNumber++) {
                if (getLevel(currentLevelNumber) != 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Check if this version is among the 2 given versions limits
     *
     * @return boolean - true if it does, false otherwise
     */
    public boolean isBetween(MultiLevelVersion minVersion, MultiLevelVersion maxVersion) {
        // if there are no limits the version essentialy is inside them...
        if (minVersion == null && maxVersion == null) {
            return true;
        }
        // Both limits are inclusive, and a null limit leaves that side open.
        if (minVersion == null && compareTo(maxVersion) <= 0) {
            return true;

        }
        if (minVersion != null && compareTo(minVersion) >= 0 && maxVersion == null) {
            return true;
        }
        if (minVersion != null && maxVersion != null && compareTo(minVersion) >= 0 && compareTo(maxVersion) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the given version is included in this version. For example if this version is 8.00 and the included
     * version is 8.00.100 the result will be true. If the included version is 8.01 or 9 it will be false
     *
     * @return boolean - true if it does, false otherwise
     */
    public boolean includes(MultiLevelVersion includedVersion) {
        // Only this version's extra levels are checked, and they must all be 0; extra levels in
        // includedVersion are always accepted.
        int currentLevelNumber;

        for (currentLevelNumber = 0; currentLevelNumber < getLevelsNumber()
                && currentLevelNumber < includedVersion.getLevelsNumber(); currentLevelNumber++) {
            if (getLevel(currentLevelNumber) != includedVersion.getLevel(currentLevelNumber)) {
                return false;
            }
        }
        // 8.00.0 includes 8.00, but 8.00.1 does not include 8.00.
        if (getLevelsNumber() > includedVersion.getLevelsNumber()) {
            for (; currentLevelNumber < getLevelsNumber(); currentLevelNumber++) {
                if (getLevel(currentLevelNumber) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if the DB version should be allowed by this specified version. For example if the specified version is
     * 8.00.100, DB versions 8.00 and 8.00.100.1 are allowed, while 8.01 is not. Only the levels present in both
     * versions are compared.
     *
     * @param includedVersion - the DB version to be tested.
     * @return boolean - true if the DB version should be allowed, else is not.
     */
    public boolean includesSpecifiedLevel(MultiLevelVersion includedVersion) {
        // Unlike includes, extra levels on either side are ignored, so 8.00.100 allows both 8.00
        // and 8.00.100.1.
        for (int currentLevelNumber = 0; currentLevelNumber < getLevelsNumber()
                && currentLevelNumber < includedVersion.getLevelsNumber(); currentLevelNumber++) {
            if (getLevel(currentLevelNumber) != includedVersion.getLevel(currentLevelNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Just for testing...
     */
    public static void main(String[] args) {
        try {
            MultiLevelVersion version = new MultiLevelVersion("8.00.192");
            MultiLevelVersion otherVersion = new MultiLevelVersion("8.00.192.0.0");
            System.out.println(otherVersion.includes(version));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
