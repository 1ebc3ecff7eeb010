package dorlavik.input;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class CImageInput {
  static {
    // The native library must load before either native method runs; if it fails, class
    // initialization fails.
    System.loadLibrary("S7Input");
  }

  // Runs the native input on a background thread while an invisible modal dialog blocks the caller;
  // returns the string produced by the native input.
  public static String input(Frame owner, final String dataSource, final String localFolder, final String wndClass, final String parameters) {
    final JDialog waitDialog = new JDialog(owner, "CImageInput.input", true);
    // Whenever the invisible dialog gets focus, it passes the focus on to the window named by
    // wndClass.
    waitDialog.addWindowFocusListener(new WindowFocusListener() {
      public void windowGainedFocus(WindowEvent e) {
        activateWindow(wndClass);
      }
      public void windowLostFocus(WindowEvent e) {
      }
    });
    waitDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    waitDialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
    waitDialog.setUndecorated(true);
    waitDialog.pack();
    final String res[] = new String[1];
    new Thread() {
      public void run() {
        res[0] = externalInput(dataSource, localFolder, parameters);
        // Disposal is posted to the event thread, because Swing components are changed there.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            waitDialog.dispose();
          }
        });
      };
    }.start();
    // Modal show() blocks until the worker hides the dialog, so res[0] is already set when it
    // returns.
    waitDialog.show();
    return res[0];
  }

  public static native String externalInput(String dataSource, String localFolder, String parameters);
  public static native void activateWindow(String wndClass);
}
