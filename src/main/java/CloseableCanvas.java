/*
 * Turns a plain LCDUI canvas into a forwarder that passes every paint, key, hide and Back-command
 * event to one GameManager given through setDelegate. Each handler uses the delegate with no null
 * check, so setDelegate must be called before the canvas is shown or receives input.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Class CloseableCanvas
 */
class CloseableCanvas extends Canvas
                      implements CommandListener, SettableDelegate
{
    /**
     * Constructor
     */
    CloseableCanvas(String closeLabel)
    {
        // The close label becomes a BACK command with priority 1, which gives the game screen a
        // softkey.
        addCommand(new Command(closeLabel, Command.BACK, 1));
        // Registering this canvas as the listener routes that command to commandAction below.
        setCommandListener(this);
    }

    /**
     * SettableDelegate.setDelegate
     */
    public void setDelegate(GameManager gameDelegate)
    {
        delegate_ = gameDelegate;
    }

    /**
     * Canvas.hideNotify
     */
    public void hideNotify()
    {
        // When the canvas leaves the screen, the running game is paused.
        delegate_.pause();
    }

    /**
     * Canvas.keyPressed
     */
    public void keyPressed(int keyCode)
    {
        delegate_.keyPressed(keyCode);
        // Each key goes to the delegate twice: first raw, then as an action. getGameAction returns
        // 0 for a key with no game mapping, so that key falls back to its raw code. For example, a
        // key mapped to UP sends Canvas.UP, and an unmapped key sends its own key code.
        int gameAction = getGameAction(keyCode);
        delegate_.keyAction(gameAction != 0 ? gameAction : keyCode);
    }

    /**
     * Canvas.keyReleased
     */
    public void keyReleased(int keyCode)
    {
        delegate_.keyReleased(keyCode);
    }

    /**
     * Canvas.paint
     */
    public void paint(Graphics graphics)
    {
        delegate_.paint(graphics);
    }

    /**
     * CommandListener.commandAction
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // Only the Back command is added here, and every command ends up as closePressed; the
        // command and displayable arguments are ignored.
        delegate_.closePressed();
    }

    /** The game manager receiving all canvas events. */
    private GameManager delegate_ = null;
}
