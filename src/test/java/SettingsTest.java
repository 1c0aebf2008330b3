/*
 * Checks the three settings through the Settings screen and their effects in a game: the level
 * sets a normal game's starting time, and sound and vibration decide whether destroying a group
 * plays a tone and vibrates. What the device does is caught by pointing standard output at a
 * buffer, as the sound and vibration classes print their actions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {

  /** Chooses a value for a setting of the Settings screen, as the player does. */
  private static void save(ArrowMIDlet midlet, String entry, int selected, String value) {
    TestUtil.choose(midlet.settingsScreen, entry);
    SettingEditor editor = (SettingEditor) TestUtil.waitFor(midlet, SettingEditor.class);
    // The editor must open on the current value, which shows easy, normal and hard as indices 0, 1
    // and 2; choosing a value ends with an alert.
    assertEquals(selected, editor.getSelectedIndex());
    TestUtil.choose(editor, value);
    TestUtil.waitFor(midlet, Alert.class);
  }

  @Test
  public void eachSettingIsSavedShownAndReadBack() {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    TestUtil.choose(midlet.mainMenu, "Settings");
    TestUtil.waitFor(midlet, SettingsScreen.class);
    save(midlet, "Level : normal", 1, "hard");
    save(midlet, "Sound : on", 0, "off");
    save(midlet, "Vibration : on", 0, "off");
    assertEquals("Level : hard", midlet.settingsScreen.getString(0));
    assertEquals("Sound : off", midlet.settingsScreen.getString(1));
    assertEquals("Vibration : off", midlet.settingsScreen.getString(2));

    // a new Settings screen reads them from the record store
    TestUtil.back(midlet.settingsScreen);
    TestUtil.choose(TestUtil.waitFor(midlet, MainMenu.class), "Settings");
    TestUtil.waitFor(midlet, SettingsScreen.class);
    // The preselected indices 2, 1 and 1 show the new screen read back hard, off and off.
    save(midlet, "Level : hard", 2, "easy");
    save(midlet, "Sound : off", 1, "on");
    save(midlet, "Vibration : off", 1, "on");
    assertEquals(0, Settings.getUseLevel());
    assertTrue(Settings.getUseSound() && Settings.getUseVibration());
  }

  @Test
  public void aNewNormalGameStartsWithTheTimeOfTheSavedLevel() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    // Starting times for easy, normal and hard: 750, then 750 / 2 = 375 and 750 / 3 = 250.
    int[] times = {750, 375, 250};
    for (byte level = 0; level < 3; level++) {
      Settings.setUseLevel(level);
      TestUtil.newGame(midlet, "Normal Game");
      GameManager game = TestUtil.holdGame(midlet);
      assertEquals(level, TestUtil.getInt(game, "gameLevel"));
      int time = TestUtil.getInt(game, "remaining_time");
      // the game's thread may have taken a tick or two
      assertTrue(time + " of " + times[level], time <= times[level] && time > times[level] - 10);
      // closePressed leaves the game, so the next round starts a new one from the menu.
      game.closePressed();
    }
  }

  /** Destroys three arrows and returns what the device did meanwhile. */
  private static String destroyThree(ArrowMIDlet midlet) throws Exception {
    TestUtil.newGame(midlet, "Normal Game");
    GameManager game = TestUtil.holdGame(midlet);
    int[][] colors = TestUtil.mixedBoard();
    // As in the three-arrow test, pressing 5 at (3, 4) makes a column of three in column 3.
    colors[5][3] = 5;
    TestUtil.setBoard(game, colors);
    PrintStream out = System.out;
    ByteArrayOutputStream device = new ByteArrayOutputStream();
    // Autoflush sends each printed line to the buffer at once, and the finally block restores the
    // console even if a tick throws.
    System.setOut(new PrintStream(device, true));
    try {
      game.keyAction(Canvas.KEY_NUM5);
      TestUtil.tick(game, 60);
    } finally {
      System.setOut(out);
    }
    game.closePressed();
    return device.toString();
  }

  @Test
  public void soundAndVibrationFollowTheirSettings() throws Exception {
    ArrowMIDlet midlet = TestUtil.startAtMenu();
    String device = destroyThree(midlet);
    // With both settings on, the tone and the vibration each print a line.
    assertTrue(device, device.indexOf("Sound: tone of 17 bytes played") >= 0);
    assertTrue(device, device.indexOf("DeviceControl: vibration of 100 for 300 ms") >= 0);

    Settings.setUseSound(false);
    Settings.setUseVibration(false);
    device = destroyThree(midlet);
    // With both off, neither line appears.
    assertEquals(-1, device.indexOf("played"));
    assertEquals(-1, device.indexOf("vibration of"));
  }
}
