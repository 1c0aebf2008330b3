/*
 * Checks how the MIDlet starts. With full-canvas support, a splash shows the vendor and a key
 * leads to the menu. Without it, a subclass gives no splash and a plain CloseableCanvas; the menu
 * shows at once and the game still takes keys.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

  @Test
  public void startShowsTheSplashWithTheVendorAndAKeyBringsTheMenu() {
    ArrowMIDlet midlet = TestUtil.start();
    SplashScreen splash = (SplashScreen) TestUtil.current(midlet);
    StringBuffer text = new StringBuffer();
    splash.paint(TestUtil.recorder(text));
    assertEquals("Arrow Developers\n", text.toString());

    splash.keyPressed(-6);
    assertEquals(midlet.mainMenu, TestUtil.waitFor(midlet, MainMenu.class));
  }

  /** The MIDlet on a device without full-canvas support. */
  public static class NoFullCanvasMIDlet extends ArrowMIDlet {
    /**
     * A null splash makes the start go straight to the menu.
     */
    protected SplashScreen makeSplashScreen() {
      return null;
    }

    protected Canvas makeCloseableCanvas() {
      // The Back label is read from the MIDlet's dictionary.
      return new CloseableCanvas(dictionary.getString(Dictionary.LABEL_BACK));
    }
  }

  @Test
  public void withoutFullCanvasStartShowsTheMenuAndTheGameTakesKeys() throws Exception {
    // Headless starts the subclass by its binary name, with the suite's attributes.
    Headless.main(new String[] {"--usesystemclassloader", "StartTest$NoFullCanvasMIDlet",
        "--propertiesjad", "src/main/jad/Arrow.jad"});
    ArrowMIDlet midlet = (ArrowMIDlet) MIDletBridge.getCurrentMIDlet();
    assertEquals(midlet.mainMenu, TestUtil.waitFor(midlet, MainMenu.class));

    TestUtil.choose(midlet.mainMenu, "New game");
    TestUtil.choose(TestUtil.waitFor(midlet, NewgameScreen.class), "Normal Game");
    CloseableCanvas canvas = (CloseableCanvas) TestUtil.waitFor(midlet, CloseableCanvas.class);
    GameManager game = TestUtil.holdGame(midlet);
    int[][] colors = TestUtil.mixedBoard();
    TestUtil.setBoard(game, colors);
    canvas.keyPressed(Canvas.KEY_NUM5); // colour 5 at (3, 4) points down left
    TestUtil.settle(game);
    // Colour 5 swaps with (4, 3), so (3, 4) now holds what (4, 3) had.
    assertEquals(colors[4][3], TestUtil.board(game)[3][4]);
  }
}
