package com.zennovio.util;

/**
 * The Java wrapper for native functions implemented in the library <code>S7Messenger</code>.
 * The functions suggest the user-friendly way for calling <code>MessageBox</code> Win32 functions.
 */
public class Messenger
{
	/**
	 * Icon types use bits 4-7 and are combined with a button set and other flags by bitwise OR;
	 * e.g. WARNING_MESSAGE | YES_NO_OPTION = 0x34.
	 */
	public static final int PLAIN_MESSAGE = 0x00000000; 
	public static final int ERROR_MESSAGE = 0x00000010; 
	public static final int QUESTION_MESSAGE = 0x00000020;
	public static final int WARNING_MESSAGE = 0x00000030;
	public static final int INFORMATION_MESSAGE = 0x00000040;
 
	public static final int OK_OPTION = 0x00000000;
	public static final int OK_CANCEL_OPTION = 0x00000001;
	public static final int ABORT_RETRY_IGNORE_OPTION = 0x00000002;
	public static final int YES_NO_CANCEL_OPTION = 0x00000003;
	public static final int YES_NO_OPTION = 0x00000004;
	public static final int RETRY_CANCEL_OPTION  = 0x00000005;
	public static final int CANCEL_TRYAGAIN_CONTINUE_OPTION	= 0x00000006;
	public static final int HELP_OPTION = 0x00004000;

	/**
	 * The default button is selected through bits 8-9.
	 */
	public static final int DEFBUTTON1_OPTION =  0x00000000;
	public static final int DEFBUTTON2_OPTION = 0x00000100;
	public static final int DEFBUTTON3_OPTION = 0x00000200;
	public static final int DEFBUTTON4_OPTION = 0x00000300;

	public static final int APP_MODAL = 0x00000000;
	public static final int SYSTEM_MODAL =  0x00001000;
	public static final int TASK_MODAL = 0x00002000;

	public static final int NO_FOCUS = 0x00008000;
	public static final int SET_FOREGROUND = 0x00010000;
	public static final int DEFAULT_DESKTOP_ONLY = 0x00020000;
	public static final int TOPMOST = 0x00040000;

	/**
	 * Values returned by showMessage, identifying the button the user chose.
	 */
	public static final int RETURN_OK = 1;
	public static final int RETURN_CANCEL = 2;
	public static final int RETURN_ABORT = 3;
	public static final int RETURN_RETRY = 4;
	public static final int RETURN_IGNORE = 5;
	public static final int RETURN_YES = 6;
	public static final int RETURN_NO = 7;
	public static final int RETURN_CLOSE = 8;
	public static final int RETURN_HELP = 9;
	public static final int RETURN_TRYAGAIN = 10;
	public static final int RETURN_CONTINUE = 11;

	/**
	 * Shows a plain message with specified title.
	 */
	public static int showMessage(String lpText, String lpCaption)
	{
		// With OK_OPTION being 0, a plain message shows only an OK button.
		return showMessage(lpText, lpCaption, PLAIN_MESSAGE);
	}

	/**
	 * Shows a plain message with default title "<code>ZENNOVIO</code>".
	 */
	public static int showMessage(String lpText)
	{
		return showMessage(lpText, "ZENNOVIO", PLAIN_MESSAGE);
	}

	/**
	 * Wrapper for native function of a MessageBox Win32 API very similar to JOptionPane. (uType see above).
	 */
	public static native int showMessage(String lpText, String lpCaption, int uType);

	static {
		// Without the library, the first call to Messenger throws UnsatisfiedLinkError and later
		// calls throw NoClassDefFoundError.
		System.loadLibrary("S7Messenger");
	}
}
