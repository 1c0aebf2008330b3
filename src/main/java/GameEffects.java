/**
 * GameEffects is the base class for game sound and vibration control.
 */
class GameEffects
{
    /**
     * @return true if a device has sound features, otherwise false.
     */
    boolean hasSoundCapability()
    {
        // The base class reports no sound; only a subclass can enable it.
        return false;
    }

    /**
     * @return true if a device has vibration feedback features,
     *         otherwise false.
     */
    boolean hasVibrationCapability()
    {
        // The base class reports no vibration; all effect methods here do nothing.
        return false;
    }

    /**
     * Generally stops all soundeffects output.
     */
    private void setIsPaused(boolean pause)
    {
    }

    /** Pauses all soundeffects output. */
    void pause()
    {
    }

    /** Resumes all soundeffects output. */
    void resume()
    {
    }

    /**
     * Plays the init sound of the game.
     */
    void playGameInitMusic()
    {
    }


    /**
     * Invoked when the destroy ball was collapsed.
     */
    void playBallCollapsed()
    {
    }


    /**
     * Invoked when the game over/game finished.
     */
    void playGameOverMusic(boolean victory)
    {
    }

    /**
     * Vibrates for some time.
     */
    void vibrate()
    {
    }
}
