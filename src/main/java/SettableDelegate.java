/**
 * Interface SettableDelegate is implemented by the game canvases, which
 * hand all their events on to a {@link GameManager}.
 */
interface SettableDelegate
{
    /**
     * Sets the game manager receiving all canvas events.
     */
    void setDelegate(GameManager gameDelegate);
}
