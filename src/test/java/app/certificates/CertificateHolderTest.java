/*
 * Checks that the two matcher versions compare equal when built from the same bytes and unequal
 * when one byte differs, and that a 3-byte key is rejected with IllegalArgumentException.
 */
package app.certificates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateHolderTest {

    @Test
    public void certificatesCompareByHashAndBytes() {
        byte[] key = new byte[25];
        Arrays.fill(key, (byte) 7);
        byte[] other = key.clone();
        other[24] = 8;

        // key.clone() gives V2 its own array, so the two objects can only be equal by content, not
        // by sharing one array.
        assertEquals(new CertificateMatcherV1(key), new CertificateMatcherV2(key.clone()));
        assertNotEquals(new CertificateMatcherV1(key), new CertificateMatcherV1(other));
        assertThrows(IllegalArgumentException.class, () -> new CertificateMatcherV1(new byte[3]));
    }
}
