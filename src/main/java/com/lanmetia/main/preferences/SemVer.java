/*
 * Represents a major.minor.patch version, parsed from text and ordered by major, then minor, then
 * patch. Equality, hash code and comparison all use the three numbers, and isNewerThan and
 * isOlderThan are strict checks built on compareTo.
 */
package com.lanmetia.main.preferences;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemVer implements Serializable, Comparable
{
    private final int major;
    private final int minor;
    private final int patch;

    public static final SemVer ZERO = parse( "0.0.0" );

    public SemVer( int major, int minor, int patch )
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @NonNull
    public static SemVer parse( String value )
    {
        // Each unescaped dot matches any single character, and find takes the first match anywhere
        // in the text: "fw 1.4.10 rc" yields 1, 4 and 10. A digit group too large for int makes
        // parseInt throw NumberFormatException.
        Pattern versionPattern = Pattern.compile( "(\\d+).(\\d+).(\\d+)" );
        Matcher semVerMatch = versionPattern.matcher( value );

        if( semVerMatch.find() ) {
            int major = Integer.parseInt( semVerMatch.group( 1 ) );
            int minor = Integer.parseInt( semVerMatch.group( 2 ) );
            int patch = Integer.parseInt( semVerMatch.group( 3 ) );

            return new SemVer( major, minor, patch );
        }
        else {
            throw new IllegalArgumentException( "Invalid SemVer string: " + value );
        }
    }


    @Override
    public String toString()
    {
        return major + "." + minor + "." + patch;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        SemVer semVer = (SemVer) o;

        return major == semVer.major && minor == semVer.minor && patch == semVer.patch;
    }

    @Override
    public int hashCode()
    {
        // Combines the parts with multiplier 31: 1.2.3 gives (1*31+2)*31+3 = 1026.
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

    public boolean isNewerThan( @NonNull SemVer semVer )
    {
        return compareTo( semVer ) > 0;
    }

    public boolean isOlderThan( @NonNull SemVer semVer )
    {
        return compareTo( semVer ) < 0;
    }

    @Override
    public int compareTo( @NonNull Object that )
    {
        int result;

        // Equal versions return 0 before the type check, so only unequal objects of another class
        // throw ClassCastException.
        if( this.equals( that ) ) {
            result = 0;
        }
        else {
            if( this.getClass() != that.getClass() ) {
                throw new ClassCastException();
            }

            SemVer thatSemVer = (SemVer) that;

            // Example: 1.2.3 against 1.3.0 has equal majors, then minor 2 is below 3, giving -1.
            if( this.major < thatSemVer.major ) {
                result = -1;
            }
            else if( this.major > thatSemVer.major ) {
                result = 1;
            }
            else if( this.minor < thatSemVer.minor ) {
                result = -1;
            }
            else if( this.minor > thatSemVer.minor ) {
                result = 1;
            }
            else if( this.patch < thatSemVer.patch ) {
                result = -1;
            }
            else {
                // Reaching here means major and minor match and patch is not lower; since equality
                // was already ruled out, patch is higher.
                result = 1;
            }
        }

        return result;
    }
}
