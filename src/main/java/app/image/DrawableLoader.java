package app.image;

import com.obremex.mathstricks.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds two shared image option sets and a helper that looks up a drawable by name.
 */
public abstract class DrawableLoader {

        private static final z4.b_2.b_3 optionsBuilder =
                new z4.b_2.b_3()

                        // Reduce bitmap size during decode (power-of-2 sampling)
                        .y(A4.a_2.IN_SAMPLE_POWER_OF_2)

                        .x(new B4.b_2(
                                300,
                                true,
                                false,
                                false
                        ))

                        .z(R.drawable.default_img_active)
                        .B(R.drawable.default_img_active)
                        .A(R.drawable.default_img_active)

                        .w(true)

                        .v(true)

                        // ARGB_8888 = best quality (2x memory usage vs RGB_565)
                        .t(Bitmap.Config.ARGB_8888);

    /**
     * Static fields initialize in textual order, so this is built before roundedOptions calls
     * x(...) on the same builder.
     */
    private static final z4.b_2 defaultOptions =
            optionsBuilder.u();

    // Reuses the shared builder, so it also carries the settings above
    private static final z4.b_2 roundedOptions =
            optionsBuilder
                    .x(new B4.c_2(500))
                    .u();

    /**
     * getIdentifier returns 0 when no drawable has that name in the app package. Only
     * OutOfMemoryError is caught.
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
