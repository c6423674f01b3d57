/*
 * Draws a two-layer sprite: a fixed bitmap with a second bitmap on top that swings back and forth,
 * plus a shadow drawn in a separate call. update advances a frame counter on a timer, and draw
 * turns that counter into a rotation angle, so init must run before either. The shadow bitmap is
 * static and shared by every instance, and each init call replaces it.
 */
package sk.dorvaro.plumber.helper.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import sk.dorvaro.plumber.MenuActivity;
import sk.dorvaro.plumber.R;
import sk.dorvaro.plumber.view.GameView;

public class AnimatedSprite {
    private int direction = 1;
    private Bitmap staticBitmap;
    private Bitmap rotatingBitmap;

    private int frameWidth; // pixel width of a single frame
    private int frameHeight; // pixel height of a single frame
    private int frameMax;
    private int frameIndex;
    private int frameDelay; // number of milliseconds to wait for this frame
    private Rect frameRect;

    public int positionX;
    public int positionY;

    private long lastFrameTime;

    public static Bitmap shadow;

    private Matrix matrix = new Matrix();
    
    public AnimatedSprite() {
        frameRect = new Rect(0, 0, 0, 0);
        lastFrameTime = 0;
        frameIndex = 0;
        positionX=80;
        positionY=200;
    }

    public final void init(Context context, Bitmap staticBitmap, int height, int width,
            Bitmap rotatingBitmap) {
        this.staticBitmap = staticBitmap;
        this.rotatingBitmap = rotatingBitmap;

        frameHeight = height;
        frameWidth = width;

        frameRect.top = 0;
        frameRect.bottom = frameHeight;
        frameRect.left = 0;

        frameRect.right = frameWidth;

        frameDelay = 125;

        frameMax = 8;

        shadow = GameView.loadScaledBitmap(context, R.drawable.shadow, width);

    }

    public final void update(long gameTime) {
        // Advances at most one frame per call, and only after more than 125 ms have passed since
        // the last step.
        if (gameTime > lastFrameTime + frameDelay) {
            lastFrameTime = gameTime;
            frameIndex += direction;
            // frameIndex swings between -8 and 8: it climbs from 0 to 8, reverses, falls to -8,
            // then reverses again.
            if (frameIndex >= frameMax || frameIndex <= -frameMax) {
                direction *= -1;
            }
            
            // hold the middle frame while the flag is set
            if(MenuActivity.gameFlickering)
            {
            	// Resets the frame to 4 (a rotation of 0°) on each step; the flag is only checked
            	// when a step is due.
            	frameIndex = 4;
            }
        }

        frameRect.left = frameIndex * frameWidth;
        frameRect.right = frameRect.left + frameWidth;

    }

    public final void draw(Canvas canvas, boolean shadow) {
        if(shadow){
        	matrix.reset();
        	// The shadow is offset by one fifteenth of the rotating bitmap's width on both axes,
        	// so a bitmap 150 px wide gives 10 px.
        	matrix.postTranslate(positionX + rotatingBitmap.getWidth()/15 , positionY + rotatingBitmap.getWidth()/15);
            canvas.drawBitmap(AnimatedSprite.shadow, matrix, null);
        }
        else{
        	canvas.drawBitmap(staticBitmap, positionX, positionY, null);
	        
	        // Five degrees per step away from frame 4: frame 8 gives 20°, frame 4 gives 0°, and
	        // frame -8 gives -60°.
	        float rotation = (float) ((frameIndex-4) * 5.0f);	
	        matrix.reset();
	        matrix.setRotate(rotation, rotatingBitmap.getWidth() / 2, rotatingBitmap.getHeight() / 2);
	        matrix.postTranslate(positionX, positionY);
	        canvas.drawBitmap(rotatingBitmap, matrix, null);
        }
        
    }
}
