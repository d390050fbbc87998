import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas. Its thread runs the frame loop: one pending key a frame, the ambient track
 * when it is due, and a repaint. The sound setting is kept in a record store.
 */
public final class GameScreen extends CommandlessCanvas implements Runnable, PlayerListener
{
    // Soft key codes as MicroEmulator's default device sends them.
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int AMBIENT_TRACK = 0;

    public final DeadRising midlet;
    public int screenWidth;
    public int screenHeight;
    public int lineHeight;
    public final BitmapFont font;
    public final ClippedImage backdrop;

    public long frameDelta;
    public long currentTime;
    private int pendingKey;

    public MidiPlayer soundPlayer;
    public int ambientIndex = -1;
    public short ambientState;
    public boolean soundOn = true;
    public boolean musicPaused;
    public boolean exitDialog;
    public boolean paintDisabled;

    public GameScreen(DeadRising midlet)
    {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        lineHeight = BitmapFont.charHeight[0] + 1;
        font = new BitmapFont();
        backdrop = new ClippedImage(this, "/data/backdrop.png");
        try
        {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if(store.getNumRecords() > 0)
            {
                soundOn = store.getRecord(1)[0] != 0;
            }
            store.closeRecordStore();
        }
        catch(Exception _ex) { }
    }

    /**
     * Writes the settings. The flag is taken as the callers pass it; the sound setting is all
     * that is kept.
     */
    public void save(boolean flag)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            byte[] data = { (byte)(soundOn ? 1 : 0) };
            if(store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, 1);
            } else
            {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        }
        catch(Exception _ex) { }
    }

    public void startThread()
    {
        new Thread(this).start();
    }

    public void run()
    {
        while(!paintDisabled)
        {
            int key = pendingKey;
            pendingKey = 0;
            if(key != 0)
            {
                handleKey(key);
            }
            if(soundOn && ambientState == 0 && !musicPaused && ambientIndex == -1 && soundPlayer != null)
            {
                soundPlayer.play(AMBIENT_TRACK, 0, 100);
                ambientIndex = AMBIENT_TRACK;
            }
            repaint();
            currentTime += frameDelta;
            long wait = currentTime - System.currentTimeMillis();
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch(InterruptedException _ex) { }
        }
    }

    private void handleKey(int key)
    {
        musicPaused = false;
        if(exitDialog)
        {
            // Confirming lets exitGame destroy the app; any other key closes the dialog.
            if(key == LEFT_SOFT_KEY || getGameAction(key) == FIRE)
            {
                midlet.exitGame();
            } else
            {
                exitDialog = false;
                resetAmbient((short)0);
            }
        } else if(key == RIGHT_SOFT_KEY)
        {
            midlet.exitGame();
        } else if(key == KEY_POUND)
        {
            soundOn = !soundOn;
            resetAmbient((short)0);
        }
    }

    protected void keyPressed(int keyCode)
    {
        pendingKey = keyCode;
    }

    public void clearHeldKeys()
    {
        pendingKey = 0;
    }

    public void loadMusic()
    {
        resetAmbient((short)0);
        soundPlayer = new MidiPlayer(this, 1);
        soundPlayer.game = this;
        soundPlayer.addTrack("/data/ambient.mid");
    }

    public void resetAmbient(short state)
    {
        if(soundPlayer != null)
        {
            soundPlayer.stop();
        }
        ambientState = state;
        ambientIndex = -1;
    }

    /**
     * The track plays once. At its end it is stopped, so the loop plays it again from the start:
     * MicroEmulator closes a MIDI player at its end, and start() can't resume a closed one.
     */
    public void playerUpdate(Player player, String event, Object eventData)
    {
        if(END_OF_MEDIA.equals(event))
        {
            resetAmbient(ambientState);
        }
    }

    protected void paint(Graphics g)
    {
        if(paintDisabled)
        {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The text window that ClippedImage draws into: six lines across 128 pixels.
        int left = (screenWidth - 128) / 2;
        int top = (screenHeight - 6 * (lineHeight + 2)) / 2;
        backdrop.drawClipped(g, left, top, 128, 60, 0, 0);
        String text = exitDialog ? "EXIT GAME?" : (soundOn ? "SOUND ON" : "SOUND OFF");
        font.drawString(g, text, screenWidth / 2, top + 2 * (lineHeight + 2), 0, 0x24);
    }
}
