import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * FullCanvas shows no soft-key labels, so soft keys arrive here as raw key codes. setDelegate must
 * be called before the canvas is shown, since every event goes to the delegate.
 */
class NokiaCloseableCanvas extends FullCanvas implements SettableDelegate {
    //- Members ----------------------------------------------------------------

    private GameManager delegate = null;

    //- SettableDelegate implementation ----------------------------------------

    public void setDelegate(GameManager gameDelegate) {
        this.delegate = gameDelegate;
    }

    //- Canvas hidden: pause the game
    public void hideNotify() {
        this.delegate.pause();
    }

    //- Canvas key events ------------------------------------------------------

    // The two soft keys (-6, -7) and the select key (-5) close the game
    // instead of being passed on as game keys.

    public void keyPressed(int keyboardKey) {
        if (keyboardKey == -6 || keyboardKey == -7
                || keyboardKey == -5) {
            this.delegate.closePressed();
        } else {
        	this.delegate.keyPressed(keyboardKey);
            int gameAction = this.getGameAction(keyboardKey);
            // A key with no game action (5, 2/4/6/8 on some devices) goes on as its key code.
            this.delegate.keyAction(gameAction != 0 ? gameAction : keyboardKey);
        }
    }

    public void keyReleased(int keyboardKey) {
        if (keyboardKey == -6 || keyboardKey == -7
                || keyboardKey == -5) {
            // Swallow this event.
        } else {
            // Close keys get no release either, so the delegate never sees a release without a
            // press.
            this.delegate.keyReleased(keyboardKey);
        }
    }

    //- Canvas painting --------------------------------------------------------
    public void paint(Graphics graphics) {
        delegate.paint(graphics);
    }

}
