/*
 * Checks the 140-character caption limit at its edge: exactly 140 passes, 141 is too long, and an
 * empty caption passes.
 */
package com.lanmetia.main.caption;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CaptionValidatorTest {
    @Test
    public void captionsOver140CharactersAreRefused() {
        CaptionValidator validator = new CaptionValidator();
        // Builds 140 'x' characters by replacing the NUL chars of a new array.
        String caption = new String(new char[140]).replace('\0', 'x');

        assertFalse(validator.setCaption(caption).isTooLong());
        assertTrue(validator.setCaption(caption + "y").isTooLong());
        assertFalse(validator.setCaption("").isTooLong());
    }
}
