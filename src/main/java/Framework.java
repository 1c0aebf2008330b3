import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Class Framework instantiates common parts of a game, and support
 * a common environment for settings, high scores, and other global
 * state common for the game series.
 */
public class Framework extends MIDlet
{
    /**
     * Constructor
     */
    public Framework()
    {
        // Built first: makeCloseableCanvas and every screen read labels from it.
        dictionary      = new Dictionary(
            System.getProperty("microedition.locale"),
            System.getProperty("microedition.encoding"));
        // Must exist before MainMenu, which takes it as an argument.
        gameEffects     = makeGameEffects();
        mainMenu        = new MainMenu(this, dictionary, gameEffects);
        gameManager = null;
        settingsScreen  = null;

    }

    /**
     * MIDlet.startApp
     */
    public void startApp()
    {
        // startApp runs on first launch and again after pauseApp; a null current display means
        // this is the first launch.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (null == current)
        {
            SplashScreen splashScreen = makeSplashScreen();
            if (null != splashScreen)
            {
                splashScreen.Create(this, mainMenu);
                // The init music starts before the splash screen is shown.
                gameEffects.playGameInitMusic();
                Display.getDisplay(this).setCurrent(splashScreen);
                splashScreen.start();
            }
            else
            {
                // This path is taken when makeSplashScreen returns null, so the menu is shown
                // directly.
                Display.getDisplay(this).setCurrent(mainMenu);
            }
        }
        else
        {
            // Re-applies the display that was current when the MIDlet was paused.
            Display.getDisplay(this).setCurrent(current);
            if (null != gameManager && current == gameManager.getCanvas())
            {
                // We probably got here after a suspend. Get at game ASAP.
                gameManager.resume();
            }
        }
    }

    /**
     * MIDlet.pauseApp
     */
    public void pauseApp()
    {
        if (null != gameManager)
        {
            // The MIDlet can be paused before any game exists, hence the null check.
            gameManager.pause();
        }
    }

    /**
     * MIDlet.destroyApp
     */
    public void destroyApp(boolean unconditional)
    {
        if (null != gameManager)
        {
            gameManager.stop();
        }
    }

    /**
     * Invoked from {@link GameManager} when returning to menu.
     */
    void gameManagerMainMenu(boolean gameOver)
    {
        if (gameOver)
        {
            // After game over there is nothing to continue, so the Continue entry is removed.
            mainMenu.deleteContinue();
        }
        else
        {
            mainMenu.selectContinue();
        }
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    /**
     * Invoked from {@link MainMenu} when selecting Continue.
     */
    void mainMenuContinue()
    {
        // Assumes a game exists; this is reached only through the Continue entry, which
        // menuNewGame adds after creating gameManager.
        Display.getDisplay(this).setCurrent(gameManager.getCanvas());
    }

    /**
     * Invoked from {@link MainMenu} when selecting New Game.
     */
    void mainMenuNewGame()
    {
        if (null == newGameScreen)
        {
            // Created once and reused. settingsScreen, in contrast, is dropped on back and
            // rebuilt.
            newGameScreen = new NewgameScreen(this, dictionary, mainMenu);
        }
        Display.getDisplay(this).setCurrent(newGameScreen);
    }

    /**
     * Invoked from {@link NewgameScreen} when starting a new game.
     */
    void menuNewGame(String mode)
    {
        // A fresh canvas and manager replace any previous ones for each new game. The delegate is
        // set right away because canvas events dereference it.
        Canvas gameCanvas = makeCloseableCanvas();
        gameManager = new GameManager(this, dictionary, gameEffects,gameCanvas);
        ((SettableDelegate) gameCanvas).setDelegate(gameManager);

        // select a level, 0 - 2
        short level = Settings.getUseLevel();
        
        // init game
        gameManager.setGameLevel(level);
        // The level and mode are set before start so the game begins with them.
        gameManager.setGameMode(mode);
        gameManager.start();
        Display.getDisplay(this).setCurrent(gameCanvas);
        // Added only after the game exists, which mainMenuContinue depends on.
        mainMenu.addContinue();
    }

    /**
     * Invoked from {@link MainMenu} when entering Settings menu.
     */
    void mainMenuSettings()
    {
        if (null == settingsScreen)
        {
            settingsScreen = new SettingsScreen(this, dictionary, mainMenu);
        }
        Display.getDisplay(this).setCurrent(settingsScreen);
    }

    /**
     * Invoked from {@link MainMenu} when entering TopScores.
     */
    void mainMenuTopScores()
    {
        String title = dictionary.getString(Dictionary.LABEL_TOPSCORES);
        String back  = dictionary.getString(Dictionary.LABEL_BACK);
        // Marathon scores are indexed by level: 0 easy, 1 normal, 2 hard. The text is rebuilt on
        // every visit, so it shows current scores.
        String text  = "NORMAL GAME"+"\n"+"Easy   : "+ Scores.getMarathonScore(0) +"\n"+
                                      "Normal : "+ Scores.getMarathonScore(1) +"\n"+
                                      "Hard   : "+ Scores.getMarathonScore(2) + "\n"+
                       "LIMIT GAME"+"\n"+"Score : "+Scores.get5MinsScore();
        TextScreen textScreen = new TextScreen(
            this, title, text, back);
        Display.getDisplay(this).setCurrent(textScreen);
    }

    /**
     * Invoked from {@link MainMenu} when entering Instructions.
     */
    void mainMenuInstructions()
    {
        String title = dictionary.getString(Dictionary.LABEL_INSTRUCTIONS);
        String back  = dictionary.getString(Dictionary.LABEL_BACK);
        String text  = dictionary.getString(Dictionary.TEXT_INSTRUCTIONS);
        TextScreen textScreen = new TextScreen(
            this, title, text, back);
        Display.getDisplay(this).setCurrent(textScreen);
    }

    /**
     * Invoked from {@link MainMenu} when entering About.
     */
    void mainMenuAbout()
    {
        // getAppProperty returns null for a missing attribute, and concatenation then shows
        // "null".
        String midletName   = getAppProperty("MIDlet-Name");
        String version      = dictionary.getString(Dictionary.LABEL_VERSION)
            + " " + getAppProperty("MIDlet-Version");
        String vendor       = getAppProperty("MIDlet-Vendor");
        String text = midletName + "\n" + version + "\n"
            + "Copyright 2003 " + vendor;
        String title = dictionary.getString(Dictionary.LABEL_ABOUT);
        String back  = dictionary.getString(Dictionary.LABEL_BACK);
        TextScreen textScreen = new TextScreen(this, title, text, back);
        Display.getDisplay(this).setCurrent(textScreen);
    }

    /**
     * Invoked from {@link MainMenu} when exiting game.
     */
    void mainMenuExit()
    {
        // notifyDestroyed does not call destroyApp, so it is called first to stop the game.
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Invoked from {@link SettingEditor} when saving setting.
     */
    void settingEditorSave(String title, int selectedIndex)
    {
        String alertText = "";
        // Index 0 of an on/off editor means on.
        boolean on = 0 == selectedIndex;
        // Dispatch compares the title with the dictionary labels, so the editor title must be
        // exactly that string. If nothing matches, no setting is stored and the alert shows only
        // the title.
        if (title.equals(dictionary.getString(Dictionary.LABEL_LEVEL)))
        {
            // For Level the selected index is stored as the level itself, 0 to 2.
            Settings.setUseLevel((byte)selectedIndex);
            // Requires settingsScreen to be non-null; editors are opened only from the settings
            // screen.
            settingsScreen.setUseLevel((byte)selectedIndex);
            alertText = settingsScreen.levelString((byte)selectedIndex);
        }
        else if (title.equals(dictionary.getString(Dictionary.LABEL_VIBRATION)))
        {
            Settings.setUseVibration(on);
            settingsScreen.setUseVibration(on);
            // The alert text is read back from Settings after storing, so it shows the stored
            // value.
            alertText = settingsScreen.onOffString(
                Settings.getUseVibration());
        }
        else if (title.equals(dictionary.getString(Dictionary.LABEL_SOUND)))
        {
            Settings.setUseSound(on);
            settingsScreen.setUseSound(on);
            alertText = settingsScreen.onOffString(Settings.getUseSound());
        }
        Alert alert = new Alert(
            null, title + " " + alertText, null, AlertType.CONFIRMATION);
        alert.setTimeout(3000); // 3 seconds
        // The alert is shown first, and settingsScreen follows after the 3-second timeout or on
        // dismissal.
        Display.getDisplay(this).setCurrent(alert, settingsScreen);
    }

    /**
     * Invoked from {@link SettingEditor} when closing by back softkey.
     */
    void settingEditorBack()
    {
        Display.getDisplay(this).setCurrent(settingsScreen);
    }

    /**
     * Invoked from {@link SettingsScreen} when closing by back softkey.
     */
    void settingsScreenBack(Displayable parent)
    {
        // Dropped so the next visit rebuilds the screen.
        settingsScreen = null;
        // When settings were opened over the game canvas, the game is resumed before that canvas
        // is shown again.
        if (null != gameManager && parent == gameManager.getCanvas())
        {
            gameManager.resume();
        }
        Display.getDisplay(this).setCurrent(parent);
    }

    /**
     * Invoked from {@link SettingsScreen} when editing a setting.
     */
    void settingsScreenEdit(String title, byte value)
    {
        Display.getDisplay(this).setCurrent(
            new SettingEditor(this, dictionary, title, value));
    }

    /**
     * Invoked from {@link SplashScreen} when it's done.
     */
    void splashScreenDone(Displayable splashDisplayable)
    {
        Display.getDisplay(this).setCurrent(splashDisplayable);
    }

    /**
     * Invoked from {@link TextScreen} when back is invoked.
     */
    void textScreenClosed()
    {
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    /**
     * @return an instance of NokiaGameEffects if support available,
     *     and else the GameEffects class.
     */
    protected GameEffects makeGameEffects()
    {
        // Loading the classes by name means the com.nokia.mid-based implementation is touched only
        // when those probes succeed. Any exception falls back to the base class.
        try
        {
            // throws ClassNotFoundException
            Class.forName("com.nokia.mid.sound.Sound");

            // throws ClassNotFoundException
            Class.forName("com.nokia.mid.ui.DeviceControl");

            // throws ClassNotFoundException or InstantiationException
            // or IllegalAccessException
            return (GameEffects)Class.forName("NokiaGameEffects").newInstance();
        }
        catch (Exception e)
        {
            // pass through to GameEffects
        }
        return new GameEffects();
    }

    /**
     * @return an instance of NokiaCloseableCanvas if support available,
     *     and else a self-made implementation with a 'back' command.
     */
    protected Canvas makeCloseableCanvas()
    {
        try
        {
            // throws ClassNotFoundException
            Class.forName("com.nokia.mid.ui.FullCanvas");

            // throws ClassNotFoundException or InstantiationException
            // or IllegalAccessException
            return (Canvas)Class.forName("NokiaCloseableCanvas").newInstance();
        }
        catch (Exception e)
        {
            // pass through to default
        }
        // The fallback canvas supplies its own Back command, labelled from the dictionary.
        return new CloseableCanvas(dictionary.getString(Dictionary.LABEL_BACK));
    }

    /**
     * @return an instance of SplashScreen implementation, or null if
     *     full canvas support is not available.
     */
    protected SplashScreen makeSplashScreen()
    {
        try
        {
            // throws ClassNotFoundException
            Class.forName("com.nokia.mid.ui.FullCanvas");

            // throws ClassNotFoundException or InstantiationException
            // or IllegalAccessException
            return (SplashScreen)Class.forName("SplashScreen").newInstance();
        }
        catch (Exception e)
        {
            // pass through to default
        }
        // Null tells startApp to skip the splash.
        return null;
    }

    /** The object containing the externalized strings. */
    protected final Dictionary dictionary;

    /** The object containing the generic menu implementation. */
    protected final MainMenu mainMenu;
    
    /** The object containing the active game, if any. */
    protected GameManager gameManager;

    /** The object containing the game settings editor menu. */
    protected SettingsScreen settingsScreen;
    
    /**The object containing the newgame screen */
    protected NewgameScreen newGameScreen;

    /** The object containing sound & vibration control. */
    protected final GameEffects gameEffects;

}
