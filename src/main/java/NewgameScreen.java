/*
 * Shows an implicit list of the marathon and time-trial game modes with labels from the
 * Dictionary, and passes the chosen label to menuNewGame; the Back command returns through
 * settingsScreenBack to the screen this list was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//- NewgameScreen
class NewgameScreen extends List implements CommandListener {

    private final Framework midlet;
    private final Dictionary dict;
    private final Displayable previous;
    private final String marathonGame;
    private final String timeTrialGame;
    private final String fiveMinsGame;

    //- Construction -----------------------------------------------------------
    NewgameScreen(Framework midlet, Dictionary dict, Displayable previous) {
        super(dict.getString(Dictionary.LABEL_GAMEMODE), List.IMPLICIT);

        this.midlet = midlet;
        this.dict = dict;
        this.previous = previous;

        this.marathonGame = dict.getString(Dictionary.LABEL_MARATHON);
        this.append(marathonGame, null);

        this.timeTrialGame = dict.getString(Dictionary.LABEL_TIMETRIAL);
        this.append(timeTrialGame, null);
        
        this.fiveMinsGame = dict.getString(Dictionary.LABEL_FIVEMINUTES);

        this.addCommand(new Command(dict.getString(Dictionary.LABEL_BACK), Command.BACK, 1));
        this.setCommandListener(this);
    }

    //- CommandListener implementation -----------------------------------------
    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // Indices follow the append order in the constructor, so the cases must change along
            // with it.
            switch (getSelectedIndex()) {
                case 0:
                    // A mode reaches menuNewGame as its dictionary label, which is why the label
                    // strings are kept in fields.
                    midlet.menuNewGame(marathonGame);
                    break;
                case 1:
                    midlet.menuNewGame(timeTrialGame);
                    break;
                case 2:
                    midlet.menuNewGame(fiveMinsGame);
                    break;
            }
        } else {
            // Back is the only other command added here.
            midlet.settingsScreenBack(previous);
        }
    }
}
