/*
 * Dims everything around a fixed crop window over the camera preview by painting four
 * half-transparent black rectangles. The window spans x from 200 to width-200 and y from height/2
 * to height/2+100, in raw pixels that are not scaled to the screen.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class OcrReaderOverlay extends View {
    private int width;
    private int height;

    public OcrReaderOverlay(Context context, int width, int height) {
        super(context);
        context.getResources();

        // The sizes come from the activity's display metrics, not from the view's measured size.
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);

        // クロップ領域外を描画
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        Rect rect3 = new Rect();
        Rect rect4 = new Rect();

        // The left and right strips cover the full height, and the top and bottom pieces fill only
        // the middle column, so no area is painted twice. On a 1080x1920 screen the clear window
        // is x 200 to 880, y 960 to 1060.
        rect.set(0, 0, 200, height);
        canvas.drawRect(rect, paint);

        rect2.set(200, 0, width - 200, height / 2);
        canvas.drawRect(rect2, paint);

        rect3.set(200, height / 2 + 100, width - 200, height);
        canvas.drawRect(rect3, paint);

        rect4.set(width - 200, 0, width, height);
        canvas.drawRect(rect4, paint);
    }
}
