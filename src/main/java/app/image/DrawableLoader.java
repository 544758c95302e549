/*
 * Holds shared Universal Image Loader display options and sets drawables on an ImageView by
 * resource name. Both option sets are built from one static builder: defaultOptions is built first
 * with the fade-in displayer, then roundedOptions swaps in a rounded displayer on the same
 * builder. The two sets share sampling, placeholders, caching and bitmap config. setDrawableByName
 * looks up the drawable id through Resources.getIdentifier in the app's package.
 */
package app.image;

import com.obremex.mathstricks.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class DrawableLoader {

        /**
         * FadeInBitmapDisplayer arguments: 300 ms, fade images loaded from the network, but not
         * those from disk or memory. One placeholder drawable covers loading, empty URIs and
         * failed loads.
         */
        private static final DisplayImageOptions.Builder optionsBuilder =
                new DisplayImageOptions.Builder()

                        // Reduce bitmap size during decode (power-of-2 sampling)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)

                        .displayer(new FadeInBitmapDisplayer(
                                300,
                                true,
                                false,
                                false
                        ))

                        .showImageOnLoading(R.drawable.default_img_active)
                        .showImageForEmptyUri(R.drawable.default_img_active)
                        .showImageOnFail(R.drawable.default_img_active)

                        .cacheOnDisk(true)

                        .cacheInMemory(true)

                        // ARGB_8888 = best quality (2x memory usage vs RGB_565)
                        .bitmapConfig(Bitmap.Config.ARGB_8888);

    /**
     * Static fields initialize in textual order, so this is built before roundedOptions calls
     * displayer(...) on the same builder.
     */
    private static final DisplayImageOptions defaultOptions =
            optionsBuilder.build();

    // Reuses the shared builder, so it also carries the settings above
    private static final DisplayImageOptions roundedOptions =
            optionsBuilder
                    .displayer(new RoundedBitmapDisplayer(500))
                    .build();

    /**
     * getIdentifier returns 0 when no drawable has that name, so a URL or unknown name passes 0 to
     * setImageResource. Only OutOfMemoryError is caught; it is printed and then ignored.
     */
    public static void setDrawableByName(
            ImageView imageView,
            String nameOrUrl,
            Context context) {
        try{
            imageView.setImageResource(
                    context.getResources()
                            .getIdentifier(nameOrUrl,
                                    "drawable",
                                    context.getPackageName()));
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
    }

}
