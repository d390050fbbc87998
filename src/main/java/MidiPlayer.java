/*
 * Plays MIDI tracks from a fixed-capacity list of resource names, keeping at most one Player at a
 * time. Tracks are registered with addTrack and then chosen by index through play. play reuses a
 * running player for the same track; otherwise it releases the player and builds a new one that
 * plays once. stop and release tear the player down and reset trackIndex to -1 and playing to
 * false. When game is set and its sound is off, play only stops.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer 
{
	// music files
	private String[] trackNames;

    private PlayerListener listener;
    private int trackCapacity;

    public boolean playing = false;
    private int trackCount;
    /**
     * -1 when no track is loaded.
     */
    public int trackIndex;

    /**
     * Last level applied, or adopted from a running player.
     */
    public int volume;
    private Player player;
    
    public GameScreen game;
    
    public MidiPlayer(PlayerListener listener, int capacity) 
    {
        trackCapacity = capacity;
        trackNames = new String[trackCapacity];
        trackCount = 0;
        this.listener = listener;
        trackIndex = -1;
        playing = false;
    }

	/**
	 * Returns false and leaves the list unchanged once capacity is reached; otherwise the new name
	 * takes index trackCount.
	 */
	public final boolean addTrack(String text) 
	{
	    int count;
	    if ((count = trackCount) >= trackCapacity) {
			return false;
		}
		trackNames[count] = text;
	    trackCount++;
	    return true;
	}

    /**
     * Resumes the current player; returns false if that throws, including when there is no player.
     */
    public final boolean start() {
    	try{this.player.start();}catch(Exception e){return false;}
    	return true;
    }
    
	/**
	 * Returns false only when there is no player; if stopping throws, the player is still
	 * released.
	 */
	public final boolean stop() 
	{
	    try
	    {
			if (this.player == null) {
				return false;
			}
			this.player.stop();
			release();
			playing = false;
			trackIndex = -1;
	    }
	    catch(Exception e2)
	    {
    		release();
    		trackIndex = -1;
	    }
	    return true;
	}

	/**
	 * Notifies the listener of STOPPED before stopping, then deallocates and closes. Each step has
	 * its own try, so one failure does not skip the rest.
	 */
	public final boolean release()
	{
		if (player == null) {
			return false;
		}
		try{if(player!=null) { listener.playerUpdate(player, PlayerListener.STOPPED, null); player.stop(); }}catch (Exception e){}
        try{if(player!=null) { player.deallocate(); }}catch (Exception e){ }
        try{if(player!=null) { player.close(); }}catch (Exception e){ }
        player = null;
		trackIndex = -1;
		playing = false;
		return true;
	}

    public final boolean play(int trackNum, int option, int setVolume) 
    {
    	return playFrom(trackNum, option, setVolume, 0);
    }

    // option is accepted but not used
    private boolean playFrom(int trackNum, int option, int setVolume, long time) {
		// -1 stops the current music. Unless sound is off, the track lookup further down then
		// throws for -1 and the call returns false.
		if ((trackNum == -1) && (player != null)) {
			try { this.stop(); } catch (Exception ex) { }
		}
			if(this.game != null)
		  	{
		  		// With sound switched off, any player is stopped and the call reports success
		  		// without starting anything.
		  		if(!this.game.soundOn)
		  		{
		  			try
		  			{
		  				this.stop();
		  			} 
		  			catch (Exception ex) 
		  			{
		  			}
		  			return true;
		  		}
		  	}
		if (this.player != null) 
		{
		
		  	if (player.getState() == Player.STARTED) {
				
				VolumeControl volumeControl = null;
		        int getVolume;
		        
		        volumeControl = (VolumeControl)player.getControl("VolumeControl");
		        getVolume = volumeControl.getLevel();
		        
				// take over a level changed outside of this player
				if (getVolume != this.volume ) {
		            if (getVolume >= 0 && getVolume <= 100) {
		            	this.volume = getVolume;
		                }
				} else {
					this.volume = setVolume;
			        setVolume(this.volume);
				}
			}
		
			// Don't change the currently playing background music
		    // if it's identical
		  	if (this.playing && (trackNum == trackIndex) && (setVolume == this.volume)) {
				// Nothing was done, no music player was created
			    return false;
		   	}
		}

		if (this.player != null) {
			// The same track is still running, so only the volume is applied. If that throws while
			// a different level was asked for, the player is stopped.
			if ((this.player.getState() == Player.STARTED) && (trackNum == trackIndex)) {
				playing = true;
				      
				try {
					this.setVolume(setVolume);
				} catch (Exception ex) {
					if (setVolume != this.volume) {
						this.stop();
						this.trackIndex = -1;
					}
				}			      
				return true;
			} else if (this.player.getState() == Player.STARTED) {
				this.stop();
			    this.trackIndex = -1;
			}
		}

		try {
		  	this.release(); // only one song/player at hand at any given time
		
			// A track index outside the registered names, or a missing resource, throws here and
			// the call returns false.
			this.player = Manager.createPlayer(
			    	this.getClass().getResourceAsStream(trackNames[trackNum]),
			    	"audio/midi");
			this.player.realize();
		
			this.setVolume(setVolume);
			
			this.player.prefetch();
			
			this.setVolume(setVolume);
			
			if (time != 0) {
				this.player.setMediaTime(time);
			}
			
			this.player.addPlayerListener(this.listener);
			// A loop count of 1 plays the track once, then it stops.
			this.player.setLoopCount(1);
			this.player.start();
		
			this.playing = true;
			this.trackIndex = trackNum;
			this.volume = setVolume;
			return true;
		} catch (Exception e) {
			System.out.println("Exception generated" + e.getMessage());
			return false;
		}
	}
    
	/**
	 * Returns the level setLevel reports, which VolumeControl keeps within 0 to 100, while
	 * this.volume stores the requested value. Returns 0 when there is no player.
	 */
	private int setVolume(int setVolume) {
		if (this.player == null) {
			return 0;
		}
		// getControl throws in these two states.
		if ((this.player.getState() == Player.UNREALIZED) || (this.player.getState() == Player.CLOSED)) {
			return 0;
		}
		VolumeControl volumeControl = null;
		volumeControl = (VolumeControl)player.getControl("VolumeControl");
		this.volume = setVolume;
		return volumeControl.setLevel(setVolume);
	}
}
