/*
 * Builds a status panel with bevelled labels for x, y, zoom and a message, which the SVG viewer
 * updates. The x and y labels show either pointer coordinates or the view's width and height,
 * depending on which setter ran last. SetMessage shows a temporary text on a background thread for
 * five seconds before restoring the text set by SetMainMessage.
 */
package dorlavik.celleditor.svg;

import com.dorlavik.swing.prefs.ISettings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

final class StatusBar
  extends JPanel {

  public StatusBar(ISettings res) {
    super(new BorderLayout(5, 5));
    this.res = res;
    JPanel p = new JPanel(new BorderLayout(0, 0));
    // One lowered bevel border, shaded from the panel background, is shared by all four labels.
    BevelBorder bb = new BevelBorder(BevelBorder.LOWERED,
      getBackground().brighter().brighter(),
      getBackground(),
      getBackground().darker().darker(),
      getBackground());
    add(BorderLayout.WEST, p);
    xPosition.setBorder(bb);
    xPosition.setPreferredSize(new Dimension(110, 16));
    p.add(BorderLayout.WEST, xPosition);
    yPosition.setBorder(bb);
    yPosition.setPreferredSize(new Dimension(110, 16));
    p.add(BorderLayout.CENTER, yPosition);
    zoom.setBorder(bb);
    zoom.setPreferredSize(new Dimension(70, 16));
    p.add(BorderLayout.EAST, zoom);
    p = new JPanel(new BorderLayout(0, 0));
    message.setBorder(bb);
    p.add(message);
    add(p);
  }

  public void SetXPosition(float x) {
    xPosition.setText("x: " + x);
  }

  public void SetYPosition(float y) {
    yPosition.setText("y: " + y);
  }

  public void SetWidth(float w) {
    xPosition.setText(res.Get("Position.width_letters", "") + " " + w);
  }

  public void SetHeight(float h) {
    yPosition.setText(res.Get("Position.height_letters", "") + " " + h);
  }

  /**
   * Shows the ratio with 1 on the smaller side: f=2 gives "1:2.0", f=0.5 gives "2.0:1" and f=1
   * gives "1:1". The sign of f is dropped.
   */
  public void SetZoom(float f) {
    f = Math.abs(f);
    zoom.setText( ((f >= 1) ? "1" : Format(1 / f)) + ":" +
      ((f <= 1) ? "1" : Format(f)));
  }

  public void SetMessage(String message) {
    // Fixing the preferred width at zero while keeping the current height stops the message text
    // from setting the bar's preferred width.
    setPreferredSize(new Dimension(0, getPreferredSize().height));
    // Interrupting the running thread ends its wait early, after which it writes the main message
    // back.
    if (displayThread != null)
      displayThread.interrupt();
    temporaryMessage = message;
    (displayThread = new DisplayThread()).start();
  }

  public void SetMainMessage(String message) {
    mainMessage = message;
    this.message.setText(mainMessage = message);
    if (displayThread != null) {
      displayThread.interrupt();
      displayThread = null;
    }
    setPreferredSize(new Dimension(0, getPreferredSize().height));
  }

  private static String Format(float f) {
    // Keeps at most six characters, so 3.3333333 becomes "3.3333".
    String s = String.valueOf(f);
    return s.length() > 6 ? s.substring(0, 6) : s;
  }

  private final ISettings res;
  private final JLabel xPosition = new JLabel();
  private final JLabel yPosition = new JLabel();
  private final JLabel zoom = new JLabel();
  private final JLabel message = new JLabel();
  private String mainMessage;
  private String temporaryMessage;
  private Thread displayThread;

  // Shows the temporary message for five seconds, then restores the main one
  private class DisplayThread
    extends Thread {

    private DisplayThread() {
      // NORM_PRIORITY - 4 equals the lowest thread priority, 1.
      setPriority(NORM_PRIORITY - 4);
    }

    public void run() {
      message.setText(temporaryMessage);
      try {
        sleep(5000);
      }
      catch (java.lang.InterruptedException ex) {
      }
      message.setText(mainMessage);
    }

  }

}
