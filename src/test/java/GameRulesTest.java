/*
 * Checks the game's rules by calling GameManager's methods directly and reading its private fields
 * through TestUtil's reflection helpers. Before each test a normal game is started from the menu
 * and its own thread is ended, so ticks run only when a test calls TestUtil.tick. The mixedBoard
 * colours are then laid, in which no two side neighbours share a colour. Tests recolour single
 * cells with setColor, so each rule sees only the cells the test names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules that the game's jobs rest on, driven through GameManager's own methods. */
public class GameRulesTest {

  private ArrowMIDlet midlet;
  private GameManager game;

  /**
   * Runs before each test, so each one gets a fresh MIDlet, a held game thread and the same board;
   * holdGame comes before setBoard so that no tick of the game's own thread runs on the laid
   * board.
   */
  @Before
  public void startGame() throws Exception {
    midlet = TestUtil.startAtMenu();
    TestUtil.newGame(midlet, "Normal Game");
    game = TestUtil.holdGame(midlet);
    TestUtil.setBoard(game, TestUtil.mixedBoard());
  }

  /**
   * Only the colour changes, not the image, which is enough for moveBall and checkCombination as
   * these tests drive them.
   */
  private void setColor(int row, int column, int color) throws Exception {
    ((MySprite[][]) TestUtil.get(game, "ball"))[row][column].setColor(color);
  }

  /**
   * Counts the cells marked in the flash grid; 0 means checkCombination found no group.
   */
  private int flashed() throws Exception {
    boolean[][] flash = (boolean[][]) TestUtil.get(game, "flash");
    int count = 0;
    for (int r = 0; r < flash.length; r++) {
      for (int c = 0; c < flash[r].length; c++) {
        count += flash[r][c] ? 1 : 0;
      }
    }
    return count;
  }

  @Test
  public void eachColourMovesItsArrowOneCellItsWay() throws Exception {
    // colour: row and column steps, clockwise from up
    int[][] steps = {{-1, 0}, {-1, 1}, {0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}};
    // (3, 4) lies inside the field, so every colour finds a target cell; colour 5, for example,
    // gives (3 + 1, 4 - 1) = (4, 3).
    for (int color = 0; color < 8; color++) {
      setColor(3, 4, color);
      game.moveBall(3, 4);
      assertEquals(false, TestUtil.getFlag(game, "discard"));
      assertEquals(3 + steps[color][0], TestUtil.getInt(game, "target_row"));
      assertEquals(4 + steps[color][1], TestUtil.getInt(game, "target_column"));
    }
  }

  @Test
  public void anArrowPointingOffTheFieldIsPushedOff() throws Exception {
    // colour, row, column: each edge that each colour points across
    int[][] cases = {{0, 0, 3}, {1, 0, 3}, {1, 3, 7}, {2, 3, 7}, {3, 3, 7}, {3, 6, 3},
        {4, 6, 3}, {5, 6, 3}, {5, 3, 0}, {6, 3, 0}, {7, 3, 0}, {7, 0, 3}};
    // Case {1, 3, 7}, for example, puts colour 1, up right, in column 7, the last, so its step to
    // column 8 leaves the field and discard is set.
    for (int i = 0; i < cases.length; i++) {
      setColor(cases[i][1], cases[i][2], cases[i][0]);
      game.moveBall(cases[i][1], cases[i][2]);
      assertTrue("colour " + cases[i][0], TestUtil.getFlag(game, "discard"));
    }
  }

  @Test
  public void onlyThreeOrMoreArrowsConnectedBySidesMakeAGroup() throws Exception {
    // two side by side: (0, 0) and (0, 1)
    setColor(0, 0, 1);
    // (0, 1) holds (0 * 3 + 1) % 8 = 1, so (0, 0) now matches it, but two arrows are too few.
    game.checkCombination(0, 0);
    assertEquals(0, flashed());
    // three on a diagonal: (2, 2), (3, 3), (4, 4)
    setColor(3, 3, 0);
    setColor(4, 4, 0);
    game.checkCombination(3, 3);
    assertEquals(0, flashed());
    // an L of three: (2, 2), (2, 3), (3, 3)
    setColor(2, 3, 0);
    game.checkCombination(3, 3);
    assertEquals(3, flashed());
    assertEquals(3, TestUtil.getInt(game, "all_same"));
  }

  @Test
  public void aGroupThatFallsTogetherCountsEachArrowOnceAndTheComboMultiplies() throws Exception {
    setColor(2, 3, 0);
    setColor(3, 3, 0); // with (2, 2): an L of three
    // With automatic and collapsing set and combo_times at 1, a single tick finds the L of three
    // and scores it.
    TestUtil.set(game, "automatic", Boolean.TRUE);
    TestUtil.set(game, "collapsing", Boolean.TRUE);
    TestUtil.set(game, "combo_times", Integer.valueOf(1));
    TestUtil.tick(game, 1);
    assertEquals(3, TestUtil.getInt(game, "all_same"));
    assertEquals(2, TestUtil.getInt(game, "combo_times"));
    // The bonus traced: 5 * (3 + 1) for three arrows, times the combo of 2, is 40, and all_same
    // counts each arrow once.
    assertEquals(5 * (3 + 1) * 2, TestUtil.getInt(game, "bonus_score"));
  }

  @Test
  public void theLimitGameClockHoldsWhileTheGameIsPaused() throws Exception {
    game.setGameMode("Limit Game");
    MyTimer timer = (MyTimer) TestUtil.get(game, "myTimer");
    game.pause();
    // Moving time_stamp back a minute makes the paused span sixty seconds long; a counter under
    // ten seconds shows that minute was not counted.
    timer.time_stamp -= 60 * 1000; // a minute passes in the menu
    game.resume();
    TestUtil.tick(game, 1);
    assertTrue(timer.getTimeCounter() + " ms", timer.getTimeCounter() < 10 * 1000);
  }

  @Test
  public void twoGapsInOneColumnBothClose() throws Exception {
    MySprite[][] ball = (MySprite[][]) TestUtil.get(game, "ball");
    Image[] img = (Image[]) TestUtil.get(game, "img");
    int[][] colors = TestUtil.board(game);
    // The two gaps are made by giving rows 6 and 3 of column 2 the IMG_DISAPPEAR image, leaving
    // their colours as they were.
    ball[6][2].setImage(img[game.IMG_DISAPPEAR]);
    ball[3][2].setImage(img[game.IMG_DISAPPEAR]);
    game.collapseBoard();
    // At most 100 ticks, so a fall that never ends fails the asserts instead of hanging.
    for (int i = 0; i < 100 && TestUtil.getFlag(game, "collapsing"); i++) {
      TestUtil.tick(game, 1);
    }
    // Rows 0 and 1 take new arrows, so only their image is checked; row 5 gets row 4 because row 3
    // was a gap.
    int[] from = {-1, -1, 0, 1, 2, 4, 5}; // the row each arrow of column 2 comes from
    for (int r = 0; r < 7; r++) {
      // Rows are 15 pixels apart, so a settled arrow sits at r * 15.
      assertEquals(r * 15, ball[r][2].getY());
      assertSame(img[ball[r][2].getColor()], ball[r][2].getImage());
      if (from[r] >= 0) {
        assertEquals(colors[from[r]][2], ball[r][2].getColor());
      }
    }
  }

  @Test
  public void sumRotationTakesTheShorterWay() {
    MySprite sprite = new MySprite(0);
    // The expected 4 from 14 to 2 is shorter than the plain difference of 12.
    assertEquals(4, sprite.sumRotation(14, 2));
    assertEquals(8, sprite.sumRotation(0, 8));
    assertEquals(0, sprite.sumRotation(5, 5));
  }
}
