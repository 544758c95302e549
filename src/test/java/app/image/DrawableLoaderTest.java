/*
 * Checks that DrawableLoader.setDrawableByName looks up a drawable resource from its name string
 * and sets it on the ImageView. The Robolectric shadow reports which resource id the drawable was
 * created from, and that id must be R.drawable.default_img_active.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {

    @Test
    public void setsTheDrawableNamed() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView imageView = new ImageView(context);
        DrawableLoader.setDrawableByName(imageView, "default_img_active", context);
        assertEquals(R.drawable.default_img_active,
                shadowOf(imageView.getDrawable()).getCreatedFromResId());
    }
}
