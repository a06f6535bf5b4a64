import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI player.
 * Plays MIDI files with loop.
 */
public final class MidiPlayer implements Runnable {
    /*
     * Resource file name.
     */
    private String resourceName;

    /**
     * Player object.
     */
    public Player player = null;

    /**
     * Current volume level.
     */
    private int volume;

    /**
     * Current loop count.
     */
    private int loopCount;

    /**
     * Loop count saved for resuming the last title
     * with an empty resource name.
     */
    private int savedLoopCount;

    /**
     * Thread running this player.
     */
    public Thread thread = null;

    /**
     * Resource path to play MIDI file from.
     */
    public String resourcePath;

    /**
     * How many loops were requested?
     */
    public int requestedLoops;

    /**
     * Set when the thread has finished.
     */
     public boolean finished = false;

    /**
     * Default constructor.
     */
    public MidiPlayer() {
        super();

        /*
         * Default values.
         */
        this.resourceName = null;
        // Starting volume of 25 on the 0..100 scale used by setVolume.
        this.volume = 25;
        this.loopCount = 0;
        this.savedLoopCount = 0;
    }

    /**
     * Plays MIDI resource file from its full resource path.
     *
     * @param res Full resource name to access from the manager.
     * @param loopCount Loop count, -1 for endless.
     */
    private void play(String res, int loopCount) {
        /*
         * Already playing?
         */
        if (this.player != null) {
            /*
             * Yes, close it.
             */
            this.close();
        }

        /*
         * Just continue?
         */
        if (res == "") {
            /*
             * Just resume.
             */
            res = this.resourceName;
            // Passing "" (compared by reference, so only the literal or an interned equal string
            // matches) replays the last loaded resource with its saved loop count; before any
            // successful load the name is null and nothing plays.
            loopCount = this.savedLoopCount;
        }

        /*
         * Nothing to load?
         */
        if (res == null) {
            /*
             * Just exit, nothing to play.
             */
            return;
        }

        /*
         * Save this loop count value.
         */
        this.requestedLoops = loopCount;

        // On any failure the player may stay non-null but unrealized, and resourceName keeps the
        // previous title.
        try
        {
            /*
             * Create the player, and realize.
             */
            this.player
              = Manager.createPlayer(res.getClass().getResourceAsStream(res),
                "audio/midi");
            // A loop count of -1 plays endlessly; the count is set before realize, while the
            // player is still unrealized.
            this.player.setLoopCount(loopCount);
            this.player.realize();

            /*
             * We may now continue with this title using "" in play call.
             */
            this.resourceName = res;
            // Both counts are updated only after a successful realize, so a failed load leaves the
            // resume values untouched.
            this.savedLoopCount = this.loopCount = loopCount;

            /*
             * Set stored volume level.
             */
            this.setVolume(this.volume);
        }
        catch (Exception e)
        {
            /*
             * Ignore it.
             */
        }
    }

    /**
     * Sets the volume level.
     *
     * @param volume Volume level, must be between 0 and 100.
     */
    public final void setVolume(int volume) {
        // The level is stored even with no player, so the next play applies it; values are clamped
        // into 0..100, e.g. 130 becomes 100 and -5 becomes 0.
        VolumeControl vc = null;

        /*
         * Range check.
         */
        if (volume > 100) {
            volume = 100;
        }
        if (volume < 0) {
            volume = 0;
        }

        /*
         * Save this new value.
         */
        this.volume = volume;

        /*
         * Not playing?
         */
        if (this.player == null) {
            /*
             * Yes, nothing to set.
             */
            return;
        }

        /*
         * Get volume control interface.
         */
        vc = (VolumeControl)this.player
            .getControl("VolumeControl");
        // Some devices offer no volume control; the stored level is then kept but has no effect.
        if (vc != null) {
            /*
             * Set volume level.
             */
            vc.setLevel(this.volume);
        }
    }

    /**
     * Stops the player.
     */
    public final void stop() {
        /*
         * Not playing?
         */
        if (this.player == null) {
            /*
             * Yes, nothing to stop.
             */
            return;
        }
        /*
         * Playing?
         */
        if (this.player.getState() == Player.STARTED) {
        	// Stop failures are ignored so that the thread reference is still cleared below.
        	try {
                /*
                 * Stop playing.
                 */
                this.player.stop();
        	} catch (Exception ex) {
        	}
        }

        /*
         * Running?
         */
        if (this.thread != null) {
            // Clearing the thread ends the wait loop in run, which then sets finished.
            this.thread = null;
        }

    }

    /**
     * Closes the player and frees up resources.
     */
    public final void close() {
        /*
         * Not playing?
         */
        if (this.player == null) {
            /*
             * Yes, nothing to close.
             */
            return;
        }

        /*
         * Stop it.
         */
        this.stop();

        /*
         * Close it down.
         */
        try
        {
            /*
             * Destroy the player.
             */
            this.player.close();
        }
        catch (Exception e)
        {
            /*
             * Ignore it.
             */
        }

        /*
         * Done.
         */
        this.player = null;

        /*
         * Collect garbage.
         */
        System.gc();
    }

    /***************************************************************************
     ***************************************************************************
     * Runnable Interface Implementation
     **************************************************************************/
    /**
     * Thread code.
     * Loads player (MIDI file), and starts playing the file with defined loop
     * count. Then waits until the player is gone or the thread is stopped,
     * and marks itself as finished.
     */
    public final void run()
    {
        /*
         * Load the resource.
         */
        this.play(this.resourcePath, this.requestedLoops);

        /*
         * Do we have a player?
         */
        if (this.player != null) {
            /*
             * Yes, ensure we can start it.
             */
            try
            {
                /*
                 * Start it.
                 */
                this.player.start();
            }
            catch (Exception e)
            {
                /*
                 * Start failed, retry/restart.
                 */
                this.stop();
                // After the failed start the player is closed and loaded again but not started, so
                // this retry produces no sound unless started elsewhere; stop also clears thread,
                // so run falls through and finishes.
                this.close();
                this.play(this.resourceName, this.loopCount);
            }
        }

        /*
         * Wait while the player exists and the thread is not stopped.
         */
        try {
            // The loop polls every 100 ms and ends when close clears the player or stop clears the
            // thread.
            while ((this.player != null)
                  && (this.thread != null))
            {
                /*
                 * Wait for signal.
                 */
                Thread.sleep(100L);
            }
        } catch (Exception e) {
            // Only an interrupt of the sleep lands here; finished is still set afterwards.
            e.printStackTrace();
        }

        /*
         * We're done.
         */
        this.finished = true;
    }
}
