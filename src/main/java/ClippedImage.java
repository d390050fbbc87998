/*
 * Wraps a MIDP Image tied to a GameScreen, whose screen size and line height set the drawing
 * window. An image is either created blank at a given size, which gives a drawable Graphics, or
 * loaded from a resource path. drawClipped copies part of the image into a rectangle trimmed to a
 * fixed central window, while drawUnclipped uses the rectangle as given. Both methods reset the
 * clip afterwards.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClippedImage {
    
    public Image image;
    public final GameScreen owner;

    public ClippedImage(GameScreen game, int w, int h)   
    {
        this.owner = game;
        this.image = Image.createImage(w,h);
    }
    
    public ClippedImage(GameScreen game, String path)
    {
        InputStream stream = null;
        this.owner = game;
        try
        {
            stream = this.getClass().getResourceAsStream(path);
            // Reads available() bytes in one read and decodes them. Any failure, including a
            // missing resource, falls back to loading by path, and image is null if that fails
            // too.
            byte[] chunk = new byte[stream.available()];

            stream.read(chunk, 0, chunk.length);
            this.image = Image.createImage(chunk, 0, chunk.length);
            stream.close();
        }
        catch ( Exception e ) {
        	this.image = null;
            try { if(stream != null) stream.close(); } catch ( Exception closing ) { }
            try {
            	this.image = Image.createImage(path);
            }
            catch ( Exception nested )
            {
            	this.image = null;
            }
        }
    }
    
    public final Graphics getGraphics()
    {
        // Images decoded from data are immutable and their getGraphics throws, so callers get null
        // both then and when loading failed.
        if(this.image == null)
        {
            return null;
        }
        try
        {
            return this.image.getGraphics();
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * The image is placed so that its pixel (posX, posY) falls on screen point (cutX, cutY), and
     * the cut rectangle is then trimmed to the window. Trimming moves cX and iX by the same
     * amount, so the image never shifts; only the clip shrinks. With left 24, cutX 10 and cutW 40,
     * the clip becomes x 24, width 26.
     */
    public final void drawClipped(Graphics g, int cutX, int cutY, int cutW, int cutH, int posX, int posY)
    {
        int iX = posX;
        int iY = posY;
        int cX = cutX;
        int cY = cutY;
        int cW = cutW;
        int cH = cutH;   
        // Drawing is confined to a 128-pixel-wide window centred across the screen and a 60-pixel
        // band. For example, width 176 gives left = 24, and height 208 with lineHeight 10 gives
        // top = 68.
        int left = (this.owner.screenWidth - 128 /*drawableWidth*/) / 2;
        int top = (this.owner.screenHeight - 6 * (this.owner.lineHeight + 2)) / 2;
        try
        {
            if(cutX < left)
            {
                cX += left - cutX;
                iX += left - cutX;
                cW -= left - cutX;
            }
            if(cutY < top)
            {
                cY += top - cutY;
                iY += top - cutY;
                cH -= top - cutY;
            }
            if(cX + cW > left + 128 /*drawableWidth*/)
            {
                cW -= cX + cW - (left + 128 /*drawableWidth*/);
            }
            if(cY + cH > top + 60)
            {
                cH -= cY + cH - (top + 60);
            }
            // No part of the rectangle lies inside the window.
            if(cW <= 0 || cH <= 0)
            {
                return;
            }
            g.setClip(cX, cY, cW, cH);
            g.drawImage(this.image, cX - iX, cY - iY, Graphics.TOP | Graphics.LEFT);
        }
        catch(Exception _ex) { }
        // Runs even after a failed draw, so later drawing is not left clipped.
        g.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
    }
    
    /**
     * Draws into the cut rectangle with no window trimming; the clip reset afterwards uses the
     * canvas width plus 48.
     */
    public final void drawUnclipped(Graphics g, int cutX, int cutY, int cutW, int cutH, int posX, int posY)
    {
    	try
        {
            g.setClip(cutX, cutY, cutW, cutH);
            g.drawImage(this.image, cutX - posX, cutY - posY, Graphics.TOP | Graphics.LEFT);
        }
        catch(Exception _ex) { }
        g.setClip(0, 0, this.owner.getWidth() + 48, this.owner.getHeight());
    }
}
