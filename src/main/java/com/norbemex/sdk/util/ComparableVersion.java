/*
 * Holds a dotted numeric version with at least two parts and orders versions number by number,
 * treating missing trailing parts as 0. "1.0" therefore equals "1.0.0", and "1.10" is greater than
 * "1.9".
 */
package com.norbemex.sdk.util;

import java.util.List;

import kotlin.text.Regex;

public final class ComparableVersion implements Comparable<ComparableVersion> {
    private List<String> parts;

    /**
     * The whole string must match, so "1" and "1.2a" throw IllegalAccessException while "1.2.3"
     * passes.
     */
    public ComparableVersion(String version) throws IllegalAccessException {
        if (!(new Regex("[0-9]+(\\.[0-9]+)+")).matches(version)) {
            throw new IllegalAccessException("Invalid version format");
        }
        // A limit of 0 means no limit in Kotlin's split, so every part is kept.
        this.parts = (new Regex("\\.")).split(version, 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            // Compares class names, so only objects of exactly this class can be equal, and then
            // through compareTo.
            if (!ComparableVersion.class.getName().equals(obj.getClass().getName())) {
                return false;
            } else {
                return this.compareTo((ComparableVersion)obj) == 0;
            }
        }
    }

    @Override
    public int compareTo(ComparableVersion other) {
        // Loops up to the longer part count. For "1.2" against "1.2.1", step 2 compares 0 with 1
        // and returns -1. A part beyond int range makes parseInt throw NumberFormatException.
        int length = this.parts.size();
        int otherLength = other.parts.size();
        if (length < otherLength) {
            length = otherLength;
        }

        int i = 0;
        if (0 < length) {
            do {
                int segmented;
                if (i < this.parts.size()) {
                    segmented = Integer.parseInt(parts.get(i));
                } else {
                    segmented = 0;
                }

                int otherSegmented;
                if (i < other.parts.size()) {
                    otherSegmented = Integer.parseInt(other.parts.get(i));
                } else {
                    otherSegmented = 0;
                }

                if (segmented < otherSegmented) {
                    return -1;
                }

                if (segmented > otherSegmented) {
                    return 1;
                }

                ++i;
            } while (i < length);
        }

        return 0;
    }
}
