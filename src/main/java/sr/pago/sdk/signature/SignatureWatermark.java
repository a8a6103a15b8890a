package sr.pago.sdk.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import sr.pago.sdk.utils.BitmapUtils;

/**
 * Draws a tiled watermark image in the background.
 */
final class SignatureWatermark extends View {
    private final Paint paint;
    private final int DFL_PX_DIMEN=256;
    private int xDistance;
    private int yDistance;
    private int xCount;
    private int yCount;
    private Bitmap watermark;

    /**
     * With a null watermark, every distance and count stays 0 and nothing is drawn.
     */
    public SignatureWatermark(@NonNull Activity context, @Nullable Bitmap watermark){
        super(context);
        if(watermark!=null){
            this.watermark= BitmapUtils.getScaledBitmap(watermark, DFL_PX_DIMEN,true);
            DisplayMetrics dimens=new  DisplayMetrics();

            //calculating the space between the watermarks images
            context.getWindowManager().getDefaultDisplay().getMetrics(dimens);
            // Leftover pixels after the whole tiles are shared out as one gap per tile. For example,
            // a 1080 px wide display and a 256 px tile give xCount 4 and xDistance 56 / 4 = 14.
            yDistance=dimens.heightPixels%this.watermark.getHeight();
            xDistance=dimens.widthPixels%this.watermark.getWidth();

            //calculating how many watermarks fits in x,y coordinate
            yCount=dimens.heightPixels/this.watermark.getHeight();
            xCount=dimens.widthPixels/this.watermark.getWidth();
            yDistance/=Math.max(yCount,1);
            xDistance/=Math.max(xCount,1);
        }
        // Alpha 10 on a 0 to 255 scale draws the tiles at about 4% opacity.
        paint=new Paint();
        //ligthening the watermark image
        paint.setAlpha(10);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any params passed in are overwritten to fill the parent, and this changes the caller's
        // object too.
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params.height=ViewGroup.LayoutParams.MATCH_PARENT;
        super.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(watermark!=null) {
            int x;
            int y;
            // The first row is unshifted, and the flag flips after each row.
            boolean shiftRow = false;
            // With the example numbers, unshifted rows draw at x 7, 277, 547 and 817. Shifted
            // rows start at -128 and draw five tiles.
            y = yDistance / 2;
            for (int i = 0; i < yCount; i++) {
                int j;
                //every other row is shifted left by half an image and gets one extra image
                if (shiftRow) {
                    j = -1;
                    x = -(watermark.getWidth() / 2);
                    shiftRow = false;
                } else {
                    j = 0;
                    x = xDistance / 2;
                    shiftRow = true;
                }

                for (; j < xCount; j++) {
                    canvas.drawBitmap(this.watermark, x, y, paint);
                    x += watermark.getWidth();
                    x += xDistance;
                }
                y += watermark.getHeight();
                y += yDistance;
            }
        }

    }
}
