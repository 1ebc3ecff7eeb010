/*
 * Lets the user choose the type into which the text held in a PasteInfo is converted. The list
 * shows the type names from getTextListElements, labelled through the resource bundle. Selecting a
 * type updates the hint label and enables OK. OK parses pasteInfo.text into the chosen type and
 * writes the object and the type name back into the same PasteInfo, which the caller reads after
 * the dialog hides. A failed parse shows an error and keeps the dialog open, while Cancel or
 * closing just hides it and leaves result untouched.
 */
package dorlavik.table;

import tornetro.ASysType;
import tornetro.lib.AStrings;
import tornetro.swing.AJOptionPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PasteSpecialDialog extends JDialog
{
    /**
     * This shared bundle supplies the labels, the per-type display texts (key "text" plus the type
     * name) and both hint patterns.
     */
    static final ResourceBundle pasteSpecial = ResourceBundle.getBundle("dorlavik.table.pasteSpecial");
    /**
     * Holds both the dialog's input (text) and its output (result, pasteAs); the caller owns it
     * and reads it after the dialog is hidden.
     */
    final PasteInfo pasteInfo;

    public PasteSpecialDialog(Frame parent, boolean modal, PasteInfo pasteInfo)
    {
        super(parent, modal);
        this.pasteInfo = pasteInfo;
        initComponents();
        // Pins the hint label to the preferred size it has with the default text, so later, longer
        // hints do not change the layout of the packed dialog.
        jLabelHint.setPreferredSize(jLabelHint.getPreferredSize());
        jList1.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e) 
            {
                // With no selection, OK is disabled and the default hint comes back. Otherwise the
                // hint pattern is formatted with the element, whose toString gives its localized
                // name.
                int index = jList1.getSelectedIndex();
                jButtonOk.setEnabled(index >= 0);
                if(index < 0)
                {
                    jLabelHint.setText(pasteSpecial.getString("hintPatternDefault"));
                    return;
                }
                ListElement listElement = (ListElement)jList1.getModel().getElementAt(index);
                jLabelHint.setText(MessageFormat.format(pasteSpecial.getString("hintPattern"), listElement));
            }
        });
        // Enter anywhere in the dialog clicks OK.
        getRootPane().setDefaultButton(jButtonOk);
        setLocationRelativeTo(parent);
    }

    private void initComponents()
    {
        // Builds the layout: the two buttons are stacked in a one-column grid on the east side,
        // the labelled type list fills the center, and the titled hint label sits below the list.
        // pack sizes the dialog before the constructor centres it on the parent.
        jPanel5 = new JPanel();
        jPanel4 = new JPanel();
        jPanel2 = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList();
        jLabelHint = new JLabel();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(pasteSpecial.getString("Paste_Special"));
        setResizable(false);
        addWindowListener(new WindowAdapter() 
        {
            public void windowOpened(WindowEvent evt)
            {
                formWindowOpened(evt);
            }

            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });
        jPanel5.setLayout(new BorderLayout());
        jPanel5.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
        jPanel4.setLayout(new BorderLayout());
        jPanel4.setBorder(new EmptyBorder(new Insets(0, 4, 0, 0)));
        jPanel2.setLayout(new GridLayout(0, 1));
        jButtonOk.setText(pasteSpecial.getString("OK"));
        jButtonOk.addActionListener(new ActionListener()
         {
             public void actionPerformed(ActionEvent evt)
             {
                 jButtonOkActionPerformed(evt);
             }
        });
        jPanel2.add(jButtonOk);
        jButtonCancel.setText(pasteSpecial.getString("Cancel"));
        jButtonCancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonCancel);
        jPanel4.add(jPanel2, "North");
        jPanel5.add(jPanel4, "East");
        jPanel1.setLayout(new BorderLayout());
        jPanel3.setLayout(new BorderLayout());
        jLabel2.setDisplayedMnemonic('A');
        // The label's mnemonic moves focus to the list.
        jLabel2.setLabelFor(jList1);
        jLabel2.setText(pasteSpecial.getString("Paste_As"));
        jPanel3.add(jLabel2, "North");
        jList1.setModel(getListModel());
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jList1);
        jPanel3.add(jScrollPane1, "Center");
        jPanel1.add(jPanel3, "Center");
        jLabelHint.setText(pasteSpecial.getString("hintPatternDefault"));
        jLabelHint.setVerticalAlignment(SwingConstants.TOP);
        jLabelHint.setBorder(new TitledBorder(pasteSpecial.getString("ResultHeader")));
        jPanel1.add(jLabelHint, "South");
        jPanel5.add(jPanel1, "Center");
        getContentPane().add(jPanel5, "Center");
        pack();
    }

    private void formWindowOpened(WindowEvent evt)
    {
        jList1.requestFocus();
        // Selecting index 0 fires the selection listener, so OK starts enabled and the hint
        // describes the first type.
        jList1.setSelectedIndex(0);
    }

    /**
     * Splits the text into lines and parses each line into a primitive array for type codes 10 to
     * 15 (byte through double); any other code returns null. The CRLF and LFCR alternatives come
     * first, so a two-character break is not split twice. For example, type 12 with "1\n2\n" gives
     * int[]{1, 2}, because split drops trailing empty entries. An empty text still splits into one
     * empty entry, which fails to parse.
     */
    Object getArrayFromText(int type, String text)
    {
        String[] textNumbers = text.split("\\r\\n|\\n\\r|\\n|\\r");
        Object result;
        switch(type)
        {
        case 10: result = new byte[textNumbers.length];
            break;
        case 11: result = new short[textNumbers.length];
            break;
        case 12: result = new int[textNumbers.length];
            break;
        case 13: result = new long[textNumbers.length];
            break;
        case 14: result = new float[textNumbers.length];
            break;
        case 15: result = new double[textNumbers.length];
            break;
        default: return null;
        }
        // Uses the same codes as above to store each parsed line through reflection; a bad line
        // throws NumberFormatException to the caller.
        for(int i = 0; i < textNumbers.length; i++)
            switch(type)
            {
            case 10: java.lang.reflect.Array.setByte(result, i, Byte.parseByte(textNumbers[i]));
                break;
            case 11: java.lang.reflect.Array.setShort(result, i, Short.parseShort(textNumbers[i]));
                break;
            case 12: java.lang.reflect.Array.setInt(result, i, Integer.parseInt(textNumbers[i]));
                break;
            case 13: java.lang.reflect.Array.setLong(result, i, Long.parseLong(textNumbers[i]));
                break;
            case 14: java.lang.reflect.Array.setFloat(result, i, Float.parseFloat(textNumbers[i]));
                break;
            case 15: java.lang.reflect.Array.setDouble(result, i, Double.parseDouble(textNumbers[i]));
                break;
            }
        return result;
    }

    private void jButtonOkActionPerformed(ActionEvent evt)
    {
        // Cleared first, so a failed or unknown conversion leaves null rather than an object from
        // an earlier OK.
        pasteInfo.result = null;
        int index = jList1.getSelectedIndex();
        // OK is enabled only while something is selected, so the index is not negative here.
        assert index >= 0;
        ListElement listElement = (ListElement)jList1.getModel().getElementAt(index);
        // pasteAs is recorded before conversion, so it is set even when parsing then fails.
        pasteInfo.pasteAs = listElement.type;
        // The code from ASysType.fromName picks the branch. Codes 1 to 7 parse with the wrapper
        // constructors, where Boolean never throws and gives true only for "true" in any case.
        // Codes 8 and 9 keep the text as it is, 10 to 15 build arrays, and any other code leaves
        // null.
        int type = ASysType.fromName(listElement.type);
        try
        {
            switch(type)
            {
            case 1: pasteInfo.result = new Byte(pasteInfo.text);
                break;
            case 2: pasteInfo.result = new Short(pasteInfo.text);
                break;
            case 3: pasteInfo.result = new Integer(pasteInfo.text);
                break;
            case 4: pasteInfo.result = new Long(pasteInfo.text);
                break;
            case 5: pasteInfo.result = new Float(pasteInfo.text);
                break;
            case 6: pasteInfo.result = new Double(pasteInfo.text);
                break;
            case 7: pasteInfo.result = new Boolean(pasteInfo.text);
                break;
            case 8: pasteInfo.result = pasteInfo.text;
                break;

            case 9: pasteInfo.result = pasteInfo.text;
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                pasteInfo.result = getArrayFromText(type, pasteInfo.text);
                break;
            default:
                pasteInfo.result = null;
                break;
            }
        } 
        catch(Throwable e)
        {
            // The failure is printed, and its message is cut to 256 characters plus "..." and
            // escaped for the HTML dialog. Returning here skips closeDialog, so the user can pick
            // another type.
            e.printStackTrace();
            String err = e.getLocalizedMessage();
            if(err.length() > 256)
                err = new StringBuffer().append(err.substring(0, 256)).append("...").toString();
            AJOptionPane.showMessageDialog(this, 
                new StringBuffer().append("<html>").append(AStrings.ctrlsToXml(err)).toString(),
                pasteSpecial.getString("errorMessageTitle"), 
                0);
            return;
        }
        // Success hides the dialog, which releases a modal show in the caller.
        closeDialog(null);
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) 
    {
        closeDialog(null);
    }

    /**
     * Only hides; the window's DISPOSE_ON_CLOSE operation disposes it when the close button is
     * used.
     */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
    }

    public static void main(String args[]) 
    {
        // Shows the dialog modally on a new frame with an empty PasteInfo.
        new PasteSpecialDialog(new JFrame(), true, new PasteInfo()).show();
    }

    /**
     * Type names in display order. Each one needs a "text" plus name key in the bundle, and it is
     * converted only if ASysType.fromName maps it to a code the OK handler handles.
     */
    ListElement[] getTextListElements()
    {
        return new ListElement[] {
            new ListElement("String"), new ListElement("Byte"), new ListElement("Short"), 
            new ListElement("Int"), new ListElement("Long"), new ListElement("Float"), 
            new ListElement("Double"), new ListElement("Byte[]"), new ListElement("Short[]"), 
            new ListElement("Int[]"), new ListElement("Long[]"), new ListElement("Float[]"), 
            new ListElement("Double[]")
        };
    }

    ListModel getListModel()
    {
	    // A read-only model over the array, which is fetched once when the model is created.
	    return new AbstractListModel() 
	    {
            ListElement listElements[] = (PasteSpecialDialog.this).getTextListElements();

            public int getSize() { return listElements.length; }
            public Object getElementAt(int i) { return listElements[i]; }
        };
    }

    /**
     * Looks up a class by name and turns the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } 
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Wraps one type name. Its toString gives the localized label that both the list and the hint
     * message show.
     */
    class ListElement
    {
        final String type;

        ListElement(String type)
        {
            this.type = type;
        }

        public String toString()
        {
            return pasteSpecial.getString(new StringBuffer().append("text").append(type).toString());
        }
    }

    /**
     * The caller fills in text (this dialog never reads row or col); OK writes result and pasteAs.
     */
    static class PasteInfo
    {
        String text;
        int row;
        int col;
        Object result;
        String pasteAs;
    }
 



 
    private JButton jButtonCancel;
    private JScrollPane jScrollPane1;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JList jList1;
    private JButton jButtonOk;
    private JPanel jPanel1;
 	private JLabel jLabelHint;
 }
