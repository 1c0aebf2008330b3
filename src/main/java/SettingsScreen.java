/*
 * Lists the three settings as "label : value" rows and hands a chosen row to Framework for
 * editing. Row 0 is level, 1 is sound and 2 is vibration; commandAction and the three setUse
 * methods depend on that order. Each setUse method rebuilds its row from the current Settings
 * value, not from its argument, so Settings must be updated before it is called.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class SettingsScreen extends List implements CommandListener {

  private final Framework midlet;
  private final Dictionary dict;
  /**
   * Screen shown before this one, handed back to Framework on Back so it can return there.
   */
  private final Displayable previous;
  private final String levelSetting;
  private final String soundSetting;
  private final String vibraSetting;

  SettingsScreen(Framework midlet, Dictionary dict, Displayable previous) {

    super(dict.getString(Dictionary.LABEL_SETTINGS), List.IMPLICIT);
    this.midlet = midlet;
    this.dict = dict;
    this.previous = previous;

    // Kept because each label is also passed as the editor's title, which SettingEditor compares
    // against the level label to pick its choices.
    levelSetting = dict.getString(Dictionary.LABEL_LEVEL);
    String levelString = this.levelString(Settings.getUseLevel());
    this.append(new StringBuffer(48).append(levelSetting).append(" : ").append(levelString).toString(), null);

    soundSetting = dict.getString(Dictionary.LABEL_SOUND);
    String soundString = this.onOffString(Settings.getUseSound());
    this.append(new StringBuffer(48).append(soundSetting).append(" : ").append(soundString).toString(), null);

    vibraSetting = dict.getString(Dictionary.LABEL_VIBRATION);
    String vibrationString = this.onOffString(Settings.getUseVibration());
    this.append(new StringBuffer(48).append(vibraSetting).append(" : ").append(vibrationString).toString(), null);

    this.addCommand(new Command(dict.getString(Dictionary.LABEL_BACK), Command.BACK, 1));

    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == List.SELECT_COMMAND) {
      int selected = this.getSelectedIndex();
      switch (selected) {
        case 0:
          midlet.settingsScreenEdit(levelSetting, Settings.getUseLevel());
          break;
        case 1:
          // Index of the current value in the on/off list
          midlet.settingsScreenEdit(soundSetting, (byte) (Settings.getUseSound() ? 0 : 1));
          break;
        case 2:
          // Same mapping as sound: true is row 0 (On), false is row 1 (Off).
          midlet.settingsScreenEdit(vibraSetting, (byte) (Settings.getUseVibration() ? 0 : 1));
      }
    } else {
      midlet.settingsScreenBack(previous);
    }
  }

  void setUseLevel(byte level) {
    String levelString = this.levelString(Settings.getUseLevel());
    this.set(0, new StringBuffer(48).append(levelSetting).append(" : ").append(levelString).toString(), null);
  }

  void setUseSound(boolean enabled) {
    String soundString = this.onOffString(Settings.getUseSound());
    this.set(1, new StringBuffer(48).append(soundSetting).append(" : ").append(soundString).toString(), null);
  }

  void setUseVibration(boolean enabled) {
    String vibrationString = this.onOffString(Settings.getUseVibration());
    this.set(2, new StringBuffer(48).append(vibraSetting).append(" : ").append(vibrationString).toString(), null);
  }

  String onOffString(boolean value) {
    return dict.getString(value ? Dictionary.LABEL_ON : Dictionary.LABEL_OFF);
  }

  String levelString(byte level) {
    // Any level other than 0 or 1 is shown as hard.
    if (level == 0) {
      return dict.getString(Dictionary.LABEL_EASY);
    } else if (level == 1) {
      return dict.getString(Dictionary.LABEL_NORMAL);
    } else {
      return dict.getString(Dictionary.LABEL_HARD);
    }
  }
}
