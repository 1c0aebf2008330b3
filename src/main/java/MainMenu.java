/*
 * An implicit list that forwards each selection to a matching midlet method, with an optional
 * Continue entry inserted above the six fixed entries. The constructor appends the fixed labels
 * from the dictionary. addContinue and deleteContinue put Continue at index 0 or remove it, and a
 * flag shifts the selected index so the fixed entries keep the same switch cases either way.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MainMenu extends List implements CommandListener {

  private final Framework midlet;
  private final String continueLabel;
  /**
   * True only while Continue occupies index 0, so repeated add or delete calls neither insert it
   * twice nor remove the New game entry.
   */
  private boolean hasContinue = false;

  MainMenu(Framework midlet, Dictionary dict, GameEffects gameEffects) {
    super(null, List.IMPLICIT);
    this.midlet = midlet;

    continueLabel = dict.getString(Dictionary.LABEL_CONTINUE);
    this.append(dict.getString(Dictionary.LABEL_NEWGAME), null);
    this.append(dict.getString(Dictionary.LABEL_SETTINGS), null);
    this.append(dict.getString(Dictionary.LABEL_TOPSCORES), null);
    this.append(dict.getString(Dictionary.LABEL_INSTRUCTIONS), null);
    this.append(dict.getString(Dictionary.LABEL_ABOUT), null);
    this.append(dict.getString(Dictionary.LABEL_EXIT), null);

    this.setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == List.SELECT_COMMAND) {
      // Continue, when it stands in the menu, is entry -1
      switch (this.getSelectedIndex() - (hasContinue ? 1 : 0)) {
        case -1:
          midlet.mainMenuContinue();
          break;
        case 0:
          midlet.mainMenuNewGame();
          break;
        case 1:
          midlet.mainMenuSettings();
          break;
        case 2:
          midlet.mainMenuTopScores();
          break;
        case 3:
          midlet.mainMenuInstructions();
          break;
        case 4:
          midlet.mainMenuAbout();
          break;
        case 5:
          midlet.mainMenuExit();
      }
    }
  }

  void addContinue() {
    if (!hasContinue) {
      this.insert(0, continueLabel, null);
      hasContinue = true;
    }
  }

  void deleteContinue() {
    if (hasContinue) {
      this.delete(0);
      hasContinue = false;
    }
  }

  /**
   * Selects index 0, which is New game rather than Continue when addContinue has not been called.
   */
  void selectContinue() {
    this.setSelectedIndex(0, true);
  }
}
