/*
 * Checks the main menu: each entry opens its screen and Back returns to the menu, Exit ends the
 * MIDlet along with its game, and a Continue entry stands first only while a game can be
 * continued.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Screen;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

  @Test
  public void eachEntryOpensItsScreenAndBackReturnsToTheMenu() {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    // Each row gives the label, the type of screen it opens and that screen's title.
    Object[][] entries = {
        {"New game", NewgameScreen.class, "Game Mode"},
        {"Settings", SettingsScreen.class, "Settings"},
        {"Top Scores", TextScreen.class, "Top Scores"},
        {"Instructions", TextScreen.class, "Instructions"},
        {"About", TextScreen.class, "About"}};
    for (int i = 0; i < entries.length; i++) {
      TestUtil.choose(midlet.mainMenu, (String) entries[i][0]);
      Screen screen = (Screen) TestUtil.waitFor(midlet, (Class) entries[i][1]);
      assertEquals(entries[i][2], screen.getTitle());
      TestUtil.back(screen);
      TestUtil.waitFor(midlet, MainMenu.class);
    }
  }

  @Test
  public void exitEndsTheMidletAndItsGame() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    // A running game is left with -7 first, so Exit has a game thread to end.
    TestUtil.newGame(midlet, "Normal Game").keyPressed(-7);
    TestUtil.waitFor(midlet, MainMenu.class);
    assertNotNull(MIDletBridge.getMIDletContext(midlet));

    TestUtil.choose(midlet.mainMenu, "Exit");
    // The emulator drops the MIDlet's context once it is destroyed.
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertNull(TestUtil.get(midlet.gameManager, "animationThread"));
  }

  @Test
  public void continueStandsInTheMenuOnlyWhileThereIsAGameToContinue() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    MainMenu menu = midlet.mainMenu;
    assertFalse(menu.getString(0).equals("Continue"));

    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    canvas.keyPressed(-6);
    TestUtil.waitFor(midlet, MainMenu.class);
    // Coming back from a game puts Continue first and selects it.
    assertEquals("Continue", menu.getString(menu.getSelectedIndex()));
    assertEquals(0, menu.getSelectedIndex());

    TestUtil.choose(menu, "Continue");
    assertSame(canvas, TestUtil.waitFor(midlet, NokiaCloseableCanvas.class));

    // a second game while one runs: still one Continue
    canvas.keyPressed(-6);
    canvas = TestUtil.newGame(midlet, "Limit Game");
    // Six entries plus one Continue: starting a second game does not add another.
    assertEquals(7, menu.size());

    midlet.gameManager.gameIsOver();
    canvas.keyPressed(-6);
    TestUtil.waitFor(midlet, MainMenu.class);
    // After gameIsOver, leaving the game removes Continue and New game is first again.
    assertEquals(6, menu.size());
    assertEquals("New game", menu.getString(0));
  }
}
