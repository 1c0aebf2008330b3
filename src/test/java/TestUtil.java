import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real ArrowMIDlet in MicroEmulator's headless mode, with the
 * suite's attributes and empty record stores, and drives its screens as
 * the device would.
 */
class TestUtil {

  /** Starts the MIDlet anew and waits for its splash screen. */
  static ArrowMIDlet start() {
    // The system class loader makes the MIDlet's classes the test's own, so the casts below hold
    // and both share the static Settings and Scores.
    Headless.main(new String[] {"--usesystemclassloader", "ArrowMIDlet",
        "--propertiesjad", "src/main/jad/Arrow.jad"});
    ArrowMIDlet midlet = (ArrowMIDlet) MIDletBridge.getCurrentMIDlet();
    waitFor(midlet, SplashScreen.class);
    return midlet;
  }

  /** Starts the MIDlet anew and passes its splash screen with a key. */
  static ArrowMIDlet startAtMenu() {
    ArrowMIDlet midlet = start();
    ((SplashScreen) current(midlet)).keyPressed(Canvas.KEY_NUM0);
    waitFor(midlet, MainMenu.class);
    return midlet;
  }

  static Displayable current(ArrowMIDlet midlet) {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to five seconds for a screen of a type to be shown. */
  static Displayable waitFor(ArrowMIDlet midlet, Class type) {
    // 500 rounds of 10 ms; screens change on other threads, so a test must wait rather than check
    // at once.
    for (int i = 0; i < 500 && !type.isInstance(current(midlet)); i++) {
      sleep(10);
    }
    if (!type.isInstance(current(midlet))) {
      fail("expected a " + type.getName() + " shown, not " + current(midlet));
    }
    return current(midlet);
  }

  /** Chooses the entry of a list with a label, as the select key does. */
  static void choose(Displayable screen, String label) {
    List list = (List) screen;
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(label)) {
        // The list is selected and then handed SELECT_COMMAND, so it must be its own
        // CommandListener.
        list.setSelectedIndex(i, true);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
        return;
      }
    }
    fail("no entry " + label + " in " + list.getTitle());
  }

  /** Presses the Back command of a screen. */
  static void back(Displayable screen) {
    ((CommandListener) screen).commandAction(new Command("Back", Command.BACK, 1), screen);
  }

  /** Starts a game of a mode from the main menu and waits for its canvas. */
  static NokiaCloseableCanvas newGame(ArrowMIDlet midlet, String mode) {
    choose(waitFor(midlet, MainMenu.class), "New game");
    choose(waitFor(midlet, NewgameScreen.class), mode);
    return (NokiaCloseableCanvas) waitFor(midlet, NokiaCloseableCanvas.class);
  }

  /**
   * Ends the game's own thread, so that a test drives its ticks; the
   * game and its effects stay resumed.
   */
  static GameManager holdGame(ArrowMIDlet midlet) throws Exception {
    // Joining before resuming keeps the old thread from ticking alongside the test; after five
    // seconds the test goes on anyway.
    GameManager game = midlet.gameManager;
    Thread thread = (Thread) get(game, "animationThread");
    game.stop();
    thread.join(5000);
    game.resume();
    return game;
  }

  /** Ticks of the game's thread, with a quarter second's move each fifth. */
  static void tick(GameManager game, int ticks) throws Exception {
    // tick and partSecondMove are private, so they are reached by reflection.
    Method tick = GameManager.class.getDeclaredMethod("tick", long.class);
    Method partSecondMove = GameManager.class.getDeclaredMethod("partSecondMove");
    tick.setAccessible(true);
    partSecondMove.setAccessible(true);
    for (int i = 1; i <= ticks; i++) {
      tick.invoke(game, Long.valueOf(System.currentTimeMillis()));
      // Every fifth tick also makes the quarter-second move; five ticks stand for a quarter
      // second.
      if (i % 5 == 0) {
        partSecondMove.invoke(game);
      }
    }
  }

  /** Ticks the game until it takes keys again. */
  static void settle(GameManager game) throws Exception {
    // 200 rounds of 5 ticks at most, so a game that never settles returns.
    for (int i = 0; i < 200 && getFlag(game, "automatic"); i++) {
      tick(game, 5);
    }
  }

  /** Sets the colours of the board, row by row, with their images. */
  static void setBoard(GameManager game, int[][] colors) throws Exception {
    MySprite[][] ball = (MySprite[][]) get(game, "ball");
    Image[] img = (Image[]) get(game, "img");
    for (int r = 0; r < colors.length; r++) {
      for (int c = 0; c < colors[r].length; c++) {
        ball[r][c].setColor(colors[r][c]);
        // Colour and image are set together; a colour alone would leave the old image showing.
        ball[r][c].setImage(img[colors[r][c]]);
      }
    }
  }

  /** The colours of the board, row by row. */
  static int[][] board(GameManager game) throws Exception {
    MySprite[][] ball = (MySprite[][]) get(game, "ball");
    int[][] colors = new int[ball.length][ball[0].length];
    for (int r = 0; r < ball.length; r++) {
      for (int c = 0; c < ball[r].length; c++) {
        colors[r][c] = ball[r][c].getColor();
      }
    }
    return colors;
  }

  /** A board with no two neighbours of one colour. */
  static int[][] mixedBoard() {
    int[][] colors = new int[7][8];
    for (int r = 0; r < 7; r++) {
      for (int c = 0; c < 8; c++) {
        // Side neighbours differ by 1 and vertical ones by 3, diagonals by 2 or 4, so no two
        // touching arrows match; (3, 4) is 13 % 8 = 5.
        colors[r][c] = (r * 3 + c) % 8;
      }
    }
    return colors;
  }

  /** A graphics of the host that also keeps the strings drawn with it. */
  static Graphics recorder(final StringBuffer text) {
    // Strings are recorded and not drawn; all else is drawn on a 176 by 220 image.
    J2SEMutableImage image = new J2SEMutableImage(176, 220);
    return new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
      public void drawString(String s, int x, int y, int anchor) {
        text.append(s).append('\n');
      }
    };
  }

  static Object get(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the runtime class itself, so the field must be declared there
    // and not in a superclass.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static int getInt(Object owner, String name) throws Exception {
    // Number lets int, long and byte fields be read alike.
    return ((Number) get(owner, name)).intValue();
  }

  static boolean getFlag(Object owner, String name) throws Exception {
    return ((Boolean) get(owner, name)).booleanValue();
  }

  static void set(Object owner, String name, Object value) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }
}
