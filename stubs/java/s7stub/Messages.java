package s7stub;

// Stands in for the native S7 core's library S7Messenger (the natives of
// com.zennovio.util.Messenger): a message box shown with JOptionPane, or printed when there is no
// screen.

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class Messages {

    /** uType: an icon (bits 4..7) and a button set (bits 0..3); returns Messenger.RETURN_*. */
    public static int showMessage(String text, String caption, int uType) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(caption + ": " + text);
            return 1;
        }
        int icon;
        switch (uType & 0xF0) {
            case 0x10: icon = JOptionPane.ERROR_MESSAGE; break;
            case 0x20: icon = JOptionPane.QUESTION_MESSAGE; break;
            case 0x30: icon = JOptionPane.WARNING_MESSAGE; break;
            case 0x40: icon = JOptionPane.INFORMATION_MESSAGE; break;
            default: icon = JOptionPane.PLAIN_MESSAGE;
        }
        String[] buttons;
        int[] codes;
        switch (uType & 0x0F) {
            case 1: buttons = new String[] {"OK", "Cancel"}; codes = new int[] {1, 2}; break;
            case 2: buttons = new String[] {"Abort", "Retry", "Ignore"}; codes = new int[] {3, 4, 5}; break;
            case 3: buttons = new String[] {"Yes", "No", "Cancel"}; codes = new int[] {6, 7, 2}; break;
            case 4: buttons = new String[] {"Yes", "No"}; codes = new int[] {6, 7}; break;
            case 5: buttons = new String[] {"Retry", "Cancel"}; codes = new int[] {4, 2}; break;
            case 6: buttons = new String[] {"Cancel", "Try Again", "Continue"}; codes = new int[] {2, 10, 11}; break;
            default: buttons = new String[] {"OK"}; codes = new int[] {1};
        }
        int def = Math.min((uType >> 8) & 3, buttons.length - 1);
        int choice = JOptionPane.showOptionDialog(null, text, caption, JOptionPane.DEFAULT_OPTION, icon, null,
            buttons, buttons[def]);
        // closing the box counts as Cancel where there is one, else as the only or first button
        if (choice < 0) {
            for (int i = 0; i < codes.length; i++)
                if (codes[i] == 2)
                    return 2;
            return codes[0];
        }
        return codes[choice];
    }
}
