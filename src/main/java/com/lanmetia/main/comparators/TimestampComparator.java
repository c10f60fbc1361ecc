/*
 * Orders Comment objects by creation time, oldest first.
 */
package com.lanmetia.main.comparators;

import com.lanmetia.main.api.model.Comment;

import java.util.Comparator;

public class TimestampComparator implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return compareByDate((Comment)o1,(Comment)o2);
    }

    public int compareByDate(Comment c0, Comment c1){

        // Compares the millisecond times from getCreated; a null comment or a null creation date
        // throws NullPointerException.
        return (c0.getCreated().getTime()) > (c1.getCreated().getTime()) ? 1:c0.getCreated().getTime()==(c1.getCreated().getTime())? 0: -1 ;
    }


}
