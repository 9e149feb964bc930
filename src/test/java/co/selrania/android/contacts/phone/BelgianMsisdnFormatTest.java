/*
 * Checks that BelgianMsisdnFormat strips spaces, slashes and dots, turns a leading 0 or 0032 into
 * a bare 32 prefix, and prints numbers in the international and national display styles. The
 * format refuses null, a ten-digit number with another prefix, and a number one digit short.
 */
package co.selrania.android.contacts.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BelgianMsisdnFormatTest {
    private final BelgianMsisdnFormat format = new BelgianMsisdnFormat();

    @Test
    public void normalisesAndPrintsNumbers() {
        assertEquals("32470123456", format.toInternationalFormat("0470 12 34 56"));
        assertEquals("32470123456", format.toInternationalFormat("0032 470 12 34 56"));
        assertEquals("+32 (0)470 12 34 56", format.toPrettyInternationalFormat("0470123456"));
        assertEquals("0470/12 34 56", format.toPrettyNationalFormat("+32 470 12 34 56"));
    }

    @Test
    public void rejectsNumbersThatAreNotBelgianMobiles() {
        assertTrue(format.isValid("+32 470 12 34 56"));
        assertTrue(format.isValid("0470/12.34.56"));
        assertFalse(format.isValid(null));
        assertFalse(format.isValid("0212345678"));
        assertFalse(format.isValid("047012345"));
    }
}
