package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmerex.flocker.settings.widget.DiyMaskPictureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The DIY picture, mask, face and music screens (issue 14).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyScreensTest {

    /** The mask's red channel becomes the face's alpha; black mask pixels clear it. */
    @Test
    public void maskRedChannelBecomesAlpha() {
        final DiyMaskPictureView view = new DiyMaskPictureView(RuntimeEnvironment.getApplication());
        final Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                mask.setPixel(x, y, x < 10 ? Color.rgb(0x80, 0, 0) : Color.BLACK);
            }
        }
        view.setSources(mask, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 1f, "photo");
        final Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        view.setImageBitmap(photo);
        view.layout(0, 0, 100, 100);

        assertTrue(view.isMaskWithinBounds());
        final Bitmap face = view.composeBitmap();
        assertEquals(20, face.getWidth());
        assertEquals(0x800000FF, face.getPixel(5, 10));
        assertEquals(0, face.getPixel(15, 10));
    }
}
