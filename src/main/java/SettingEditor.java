/*
 * Shows the choices for one setting and reports the pick back to Framework. The title selects the
 * choice set: the level label gives easy, normal and hard, and any other title gives on and off.
 * The title is also passed back on save, so Framework can tell which setting changed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class SettingEditor extends List implements CommandListener {

  private final Framework midlet;

  SettingEditor(Framework midlet, Dictionary dict, String title, byte selected) {
    super(title, List.IMPLICIT);
    this.midlet = midlet;

    // Fill the list with possible choices based on the title
    if (title.equals(dict.getString(Dictionary.LABEL_LEVEL))) {
      this.append(dict.getString(Dictionary.LABEL_EASY), null);
      this.append(dict.getString(Dictionary.LABEL_NORMAL), null);
      this.append(dict.getString(Dictionary.LABEL_HARD), null);
    } else {
      this.append(dict.getString(Dictionary.LABEL_ON), null);
      this.append(dict.getString(Dictionary.LABEL_OFF), null);
    }
    // selected indexes these choices, so 1 marks Normal in the level list and Off in an on/off
    // list.
    this.setSelectedIndex(selected, true);

    this.addCommand(new Command(dict.getString(Dictionary.LABEL_BACK), Command.BACK, 1));

    // Make this SettingEditor a CommandListener
    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == List.SELECT_COMMAND) {
      midlet.settingEditorSave(this.getTitle(), this.getSelectedIndex());
    } else {
      midlet.settingEditorBack();
    }
  }
}
