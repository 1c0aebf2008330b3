/*
 * Stand-in for the Nokia UI API's Sound, which a Nokia device supplies and
 * no registry serves: it has no speaker, so it prints what the device would
 * do on standard output. A tone plays until it is stopped.
 */
package com.nokia.mid.sound;

public class Sound
{
    /** Format of a tone sequence. */
    public static final int FORMAT_TONE = 1;

    /** State while a sound plays. */
    public static final int SOUND_PLAYING = 0;

    /** State of a sound that is not playing. */
    private static final int SOUND_STOPPED = 1;

    /**
     * Constructor
     */
    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    /**
     * Sets the tone to play.
     */
    public void init(byte[] data, int type)
    {
        // The type is ignored and the data is not checked, unlike Nokia's Sound, which rejects
        // unsupported formats.
        data_ = data;
        state_ = SOUND_STOPPED;
    }

    /**
     * Sets the volume, 0 - 255.
     */
    public void setGain(int gain)
    {
        gain_ = gain;
    }

    /**
     * Plays the tone a number of times.
     */
    public void play(int loop)
    {
        state_ = SOUND_PLAYING;
        System.out.println("Sound: tone of " + data_.length
            + " bytes played " + loop + " time(s) at gain " + gain_);
    }

    /**
     * Stops the tone if it plays.
     */
    public void stop()
    {
        if (SOUND_PLAYING == state_)
        {
            state_ = SOUND_STOPPED;
            System.out.println("Sound: tone of " + data_.length
                + " bytes stopped");
        }
    }

    /**
     * @return 0 while the tone plays.
     */
    public int getState()
    {
        return state_;
    }

    /** The tone sequence. */
    private byte[] data_;

    /** The volume. */
    private int gain_ = 255;

    /** Playing or stopped. */
    private int state_;
}
