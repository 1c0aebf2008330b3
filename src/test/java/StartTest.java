import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
}
