/*
 * Shows any Java array, primitive or object, as a read-only one-column table that lists each
 * element with its index. setEditorValue stores the array and installs a table model that reads it
 * through java.lang.reflect.Array on every query. It also titles the column with the element kind
 * and the length. getEditorValue hands back the same array unchanged, since no cell can be edited.
 */
package dorlavik.celleditor;

import tornetro.ASysType;

import java.awt.BorderLayout;
import java.lang.reflect.Array;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PCEArray
  extends JComponent
  implements SCellEditor
{
/**
 * SCellEditor implementation
 */
  public void setEditorOwner(SCellEditorOwner owner)
  {
    this.owner = owner;
  }

  SCellEditorOwner owner;
  Object value;

  public void setEditorValue(Object value)
  {
    this.value = value;
    // A null value is stored, but the previous model and header stay in place.
    if (value == null)
      return;
    // A new model is made for each value, and it reads PCEArray.this.value at query time, so rows
    // follow whatever array the field holds.
    jTable1.setModel(
      new DefaultTableModel()
    {
      public int getRowCount()
      {
        if (PCEArray.this == null)
          return 0;
        if (PCEArray.this.value == null)
          return 0;
        return Array.getLength(PCEArray.this.value);
      }

      public int getColumnCount()
      {
        return 1;
      }

      public Object getValueAt(int row, int column)
      {
        if (PCEArray.this.value == null)
          return "";
        // Each row is rendered as text; row 2 of int[]{5,7,9} gives "[2] = 9", with primitives
        // boxed by Array.get.
        return "[" + row + "] = " +
          Array.get(PCEArray.this.value, row);
      }

      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    });
    String columnName;
    // type codes as returned by ASysType.fromObject
    switch (ASysType.fromObject(value))
    {
      case 10:
        // The header shows kind and length; a 4-element value with code 12 becomes "Int[4]".
        columnName = "Byte[" + Array.getLength(value) + "]";
        break;
      case 11:
        columnName = "Short[" + Array.getLength(value) + "]";
        break;
      case 12:
        columnName = "Int[" + Array.getLength(value) + "]";
        break;
      case 13:
        columnName = "Long[" + Array.getLength(value) + "]";
        break;
      case 14:
        columnName = "Float[" + Array.getLength(value) + "]";
        break;
      case 15:
        columnName = "Double[" + Array.getLength(value) +
          "]";
        break;
      default:
        // Any code not listed gets the generic header, for example "Array[3]" for three elements.
        columnName = "Array[" + Array.getLength(value) + "]";
        break;
    }
    // This is set after setModel because installing a model rebuilds the table's columns from it,
    // which would discard an earlier header.
    jTable1.getColumnModel().getColumn(0).setHeaderValue(columnName);
  }

  public Object getEditorValue()
  {
    return value;
  }

  public void requestEditorFocus()
  {
    jTable1.requestFocus();
  }

  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  public PCEArray()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable1, null);
  }
}
