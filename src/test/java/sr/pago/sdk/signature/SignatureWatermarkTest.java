/*
 * Draws a SignatureWatermark onto a white 1080 x 1920 bitmap, the pixel size that the xxhdpi 360 x
 * 640 dp qualifiers give. It checks pixels for tile placement and faint tint, and that a null
 * watermark draws nothing. Native graphics mode makes the drawn pixels real.
 */
package sr.pago.sdk.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SignatureWatermarkTest {

    private static Bitmap draw(Bitmap watermark) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        // Calls onDraw directly on the canvas, with no layout pass; the activity only serves as
        // the view's context.
        new SignatureWatermark(activity, watermark).onDraw(canvas);
        return screen;
    }

    private static Bitmap drawBlackTile() {
        Bitmap tile = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.BLACK);
        return draw(tile);
    }

    @Test
    public void drawsShiftedTilesFaintly() {
        // 1080 x 1920 px: 4 x 7 tiles of 256 px, 14 px apart across and 18 px down, rows from y 9 and 283.
        Bitmap screen = drawBlackTile();

        assertEquals(Color.WHITE, screen.getPixel(5, 100));
        int tinted = screen.getPixel(10, 100);
        assertNotEquals(Color.WHITE, tinted);
        // A black tile over white reads about 245 red, so tiles are drawn at roughly 4% opacity.
        assertEquals(245, Color.red(tinted), 2);
        // The second row is shifted by about half of the 270 px step, so x 0 lies inside a tile
        // and x 135 falls in a gap.
        assertEquals(tinted, screen.getPixel(0, 300));
        assertEquals(Color.WHITE, screen.getPixel(135, 300));
    }

    @Test
    public void tilesFitTheScreen() {
        Bitmap screen = drawBlackTile();

        // The fourth tile of a row ends at x 1073 and the seventh row at y 1909.
        assertNotEquals(Color.WHITE, screen.getPixel(1070, 100));
        assertEquals(Color.WHITE, screen.getPixel(1076, 100));
        assertNotEquals(Color.WHITE, screen.getPixel(30, 1900));
    }

    @Test
    public void nullWatermarkDrawsNothing() {
        Bitmap screen = draw(null);

        // Both points fall inside tiles when a watermark is drawn.
        assertEquals(Color.WHITE, screen.getPixel(30, 100));
        assertEquals(Color.WHITE, screen.getPixel(0, 500));
    }
}
