/*
 * Plays the game as a player would: each test starts the MIDlet at the menu, picks a mode and
 * presses keys on the game canvas, then reads the game's private fields and board through
 * TestUtil. Most tests end the game's own thread with holdGame, so time moves only through
 * TestUtil.tick and settle. Those that move arrows lay the mixedBoard colours with a few cells
 * changed to set up one move. Others check the screens reached from the menu, the best scores kept
 * per level and mode, and how pausing follows leaving or hiding the canvas and the MIDlet's
 * lifecycle.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The game's jobs, as a player reaches them from the menu. */
public class GameTest {

  /**
   * Sends key presses straight to the canvas, one after another, as the device would.
   */
  private static void press(NokiaCloseableCanvas canvas, int key, int times) {
    for (int i = 0; i < times; i++) {
      canvas.keyPressed(key);
    }
  }

  private static void assertCursor(GameManager game, int row, int column) throws Exception {
    assertEquals(row, TestUtil.getInt(game, "selecting_row"));
    assertEquals(column, TestUtil.getInt(game, "selecting_column"));
  }

  /** Ticks until a group is destroyed for points and the arrows above it fall. */
  private static int[][] destroyAGroup(GameManager game) throws Exception {
    // Five ticks a round include one quarter-second move, and each wait gives up after 100 rounds,
    // leaving the asserts to report a stuck game.
    for (int i = 0; i < 100 && TestUtil.getInt(game, "score") == 0; i++) {
      TestUtil.tick(game, 5);
    }
    // Waits for collapsing too, as the callers compare the cells below the group with the colours
    // that fall into them.
    for (int i = 0; i < 100 && !TestUtil.getFlag(game, "collapsing"); i++) {
      TestUtil.tick(game, 5);
    }
    return TestUtil.board(game);
  }

  @Test
  public void normalGameShowsAFullBoardAndTheCursorMovesAndWraps() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    MySprite[][] ball = (MySprite[][]) TestUtil.get(game, "ball");
    Image[] img = (Image[]) TestUtil.get(game, "img");
    for (int r = 0; r < 7; r++) {
      for (int c = 0; c < 8; c++) {
        // Each cell's image must be the one indexed by its colour, so the board shown matches the
        // colours the rules read.
        assertSame(img[ball[r][c].getColor()], ball[r][c].getImage());
      }
    }

    // The cursor starts near the middle of the 7 by 8 field.
    assertCursor(game, 3, 4);
    // key, times pressed, then the cursor's row and column
    int[][] moves = {{Canvas.KEY_NUM4, 5, 3, 7}, {-4, 1, 3, 0}, {-3, 1, 3, 7},
        {Canvas.KEY_NUM6, 1, 3, 0}, {Canvas.KEY_NUM2, 4, 6, 0}, {-2, 1, 0, 0},
        {-1, 1, 6, 0}, {Canvas.KEY_NUM8, 1, 0, 0}};
    // Traced from (3, 4): five presses of 4 step left past column 0 to 7; -4 steps right, wrapping
    // to 0, and -3 back to 7; 6 wraps to 0; four presses of 2 step up past row 0 to 6; -2 steps
    // down to 0, -1 up to 6 and 8 down to 0.
    for (int i = 0; i < moves.length; i++) {
      press(canvas, moves[i][0], moves[i][1]);
      assertCursor(game, moves[i][2], moves[i][3]);
    }
  }

  @Test
  public void fiveMovesTheSelectedArrowTheWayItsColourPoints() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    // (3, 4) holds (3 * 3 + 4) % 8 = 5 and (4, 3) holds (4 * 3 + 3) % 8 = 7; after the swap the
    // cursor follows the moved arrow.
    int[][] colors = TestUtil.mixedBoard();
    TestUtil.setBoard(game, colors);

    // colour 5 points down left: it changes places with the arrow there
    press(canvas, Canvas.KEY_NUM5, 1);
    TestUtil.settle(game);
    colors[3][4] = 7;
    colors[4][3] = 5;
    assertArrayEquals(colors, TestUtil.board(game));
    assertCursor(game, 4, 3);
  }

  @Test
  public void anArrowAtTheEdgeIsPushedOffAndItsColumnRefills() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    int[][] colors = TestUtil.mixedBoard();
    colors[6][4] = 4; // points down
    TestUtil.setBoard(game, colors);

    // Three presses of 8 take the cursor from row 3 to (6, 4), the bottom cell, whose colour 4
    // points down off the field.
    press(canvas, Canvas.KEY_NUM8, 3);
    press(canvas, Canvas.KEY_NUM5, 1);
    TestUtil.settle(game);
    int[][] board = TestUtil.board(game);
    // The column shifts down one row; the new top arrow's colour is not fixed, so it is copied
    // from the board before comparing.
    for (int r = 6; r > 0; r--) {
      colors[r][4] = colors[r - 1][4];
    }
    colors[0][4] = board[0][4];
    assertArrayEquals(colors, board);
    // Nothing was destroyed, so the score stays 0.
    assertEquals(0, TestUtil.getInt(game, "score"));
  }

  @Test
  public void aPushedOffArrowWhoseColumnFallsIntoAGroupDestroysJustThatGroup() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    int[][] colors = TestUtil.mixedBoard();
    colors[6][3] = 1;
    colors[6][5] = 1;
    colors[5][4] = 1; // falls between them when (6, 4) is pushed off
    colors[6][4] = 4;
    TestUtil.setBoard(game, colors);

    press(canvas, Canvas.KEY_NUM5, 1); // first a move with no group: (3, 4) to (4, 3)
    TestUtil.settle(game);
    // From (4, 3), where the first move left the cursor, two presses of 8 reach (6, 3) and 6
    // reaches (6, 4).
    press(canvas, Canvas.KEY_NUM8, 2);
    press(canvas, Canvas.KEY_NUM6, 1);
    press(canvas, Canvas.KEY_NUM5, 1);
    // Once (6, 4) is pushed off, column 4 falls and the 1 from (5, 4) lands between the 1s at (6,
    // 3) and (6, 5), a row of three.
    int[][] board = destroyAGroup(game);
    // A group of three scores 5 * (3 + 1) = 20.
    assertEquals(5 * (3 + 1), TestUtil.getInt(game, "score"));
    // Each bottom cell is filled from the row above; column 4 has fallen twice, so (6, 4) holds
    // what began at (4, 4).
    assertEquals(colors[5][3], board[6][3]);
    assertEquals(colors[4][4], board[6][4]);
    assertEquals(colors[5][5], board[6][5]);
  }

  @Test
  public void threeConnectedArrowsAreDestroyedForScoreAndTime() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    int[][] colors = TestUtil.mixedBoard();
    // (6, 3) already holds (18 + 3) % 8 = 5, so the 5 moved from (3, 4) to (4, 3) completes a
    // column of three.
    colors[5][3] = 5; // with (6, 3), waits for the 5 at (3, 4)
    TestUtil.setBoard(game, colors);
    int time = TestUtil.getInt(game, "remaining_time");

    press(canvas, Canvas.KEY_NUM5, 1);
    int[][] board = destroyAGroup(game);
    assertEquals(5 * (3 + 1), TestUtil.getInt(game, "score"));
    // Destroying three arrows adds 3 to the remaining time.
    assertEquals(time + 3, TestUtil.getInt(game, "remaining_time"));
    // Column 3 falls three rows, so rows 1 to 3 land in rows 4 to 6.
    assertEquals(colors[1][3], board[4][3]);
    assertEquals(colors[2][3], board[5][3]);
    assertEquals(colors[3][3], board[6][3]);
  }

  @Test
  public void normalGameEndsWhenTimeRunsOutAndKeepsTheBestScorePerLevel() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    // A best of 40 is stored for level 1, the normal level a fresh start uses, so the game's 30
    // does not replace it.
    Scores.setMarathonScore(1, 40);
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    TestUtil.set(game, "score", Integer.valueOf(30));
    // With no time left, the next ticks end the game.
    TestUtil.set(game, "remaining_time", Integer.valueOf(0));
    TestUtil.tick(game, 5);
    assertTrue(TestUtil.getFlag(game, "isGameOver"));
    StringBuffer text = new StringBuffer();
    game.paint(TestUtil.recorder(text));
    assertTrue(text.toString(), text.toString().indexOf("GAME OVER\nSCORE 30\n") >= 0);
    assertEquals(40, Scores.getMarathonScore(1));
    assertFalse(TestUtil.getFlag(game, "bNewScore"));

    // At level 2, which has no best yet, the same 30 becomes that level's best and bNewScore is
    // set, while level 1 and the limit game's best stay as they were.
    Settings.setUseLevel((byte) 2);
    canvas.keyPressed(-6);
    TestUtil.newGame(midlet, "Normal Game");
    game = TestUtil.holdGame(midlet);
    TestUtil.set(game, "score", Integer.valueOf(30));
    TestUtil.set(game, "remaining_time", Integer.valueOf(0));
    TestUtil.tick(game, 5);
    assertTrue(TestUtil.getFlag(game, "bNewScore"));
    assertEquals(30, Scores.getMarathonScore(2));
    assertEquals(40, Scores.getMarathonScore(1));
    assertEquals(0, Scores.get5MinsScore());
  }

  @Test
  public void limitGameEndsAfterFiveMinutesAndKeepsItsOwnBestScore() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    TestUtil.newGame(midlet, "Limit Game");
    GameManager game = TestUtil.holdGame(midlet);
    TestUtil.set(game, "score", Integer.valueOf(25));
    MyTimer timer = (MyTimer) TestUtil.get(game, "myTimer");
    // The clock is set two seconds short of five minutes: ten ticks run at once do not end the
    // game, but reaching 5 * 60 * 1000 ms does.
    timer.time_counter = 5 * 60 * 1000 - 2000;
    TestUtil.tick(game, 10);
    assertFalse(TestUtil.getFlag(game, "isGameOver"));
    timer.time_counter = 5 * 60 * 1000;
    TestUtil.tick(game, 10);
    assertTrue(TestUtil.getFlag(game, "isGameOver"));
    // The limit game keeps its best apart from the per-level bests.
    assertEquals(25, Scores.get5MinsScore());
    assertEquals(0, Scores.getMarathonScore(1));
  }

  @Test
  public void textScreensShowTheScoresTheInstructionsAndTheSuite() {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    Scores.setMarathonScore(0, 11);
    Scores.setMarathonScore(1, 22);
    Scores.setMarathonScore(2, 12345678);
    Scores.set5MinsScore(44);
    // Bests are stored before each screen opens; the eight-digit score is shown in full.
    String[][] screens = {
        {"Top Scores", "NORMAL GAME\nEasy   : 11\nNormal : 22\nHard   : 12345678\nLIMIT GAME\nScore : 44"},
        {"Instructions", "Select colored arrow you want to move. "},
        {"About", "Arrow\nVersion 1.0.0\nCopyright 2003 Arrow Developers"}};
    for (int i = 0; i < screens.length; i++) {
      TestUtil.choose(midlet.mainMenu, screens[i][0]);
      TextScreen screen = (TextScreen) TestUtil.waitFor(midlet, TextScreen.class);
      // Only the start of each text is compared, so the rest may change freely.
      assertTrue(((StringItem) screen.get(0)).getText().startsWith(screens[i][1]));
      TestUtil.back(screen);
      TestUtil.waitFor(midlet, MainMenu.class);
    }
  }

  @Test
  public void theGamePausesWhenLeftOrHiddenAndAKeyResumesIt() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    NokiaCloseableCanvas canvas = TestUtil.newGame(midlet, "Normal Game");
    GameManager game = midlet.gameManager;
    // Each of these codes leaves the game for the menu and pauses it; Continue shows the canvas
    // again but the game stays paused.
    int[] closeKeys = {-6, -7, -5};
    for (int i = 0; i < closeKeys.length; i++) {
      canvas.keyPressed(closeKeys[i]);
      TestUtil.waitFor(midlet, MainMenu.class);
      assertTrue(game.isPaused());
      TestUtil.choose(midlet.mainMenu, "Continue");
      TestUtil.waitFor(midlet, NokiaCloseableCanvas.class);
    }
    StringBuffer text = new StringBuffer();
    game.paint(TestUtil.recorder(text));
    // While paused, the canvas paints only this prompt, and a key such as 1 resumes the game.
    assertEquals("Press a key to resume\n", text.toString());
    canvas.keyPressed(Canvas.KEY_NUM1);
    assertFalse(game.isPaused());

    // hidden by another screen, as by a call
    Display.getDisplay(midlet).setCurrent(new TextScreen(midlet, "", "", ""));
    TestUtil.waitFor(midlet, TextScreen.class);
    // The pause after hiding does not come at once, so the test polls for up to five seconds.
    for (int i = 0; i < 500 && !game.isPaused(); i++) {
      TestUtil.sleep(10);
    }
    assertTrue(game.isPaused());
    Display.getDisplay(midlet).setCurrent(canvas);
    TestUtil.waitFor(midlet, NokiaCloseableCanvas.class);
    canvas.keyPressed(Canvas.KEY_NUM1);

    // pauseApp and startApp pause and resume the game without a key.
    midlet.pauseApp();
    assertTrue(game.isPaused());
    midlet.startApp();
    assertFalse(game.isPaused());

    midlet.destroyApp(true);
    // destroyApp ends the game's thread and clears its reference.
    assertNull(TestUtil.get(game, "animationThread"));
  }
}
