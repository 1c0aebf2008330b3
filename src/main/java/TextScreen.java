/*
 * Shows a titled form with one message and a single back command; any command on it calls
 * Framework.textScreenClosed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class TextScreen extends Form implements CommandListener {

  private final Framework midlet;

  TextScreen(Framework midlet, String title, String msg, String back) {
    super(title);
    this.midlet = midlet;
    this.append(msg);
    this.addCommand(new Command(back, Command.BACK, 1));
    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    midlet.textScreenClosed();
  }
}
