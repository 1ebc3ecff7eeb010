/*
 * Serves as the base of a cell editor component that hosts a toolbar and a print action supplied
 * by its owner. setEditorOwner must be called first, since it stores the owner and reads the
 * editor element from it. Each non-null value passed to setEditorValue calls Edit, and the first
 * one also runs BeginEdit to build the toolbar and register the print listener. A null value runs
 * EndEdit, which unregisters that listener. Subclasses supply Edit and may override Print.
 */
package dorlavik.celleditor.fop;

import com.dorlavik.swing.outfitter.IOutfitHost;
import com.dorlavik.text.sgml.xml.fop.FopUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.w3c.dom.Element;

import dorlavik.celleditor.SCellEditor;
import dorlavik.celleditor.SCellEditorEvent;
import dorlavik.celleditor.SCellEditorOwner;

public abstract class AbstractCellEditor
  extends JComponent
  implements SCellEditor, IOutfitHost {

  public void setEditorOwner(SCellEditorOwner newOwner) {
    owner = newOwner;
    element = owner.getEditorElement();
  }

  /**
   * Because isFirstTime is never reset, BeginEdit runs at most once per instance, even after a
   * null value has ended editing.
   */
  public void setEditorValue(Object newValue) {
    value = newValue;
    if (newValue == null)
      EndEdit();
    else {

      if (isFirstTime) {
        isFirstTime = false;
        BeginEdit();
      }

      Edit();
    }
  }

  public Object getEditorValue() {
    return value;
  }

  protected void BeginEdit() {
    toolbar = owner.newEditorToolBar();
    setLayout(new BorderLayout());
    add(toolbar, BorderLayout.NORTH);
    owner.addSystemActionListener(ACTION_PRINT,
      printListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // A true result from Print fires ACTION_PRINT and false fires ACTION_PRINT_CANCEL; the
            // default Print throws, which is logged instead of firing any event.
            owner.fireActionPerformed(new SCellEditorEvent(
              AbstractCellEditor.this,
              Print(owner.getPrintRequestAttributeSet()) ?
              ACTION_PRINT : ACTION_PRINT_CANCEL));
          }
          catch (PrintNotDefinedException x) {
            FopUtility.GetDorlavikLogger().error("(AbstractCellEditor) Print action is not defined");
          }
        }
      });
  }

  protected static final class PrintNotDefinedException
    extends Exception {
  }

  protected void EndEdit() {
    unhookPrint();
  }

  protected abstract void Edit();

  /**
   * The default signals that printing is unsupported; an override returns true to report a print
   * and false to report a cancel.
   */
  protected boolean Print(PrintRequestAttributeSet printRequestAttributeSet) throws
    PrintNotDefinedException {
    throw new PrintNotDefinedException();
  }

  protected final void unhookPrint() {
    owner.removeSystemActionListener(ACTION_PRINT, printListener);
  }

  protected SCellEditorOwner owner;
  protected Object value;
  protected JToolBar toolbar;
  final protected static String ACTION_PRINT = "print";
  final protected static String ACTION_PRINT_CANCEL = "print-cancel";
  protected Element element;
  private boolean isFirstTime = true;
  private ActionListener printListener;
}
