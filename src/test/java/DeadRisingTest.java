/*
 * Runs the MIDlet inside MicroEmulator's headless emulator and checks its start, pause, resume,
 * exit and saving through a shared GameScreen. start() calls startApp_123456 directly, so every
 * test but the first skips the purchase check. Each test then drives the game through keyPressed
 * or the MIDlet's calls, sleeps so the frame loop can act, and reads the public fields. stop()
 * ends each test's loop thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet's jobs in the headless emulator. Each game starts behind the purchase check, as a
 * bought copy would be started.
 */
public class DeadRisingTest
{
    /**
     * Static, so the emulator starts once per JVM even when PartsTest calls emulator() as well.
     */
    private static boolean emulatorStarted;
    private DeadRising midlet;
    private GameScreen game;

    @BeforeClass
    public static void emulator()
    {
        if(!emulatorStarted)
        {
            emulatorStarted = true;
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "DeadRising"});
        }
    }

    private GameScreen start() throws InterruptedException
    {
        midlet = new DeadRising();
        // The first sleep lets the thread show the canvas. Setting soundOn true and saving keeps a
        // setting left off by an earlier test in the shared store from carrying over. The second
        // sleep lets a frame play the ambient track.
        midlet.startApp_123456();
        Thread.sleep(200);
        game = (GameScreen)Display.getDisplay(midlet).getCurrent();
        game.soundOn = true;
        game.save(false);
        Thread.sleep(200);
        return game;
    }

    // The next frame comes a second after the current one, so what a test does now is not
    // raced by the loop.
    private void slowFrames() throws InterruptedException
    {
        game.frameDelta = 1000;
        Thread.sleep(50);
    }

    @After
    public void stop()
    {
        if(game != null)
        {
            // Ends run()'s loop and makes paint return at once, so no loop thread outlives its
            // test.
            game.paintDisabled = true;
        }
    }

    @Test
    public void unboughtCopyStartsNoGame()
    {
        midlet = new DeadRising();
        // startApp is not the start the other tests use, and no GameScreen comes up.
        midlet.startApp();
        assertFalse(midlet.started);
        assertFalse(Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
    }

    @Test
    public void startRunsTheLoopShowsTheCanvasAndPlaysTheAmbientTrack() throws Exception
    {
        start();
        assertTrue(midlet.started);
        assertEquals(0, game.ambientIndex);
        assertEquals(0, game.soundPlayer.trackIndex);
        assertTrue(game.soundPlayer.playing);

        Image shot = Image.createImage(game.screenWidth, game.screenHeight);
        game.paint(shot.getGraphics());
        // A point near the top is black from the fill; the window's top-left corner holds backdrop
        // pixels.
        assertTrue(PartsTest.black(shot, game.screenWidth / 2, 20));
        assertFalse(PartsTest.black(shot, (game.screenWidth - 128) / 2, (game.screenHeight - 60) / 2));
    }

    @Test
    public void resumeDropsThePendingKeyAndReloadsTheMusic() throws Exception
    {
        start();
        slowFrames();
        MidiPlayer before = game.soundPlayer;
        game.keyPressed(Canvas.KEY_POUND);
        // Resuming stops the old player (its trackIndex -1) and drops the pound key before the
        // slowed loop reads it. So a second later soundOn is unchanged and the new player plays
        // track 0.
        midlet.startApp_123456();
        assertEquals(-1, game.ambientIndex);
        assertNotSame(before, game.soundPlayer);
        assertEquals(-1, before.trackIndex);
        Thread.sleep(1100);
        assertTrue(game.soundOn);
        assertEquals(0, game.soundPlayer.trackIndex);
    }

    @Test
    public void pauseHoldsTheAmbientTrack() throws Exception
    {
        start();
        midlet.pauseApp();
        // Pausing sets the hold state 1, and the loop only starts the track in state 0.
        assertEquals(1, game.ambientState);
        assertFalse(game.musicPaused);
        Thread.sleep(200);
        assertEquals(-1, game.ambientIndex);
        assertFalse(game.soundPlayer.playing);

        midlet.startApp_123456();
        Thread.sleep(200);
        assertEquals(0, game.ambientState);
        assertEquals(0, game.soundPlayer.trackIndex);
    }

    @Test
    public void theAmbientTrackPlaysAgainAtItsEnd() throws Exception
    {
        start();
        slowFrames();
        // STOPPED is ignored. END_OF_MEDIA stops the track, and the next frame plays it again.
        game.playerUpdate(null, PlayerListener.STOPPED, null);
        assertEquals(0, game.soundPlayer.trackIndex);
        game.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
        assertEquals(-1, game.soundPlayer.trackIndex);
        Thread.sleep(1100);
        assertEquals(0, game.soundPlayer.trackIndex);
    }

    @Test
    public void poundSwitchesTheSound() throws Exception
    {
        start();
        game.keyPressed(Canvas.KEY_POUND);
        Thread.sleep(200);
        assertFalse(game.soundOn);
        // With sound off, the loop does not start the track again.
        assertEquals(-1, game.soundPlayer.trackIndex);
    }

    @Test
    public void firstExitRaisesTheDialogAndAConfirmDestroysTheApp() throws Exception
    {
        start();
        game.soundOn = false;
        game.keyPressed(-7);
        Thread.sleep(200);
        assertTrue(game.exitDialog);
        assertFalse(game.paintDisabled);
        assertEquals(1, game.ambientState);
        // A fresh GameScreen reads the saved setting, so the exit request has already written
        // soundOn false.
        assertFalse(new GameScreen(midlet).soundOn);

        game.keyPressed(-6);
        Thread.sleep(200);
        assertTrue(game.paintDisabled);
    }

    @Test
    public void anotherKeyClosesTheExitDialogAndTheMusicPlaysAgain() throws Exception
    {
        start();
        midlet.exitGame();
        // Any key but the left soft key or FIRE closes the dialog and resets to state 0, so the
        // track plays again.
        game.keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(200);
        assertFalse(game.exitDialog);
        assertEquals(0, game.soundPlayer.trackIndex);
    }

    @Test
    public void destroySavesTheSetting() throws Exception
    {
        start();
        game.soundOn = false;
        midlet.destroyApp(true);
        assertFalse(new GameScreen(midlet).soundOn);
    }
}
