/*
 * Tests RoundingUtils.roundTo on doubles and floats, including its guard against negative decimal
 * places. Also tests CountryDetector, which prefers a freshly cached country and otherwise falls
 * back to the device locale.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void roundsHalfUpToDecimalPlaces() {
        // 3.14159 rounds to 3.14 at two places, and 2.45f rounds half up to 2.5 at one place. A
        // negative place count throws.
        assertEquals(3.14, RoundingUtils.roundTo(3.14159, 2), 0);
        assertEquals(2.5f, RoundingUtils.roundTo(2.45f, 1), 0);
        assertThrows(IllegalArgumentException.class, () -> RoundingUtils.roundTo(1.0, -1));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryComesFromAFreshCacheElseTheLocale() {
        Context context = RuntimeEnvironment.getApplication();
        // The fr-rFR qualifier sets the locale, and with no cached value the country comes from
        // it.
        assertEquals("FR", new CountryDetector(context).getCountry());

        // A cached "DE" stamped with the current time counts as fresh and overrides the locale.
        context.getSharedPreferences("country_prefs", Context.MODE_PRIVATE).edit()
                .putString("cached_user_country", "DE")
                .putLong("country_cache_timestamp", System.currentTimeMillis()).commit();
        assertEquals("DE", new CountryDetector(context).getCountry());
    }
}
