/**
 * Class ArrowMIDlet.
 */
public class ArrowMIDlet extends Framework
{
    /**
     * Constructor
     */
    public ArrowMIDlet()
    {
        super();
        // No game exists until one is started, so the manager begins empty.
        gameManager = null;
    }
}
