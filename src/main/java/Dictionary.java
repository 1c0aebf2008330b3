/**
 * Class Dictionary
 */
class Dictionary
{
    /** Counter used to assign the string ids below. */
    private static short nextId_ = 0;

    /**
     * Each of the exported string ids is also an index into the
     * dictionary's string array.
     */
    static final short LABEL_ABOUT            = nextId_++;
    /**
     * Ids are handed out from nextId_ in declaration order, so LABEL_ABOUT is 0, LABEL_BACK is 1,
     * and so on. Static initializers run top to bottom, so the counter must be declared above
     * them.
     */
    static final short LABEL_BACK             = nextId_++;
    static final short LABEL_CONTINUE         = nextId_++;
    static final short LABEL_EDIT             = nextId_++;
    static final short LABEL_EXIT             = nextId_++;
    static final short LABEL_TOPSCORES        = nextId_++;
    static final short LABEL_INSTRUCTIONS     = nextId_++;
    static final short LABEL_NEWGAME          = nextId_++;
    static final short LABEL_OFF              = nextId_++;
    static final short LABEL_ON               = nextId_++;
    static final short LABEL_EASY             = nextId_++;
    static final short LABEL_NORMAL           = nextId_++;
    static final short LABEL_HARD             = nextId_++;
    static final short LABEL_SETTINGS         = nextId_++;
    static final short LABEL_LEVEL            = nextId_++;
    static final short LABEL_SOUND            = nextId_++;
    static final short LABEL_VERSION          = nextId_++;
    static final short LABEL_VIBRATION        = nextId_++;
    /**
     * Text ids share the same sequence as the labels, so TEXT_TOPSCORES is 18.
     */
    static final short TEXT_TOPSCORES         = nextId_++;
    static final short TEXT_INSTRUCTIONS      = nextId_++;
    static final short TEXT_INSTRUCTIONS_GAUGE= nextId_++;
    static final short TEXT_GAME_RESUME_PROMPT= nextId_++;
    static final short TEXT_GAME_QUIT_PROMPT  = nextId_++;
    /**
     * These ids keep counting after the text ids. A new id added just above NUM_IDS gets the next
     * index and still fits in the array.
     */
    static final short LABEL_GAMEMODE         = nextId_++;
    static final short LABEL_MARATHON         = nextId_++;
    static final short LABEL_TIMETRIAL        = nextId_++;
    static final short LABEL_FIVEMINUTES      = nextId_++;
    /**
     * This reads the counter after its last increment, giving 27: one past the highest id,
     * LABEL_FIVEMINUTES at 26. It is the size of the string array.
     */
    static final short NUM_IDS                = nextId_;

    /**
     * Constructor; the locale and encoding are ignored and the
     * English strings are always used.
     */
    Dictionary(String locale, String encoding)
    {
        // The locale and encoding arguments are unused; each instance gets its own freshly filled
        // array.
        strings_ = stringsEn();
    }

    /**
     * @return gets a specified string.
     * @throws IllegalArgumentException on index problems
     */
    String getString(int id)
    {   
        // Valid ids run from 0 to length minus 1, so -1 or 27 falls through to the exception.
        if (id >= 0 && id < strings_.length)
        {
            // Ids that stringsEn never fills, such as TEXT_TOPSCORES or TEXT_INSTRUCTIONS_GAUGE,
            // return null here instead of throwing.
            return strings_[id];
        }
        // The message reports the array length, which is one past the largest valid id.
        throw new IllegalArgumentException(
            "id=" + id + " is out of bounds. max=" + strings_.length);
    }

    /**
     * @return an array with all strings.
     */
    private String[] stringsEn()
    {
        // Sizing the array by NUM_IDS makes every declared id a valid index; any slot not assigned
        // below stays null.
        String[] strings = new String[NUM_IDS];
        strings[LABEL_ABOUT            ] = "About";
        strings[LABEL_BACK             ] = "Back";
        strings[LABEL_CONTINUE         ] = "Continue";
        strings[LABEL_EDIT             ] = "Edit";
        strings[LABEL_EXIT             ] = "Exit";
        strings[LABEL_TOPSCORES        ] = "Top Scores";
        strings[LABEL_INSTRUCTIONS     ] = "Instructions";
        strings[LABEL_NEWGAME          ] = "New game";
        strings[LABEL_OFF              ] = "off";
        strings[LABEL_ON               ] = "on";
        strings[LABEL_EASY             ] = "easy";
        strings[LABEL_NORMAL           ] = "normal";
        strings[LABEL_HARD             ] = "hard";
        strings[LABEL_SETTINGS         ] = "Settings";
        strings[LABEL_LEVEL            ] = "Level";
        strings[LABEL_SOUND            ] = "Sound";
        strings[LABEL_VERSION          ] = "Version";
        strings[LABEL_VIBRATION        ] = "Vibration";
        strings[LABEL_GAMEMODE         ] = "Game Mode";
        // The mode labels differ from their id names: LABEL_MARATHON shows "Normal Game" and
        // LABEL_TIMETRIAL shows "Limit Game".
        strings[LABEL_MARATHON         ] = "Normal Game";
        strings[LABEL_TIMETRIAL        ] = "Limit Game";
        strings[LABEL_FIVEMINUTES      ] = "5 Minutes";
        strings[TEXT_GAME_RESUME_PROMPT] =
            "Press a key to resume";

        strings[TEXT_GAME_QUIT_PROMPT  ]=
            "Use softkey to quit";
        
        // Blank lines made from paired newlines split the instructions into paragraphs when the
        // text is shown on screen.
        strings[TEXT_INSTRUCTIONS      ]=  
            "Select colored arrow you want to move. " +
            "Connected 3 arrows or more with the same color to destroy them. " +
            "You can also push arrow out of the field."+ 
            "\n\nTry to destroy as many arrows as you can. "+
            "\n\nGood Luck!";

        // The caller keeps this array as its string table, indexed by id.
        return strings;
    }

    /** The strings, indexed by string id. */
    private String[] strings_;

    /** Shared instance; never assigned. */
    private static Dictionary instance_ = null;
}
