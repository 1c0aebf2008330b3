/*
 * Shows a full-screen splash image with the MIDlet vendor name beneath it until a key is pressed
 * or six seconds pass, then tells Framework to move on to the next screen. Create must run before
 * start and before painting, since it sets the image, the Framework and the next screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends FullCanvas {

  private Framework midlet;
  private Displayable next;
  private Image image;
  Timer timer = new Timer();
   
  /** Initializes the splash screen. */
  void Create(Framework midlet, Displayable next) {
    this.midlet = midlet;
    this.next = next;
    try {
      this.image = Image.createImage("/splash.png");
    } catch (IOException ex) {
      this.image = null;
    }
  }
  
  /**
   * Cancels any earlier timer first, so repeated start calls leave only one pending dismissal.
   */
  void start() {
    if (this.timer != null)
      this.timer.cancel();
    timer = new Timer();
    timer.schedule(new TimerTask() {
        public void run() {
          if (timer != null) {
            dismiss();
          }
        }
      }, 6000);
  }
  
  final void dismiss() {
    this.timer.cancel();
    this.midlet.splashScreenDone(this.next);
  }
  
  /** Paints the splash screen. */
  public void paint(Graphics g) {
    Font font;
    int imageWidth = this.image.getWidth();
    int imageHeight = this.image.getHeight();
    int width = this.getWidth();
    int height = this.getHeight();

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
        Font.SIZE_SMALL);

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, width, height);

    // The image and, if it fits, the text line with its 4-pixel gap are centred together: height
    // 160, image 100 and font 12 give (160 - 100 - 16) / 2 = 22.
    int splashY = height - imageHeight;
    if (height >= imageHeight + 4 + font.getHeight()) {
      splashY -= (4 + font.getHeight());
    }
    splashY /= 2;

    g.drawImage(this.image, width / 2, splashY, Graphics.TOP|Graphics.HCENTER);
    splashY += (imageHeight + 4);

    if (height >= splashY + font.getHeight()) {
      g.setFont(font);
      g.setColor(0x000000);
      g.drawString(this.midlet.getAppProperty("MIDlet-Vendor"), width / 2, splashY, Graphics.TOP|Graphics.HCENTER);
    }
  }

  public void keyPressed(int key) {
    this.dismiss();
  }
}
