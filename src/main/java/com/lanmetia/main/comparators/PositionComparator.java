/*
 * Orders Photo objects by quality score, lowest first, with null photos placed before any non-null
 * photo.
 */
package com.lanmetia.main.comparators;

import com.lanmetia.main.model.Photo;

import java.util.Comparator;

public class PositionComparator implements Comparator {
    /**
     * Raw Comparator, so any argument that is not a Photo throws ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        return compareByPosition((Photo) o1, (Photo) o2);
    }

    public int compareByPosition(Photo p0, Photo p1) {

        if (p0 == p1) {
            return 0;
        }
        if ((p0 == null) && (p1 == null)) {
            return 0;
        }
        if (p0 == null) {
            return -1;
        }
        if (p1 == null) {
            return 1;
        }
        // Example: scores 3 and 7 give -1, so the photo scored 3 sorts first; equal scores give 0.
        if (p0.getQualityScore() == p1.getQualityScore()) {
            return 0;
        }
        if (p0.getQualityScore() < p1.getQualityScore()) {
            return -1;
        }
        return 1;
    }
}
