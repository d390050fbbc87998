/*
 * Checks the parts of the game screen one at a time: bitmap text measuring and drawing,
 * window-clipped images, the MIDI player and the canvas's refusal of commands. One GameScreen is
 * built for all the tests and its thread is never started, so nothing races the checks. Drawing
 * goes into fresh mutable images, which start white, so the count of pure black pixels is the
 * count drawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts the game screen is made of: text, images, music and the canvas's command rule.
 */
public class PartsTest
{
    private static GameScreen game;

    @BeforeClass
    public static void screen()
    {
        DeadRisingTest.emulator();
        // The emulator must be running before a canvas can be built; emulator() starts it at most
        // once.
        game = new GameScreen(new DeadRising());
    }

    private static int blackPixels(Image image)
    {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for(int i = 0; i < pixels.length; i++)
        {
            // The mask drops alpha, so only the RGB value counts as black.
            if((pixels[i] & 0xffffff) == 0)
            {
                count++;
            }
        }
        return count;
    }

    static boolean black(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xffffff) == 0;
    }

    @Test
    public void fontMeasuresFixedAndProportionalWidths()
    {
        BitmapFont font = game.font;
        // With the last argument 0 every character is 6 wide, so "ABC" gives 3 × 6 = 18.
        assertEquals(18, font.measureString("ABC", 0, 0));
        // A and space take 5 + 1, I takes 3 + 1; lowercase falls back to the uppercase glyphs.
        assertEquals(16, font.measureString("A I", 0, 4));
        assertEquals(16, font.measureString("a i", 0, 4));
        assertEquals(16, font.measureBytes("a i".getBytes(), 0, 3, 0, 4));
    }

    @Test
    public void fontDrawsEachRectangleOfAGlyphAndReturnsThePen()
    {
        // L is a 1 by 6 stem and a 5 by 1 foot: two rectangles, eleven pixels.
        Image image = Image.createImage(40, 10);
        Graphics g = image.getGraphics();
        g.setColor(0);
        // The pen starts at 4 and moves 6 per L, so it returns 16. The second L starts at 10, and
        // the two glyphs make 2 × 11 = 22 pixels.
        assertEquals(16, game.font.drawString(g, "LL", 4, 1, 0, 4));
        assertEquals(22, blackPixels(image));
        assertTrue(black(image, 8, 7));
        assertTrue(black(image, 10, 1));
        // Drawing the same bytes at the same place adds no black pixels.
        assertEquals(16, game.font.drawBytes(g, "LL".getBytes(), 0, 2, 4, 1, 0, 4));
        assertEquals(22, blackPixels(image));
    }

    @Test
    public void fontCentresAndRightAligns()
    {
        Image image = Image.createImage(40, 10);
        Graphics g = image.getGraphics();
        g.setColor(0);
        game.font.drawString(g, "L", 20, 0, 0, 0x24);
        // With 0x24 the glyph is centred: its 6-pixel advance halves to 3, so it starts at 20 − 3
        // = 17.
        assertTrue(black(image, 17, 0));
        assertFalse(black(image, 16, 0));
        game.font.drawString(g, "L", 10, 0, 0, 0x44);
        // With 0x44 it is right-aligned: it starts at 10 − 6 = 4.
        assertTrue(black(image, 4, 0));
        assertFalse(black(image, 3, 0));
    }

    @Test
    public void imageDrawsOnlyInsideItsWindow()
    {
        ClippedImage source = new ClippedImage(game, game.screenWidth, game.screenHeight);
        Graphics sourceGraphics = source.getGraphics();
        sourceGraphics.setColor(0);
        sourceGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        Image screen = Image.createImage(game.screenWidth, game.screenHeight);

        // Only the centred 128 by 60 window is drawn. A 10 by 10 area at the corner lies outside
        // it and gets nothing, and a full-screen area gets exactly 128 × 60 pixels.
        source.drawClipped(screen.getGraphics(), 0, 0, 10, 10, 0, 0);
        assertEquals(0, blackPixels(screen));
        source.drawClipped(screen.getGraphics(), 0, 0, game.screenWidth, game.screenHeight, 0, 0);
        assertEquals(128 * 60, blackPixels(screen));
        int left = (game.screenWidth - 128) / 2;
        int top = (game.screenHeight - 60) / 2;
        assertTrue(black(screen, left, top));
        assertFalse(black(screen, left - 1, top));
        assertFalse(black(screen, left + 128, top + 59));
    }

    @Test
    public void imageLoadsFromAResourceWithoutAGraphics()
    {
        ClippedImage loaded = game.backdrop;
        assertEquals(128, loaded.image.getWidth());
        // An image loaded from a resource gives no Graphics. A missing resource leaves image null
        // rather than throwing.
        assertNull(loaded.getGraphics());
        assertNull(new ClippedImage(game, "/data/none.png").image);
    }

    @Test
    public void musicPlaysKeepsAndStopsATrack()
    {
        MidiPlayer music = new MidiPlayer(game, 2);
        music.game = game;
        assertTrue(music.addTrack("/data/ambient.mid"));
        // A missing file still takes one of the two slots, so a third add fails.
        assertTrue(music.addTrack("/data/none.mid"));
        assertFalse(music.addTrack("/data/ambient.mid"));

        game.soundOn = false;
        // With sound off, play answers true but starts nothing.
        assertTrue(music.play(0, 0, 0));
        assertEquals(-1, music.trackIndex);

        game.soundOn = true;
        assertTrue(music.play(0, 0, 0));
        assertEquals(0, music.trackIndex);
        assertTrue(music.playing);
        // Playing the track that is already playing answers false and leaves it.
        assertFalse(music.play(0, 0, 0));
        assertEquals(0, music.trackIndex);

        game.soundOn = false;
        // Turning sound off and playing again stops the current track.
        assertTrue(music.play(0, 0, 0));
        assertEquals(-1, music.trackIndex);
        assertFalse(music.playing);

        game.soundOn = true;
        // The slot holding the missing file cannot play.
        assertFalse(music.play(1, 0, 0));
        assertEquals(-1, music.trackIndex);
    }

    @Test
    public void canvasRefusesCommands()
    {
        try
        {
            // CommandlessCanvas throws IllegalStateException both for adding a command and for
            // setting a listener.
            game.addCommand(new Command("Back", Command.BACK, 1));
            fail();
        }
        catch(IllegalStateException expected) { }
        try
        {
            game.setCommandListener(null);
            fail();
        }
        catch(IllegalStateException expected) { }
    }
}
