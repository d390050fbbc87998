/*
 * Connects the MIDlet lifecycle to a single GameScreen created in constructor_123456. Starting
 * makes the screen current and reloads music. Pausing stops sound and drops held keys. Exiting
 * saves, then either raises an exit dialog or destroys the MIDlet.
 */
import com.movaya.M123456;

import javax.microedition.lcdui.Display;

public class DeadRising extends M123456
{
    private GameScreen game;
    public boolean started;

    /**
     * The first call seeds the frame timing and starts the game thread; later calls only clear
     * held keys.
     */
    public void startApp_123456()
    {
        if(!started)
        {
            started = true;
            game.frameDelta = 10;
            game.currentTime = System.currentTimeMillis();
            game.startThread();
        } else
        {
            game.clearHeldKeys();
        }
        if( game != null ){
            Display.getDisplay(this).setCurrent(game);
            game.loadMusic();
            game.ambientIndex = -1;
        }
    }

    /**
     * Resets ambient state 0 to 1 before stopping the sound player, then clears held keys and
     * ambientIndex.
     */
    public void pauseApp()
    {
        if(game != null)
        {
            if(game.ambientState == 0)
            {
                game.resetAmbient((short)1);
            }
            game.clearHeldKeys();
            game.ambientIndex = -1;

            if(game.soundPlayer != null)
            {
                try
                {
                    game.soundPlayer.stop();
                    // When ambientState is 1, the player is stopped but musicPaused stays unset.
                    if(game.ambientState == 1)
                    {
                        return;
                    }
                    game.musicPaused = true;
                }
                catch(Exception _ex) { }
            }
        }
    }

    public void constructor_123456()
    {
        game = new GameScreen(this);
        started = false;
    }

    protected final void startApp()
    {
        super.tryNBuy_123456();
    }

    /**
     * The first call saves, pauses and raises the exit dialog, then returns. A call made while
     * exitDialog is set saves again, stops painting and ends the MIDlet.
     */
    public final void exitGame()
    {
        if( game != null )
        {
            try
            {
                game.save(false);
            }
            catch(Exception _ex) { }

            if(!game.exitDialog)
            {
                pauseApp();
                game.exitDialog = true;
                game.musicPaused = false;
                return;
            }
            game.paintDisabled = true;
        }

        try 
        {
            destroyApp(true);
        }
        catch(Exception _ex) { }

        notifyDestroyed();
    }

    /**
     * Save failures are swallowed so that shutdown continues.
     */
    public void destroyApp(boolean flag)
    {
        if(game != null)
        {
            try
            {
                game.paintDisabled = true;
                game.save(false);
            }
            catch(Exception _ex) { }
        }
    }

}
