/*
 * Draws and measures text as filled rectangles, using a glyph table read once from the bundled
 * resource data/fontlib.bin into fontData. Each printable character (code 32 and up) is looked up
 * through a two-byte index entry that points at a glyph record. A record holds a rectangle count,
 * then a byte packing draw shift and advance width, then two bytes per rectangle. The measure
 * methods and drawChar walk the same lookup, so drawChars can right-align or centre text by
 * measuring it first. Only font id 0 has entries in the per-font tables.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    
	public byte[] fontData;
	
	/**
	 * Per-font tables indexed by fontId; each holds one entry, so 0 is the only id that indexes
	 * them. charHeight is the cell height used for vertical mirroring, and charSpacing is the
	 * fixed advance and the width of a space.
	 */
	public static final byte[] charHeight = {7};
	public static final byte[] charSpacing = {5};
	public static final short[] glyphOffsets;

	static {
	    // The single entry stays 0, so index entries and glyph records are addressed from the
	    // start of fontData.
	    glyphOffsets = new short[1];
	}	

	public BitmapFont()
	{ 
	    this.fontData = new byte[872];
	    try
	    {
	        InputStream resourceStream = this.getClass().getResourceAsStream("data/fontlib.bin");
	        DataInputStream dataStream = null;
	        try
	        {
	            dataStream = new DataInputStream(resourceStream);
	            int total = 0, count;
	            // Reads until 872 bytes are in or the stream ends, because one read may return
	            // fewer bytes. A short resource leaves the rest zero, which the lookup treats as
	            // missing glyphs. A missing resource gives a null stream, the read then throws,
	            // and the error is printed with the buffer left zeroed.
	            while(total < 872 && (count = dataStream.read(this.fontData, total, 872 - total)) > 0)
	            {
	                total += count;
	            }
	            dataStream.close();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
    
    /**
     * In proportional mode (flags bit 4) sums each glyph's advance plus one pixel. Control
     * characters and characters with no glyph add nothing, and a space uses charSpacing. Otherwise
     * every character counts charSpacing + 1, so three characters give 3 * 6 = 18.
     */
    private int measureChars(char[] text, int start, int length, int fontId, int flags) {
        int data = 0;
        int i;
        int totalWidth = 0;
        
        if ((flags & 4) != 0) {
            for (i = start; i < start + length; i++) {
            	char character;
                if ((character = text[i]) < 32) {
                    continue;
                }
                data = character - 32;
                int offset = glyphOffsets[fontId] + 2 * data;
                // A zero index entry above data 64 falls back 64 bytes, which is 32 characters
                // earlier: 'a' (data 65, entry at 130) uses the entry at 66, which belongs to 'A'
                // (data 33).
                if (this.fontData[offset] == 0 && data > 64) {
                    offset -= 64;
                }
                if (this.fontData[offset] == 0) {
                    continue;
                }
                    // The index entry's two bytes give the record position base + high * 128 +
                    // low; the record's second byte holds the advance in its low four bits.
                    offset = (glyphOffsets[fontId] + this.fontData[offset] * 128 + this.fontData[offset + 1]);
                    totalWidth = totalWidth + ((data != 0) ? (this.fontData[offset + 1] & 15) : charSpacing[fontId]) + 1;
                
            }
            data = totalWidth;
        } else {
            data = length * (charSpacing[fontId] + 1);
        }
        return data;
    }

    private int measureCharsAt(char[] text, int fontId, int flags) {
        return measureChars(text, 0, text.length, fontId, flags);    
    }
    
    public final int measureString(String text, int fontId, int flags) {
        return measureCharsAt(text.toCharArray(), fontId, flags);
    }
    
    /**
     * Returns the advance to add before the one-pixel gap, or 0 for control characters and missing
     * glyphs. Bit 4 selects the glyph's own shift (high nibble) and advance (low nibble); without
     * it there is no shift and the fixed width is used.
     */
    private int drawChar(Graphics g, char character, int x, int y, int fontId, int flags) {
        int offset = 0; // glyph data position
        int rect = 0;
        int shift = 0;
        int spacing = 0;
        if (character < 32) {
            return 0;
        }
        int data = character - 32;
        offset = glyphOffsets[fontId] + 2 * data;
        if (this.fontData[offset] == 0 && data > 64) {
            offset -= 64;
        }
        if (this.fontData[offset] == 0) {
            return 0;
        }
        offset = glyphOffsets[fontId] + this.fontData[offset] * 128 + fontData[offset + 1];
        if ((flags & 4) != 0) {
            shift = fontData[offset + 1] >> 4 & 15;
            spacing = fontData[offset + 1] & 15;
        } else {
            shift = 0;
            spacing = charSpacing[fontId];
        }
        // The rectangle count is read once, before the loop; each rectangle takes two bytes.
        int count = this.fontData[offset];
        // Each rectangle is two bytes: x and width in the first, y and height in the second, as
        // high and low nibble.
        for (offset += 2, rect = 0; rect < count; rect++, offset += 2) {
            int w = fontData[offset] & 15;
            int h = fontData[offset + 1] & 15;
            int offsetX, offsetY;
            if ((flags & 1) != 0) { // mirrored horizontally
                // Mirroring reflects the rectangle inside the cell: with cell width 5, x 1 and w
                // 2, the rectangle lands at 5 - 1 - 2 = 2.
                offsetX = charSpacing[fontId] - (fontData[offset] >> 4 & 15) - w;
            }
            else {
                offsetX = fontData[offset] >> 4 & 15;
            }
                
            if ((flags & 2) != 0) { // mirrored vertically
                offsetY = charHeight[fontId] - (fontData[offset + 1] >> 4 & 15) - h;
            } else {
                offsetY = fontData[offset + 1] >> 4 & 15;
            }
            	g.fillRect(x - shift + offsetX, y + offsetY, w, h);
        }
        // A space has no advance of its own, so it takes the fixed width.
        if (data == 0) {
        	spacing = charSpacing[fontId];
        }
        return spacing;
    }

    /**
     * Returns the pen position after the last character. Only bit 4 of flags reaches drawChar. Bit
     * 0x20 centres on x and bit 0x40 right-aligns at x, measuring with the full flags first. Each
     * character advances by its width plus one, so a character drawChar skips still moves the pen
     * one pixel.
     */
    public final int drawChars(Graphics g, char[] text, int x, int y, int fontId, int flags) {
        int advance = 0;
        int i = 0;
        int f = 0;
        int length = text.length;

        if ((flags & 0x4) != 0) {
                f |= 4;
        }

        if ((flags & 0x20) != 0) {
                x -= this.measureCharsAt(text, fontId, flags) / 2;
        }

        if ((flags & 0x40) != 0) {
                x -= this.measureCharsAt(text, fontId, flags);
        }

        while (i < length) {
                advance = this.drawChar(g, text[i], x, y, fontId, f);
                i++;
                x += advance + 1;
        }

        return x;
    }

	public final int drawString(Graphics g, String text, int x, int y, int fontId, int flags) 
	{
		return this.drawChars(g, text.toCharArray(), x, y, fontId, flags);
	}

	/**
	 * Same measurement as measureChars, over length bytes from start, each byte taken as a
	 * character code.
	 */
	public final int measureBytes(byte[] text, int start, int length, int fontId, int flags) {
		int data = 0;
		int i;
		int totalWidth = 0;

		if ((flags & 4) != 0) {
		    for (i = start; i < start + length; i++) {
		        char character;
		        if ((character = (char)text[i]) < 32) {
		            continue;
		        }
		        data = character - 32;
		        int offset = glyphOffsets[fontId] + 2 * data;
		        if (this.fontData[offset] == 0 && data > 64) {
		            offset -= 64;
		        }
		        if (this.fontData[offset] == 0) {
		            continue;
		        }
		            offset = (glyphOffsets[fontId] + this.fontData[offset] * 128 + this.fontData[offset + 1]);
		            totalWidth = totalWidth + ((data != 0) ? (this.fontData[offset + 1] & 15) : charSpacing[fontId]) + 1;
		        
		    }
		    data = totalWidth;
		} else {
		    data = length * (charSpacing[fontId] + 1);
		}
		return data;
	}
    
	/**
	 * Draws length bytes from start like drawChars, but with no alignment, and returns the pen
	 * position after the last one.
	 */
	public final int drawBytes(Graphics g, byte[] text, int start, int length, int x, int y, int fontId, int flags) 
	{	
        int advance = 0;
        int i = 0;
        int f = 0;
      
        if ((flags & 0x4) != 0) {
            f |= 4;
        }

        for (i = start; i < start + length; i++) {
            advance = this.drawChar(g, (char)text[i], x, y, fontId, f);
            x += advance + 1;
        }
        return x;
    }
}
