/*
 * Navigates and edits a grid of cells held by an AppletContext, addressed by row and column Links
 * and read in row-major order. A cell holds either a function name with named arguments, whose
 * signatures come from S7SysProcInfo lookups, or a plain value. Image-producing functions and
 * AImage values are recognised so that a chain of image operations can be followed backward.
 * insertFunction and deleteFunction shift a block of cells one position forward or back and use
 * changeLinks to rewrite any function argument that pointed at a moved cell. The state they share
 * is the context grid plus chainWrapLength, which replaces the grid width when nextLink wraps a
 * sequence and when expandTable probes for room.
 */
package com.zennovio.applets.designer;

import tornetro.ASysEnv;
import tornetro.ASysProcInfo;
import tornetro.lib.AImage;
import tornetro.s7.S7SysProcInfo;

import com.zennovio.model.applet.AppletContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import dorlavik.cell.Link;
import dorlavik.cell.TypeCast;

public class DesignerTool {

  private AppletContext context;
  /**
   * Default of 5 means a wrapped chain rows over after column 4, whatever the grid width.
   */
  private int chainWrapLength = 5;

  public DesignerTool(AppletContext context) {
    this.context = context;
  }

  public void setWrapLength(int wrapLength) {
    this.chainWrapLength = wrapLength;
  }

  /**
   * Steps one cell back in row-major order, wrapping from column 0 to the last grid column of the
   * previous row; (0,0) has no predecessor and gives null. With 4 columns, (2,0) gives (1,3).
   */
  public Link prevLink(Link link) {
    if (link == null) return null;

    Link.Link2D pos = link.get2D();
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    int col = pos.col;
    int row = pos.row;

    if (col == 0 && row == 0) return null;
    col--;
    if (col < 0) {
      col = colMax - 1;
      row--;
    }

    return new Link(row, col);
  }

  /**
   * With wrapSequence true a row is chainWrapLength cells wide, so with the default 5, (0,4) gives
   * (1,0) even on a wider grid; with false the grid width is used. Null comes back only from the
   * last column of the last row.
   */
  public Link nextLink(Link link, boolean wrapSequence) {
    if (link == null) return null;

    Link.Link2D pos = link.get2D();
    int colMax = (wrapSequence ? chainWrapLength : context.getColCount());
    int rowMax = context.getRowCount();

    int col = pos.col;
    int row = pos.row;

    if (col == colMax - 1 && row == rowMax - 1) return null;
    col++;
    if (col >= colMax) {
      col = 0;
      row++;
    }

    return new Link(row, col);
  }

  /**
   * Strict row-major comparison, so equal links and null arguments both give false.
   */
  public boolean linkPrecedes(Link l1, Link l2) {
    if (l1 == null || l2 == null) return false;

    Link.Link2D pos1 = l1.get2D();
    Link.Link2D pos2 = l2.get2D();
    return pos1.row < pos2.row || (pos1.row == pos2.row && pos1.col < pos2.col);
  }

  /**
   * A String value is parsed as a TypeCast description, and its class name alone then decides the
   * result, replacing the instanceof test.
   */
  public boolean isImage(Link link) {
    Object val = context.getValueAt(link);
    boolean result = val instanceof AImage;
    if (val instanceof String) {
      TypeCast cast = TypeCast.createFromXml((String) val);
      result = cast != null && "AImage".equals(cast.getClassName());
    }
    return result;
  }

  /**
   * The start cell itself is never tested; the search moves left within its row and gives null
   * once column 0 has been passed.
   */
  public Link prevImageLinkInRow(Link startSearchAt) {
    if (startSearchAt == null) return null;

    int col = startSearchAt.get2D().col;
    int row = startSearchAt.get2D().row;

    while (true) {
      col--;
      if (col < 0) {
        return null;
      }
      Link nextLink = new Link(row, col);
      if (isImage(nextLink)) {
        return nextLink;
      }
    }
  }

  /**
   * Mirror of prevImageLinkInRow, stopping at the grid width.
   */
  public Link nextImageLinkInRow(Link startSearchAt) {
    if (startSearchAt == null) return null;

    int colMax = context.getColCount();

    int col = startSearchAt.get2D().col;
    int row = startSearchAt.get2D().row;

    while (true) {
      col++;
      if (col >= colMax) {
        return null;
      }
      Link nextLink = new Link(row, col);
      if (isImage(nextLink)) {
        return nextLink;
      }
    }
  }

  public boolean isFuncCell(Link link) {
    if (link == null) return false;
    String funcName = context.getFuncNameAt(link);
    return funcName != null && funcName.length() > 0;
  }

  /**
   * A null link counts as not empty, so callers probing past the grid edge with null get false
   * rather than true.
   */
  public boolean isEmptyCell(Link link) {
    if (link == null) return false;
    String funcName = context.getFuncNameAt(link);
    if (funcName != null && funcName.length() > 0) {
      return false;
    }
    Object value = context.getValueAt(link);
    if (value != null) {
      return false;
    }
    return true;
  }

  /**
   * True when any declared result of the named function has class name "AImage"; an empty name or
   * a signature without results gives false.
   */
  public boolean isImageFunc(ASysEnv env, String funcName) {
    if (funcName == null || funcName.length() == 0) return false;

    S7SysProcInfo procInfo = new S7SysProcInfo(env, funcName, null);
    ASysProcInfo.Res[] resArray = procInfo != null ? procInfo.getResArray() : null;
    if (resArray == null || resArray.length == 0) return false;

    for (int i = 0; i < resArray.length; i++) {
      if ("AImage".equals(resArray[i].className)) {
        return true;
      }
    }

    return false;
  }

  public boolean isImageFuncCell(ASysEnv env, Link link) {
    if (link == null) return false;
    String funcName = context.getFuncNameAt(link);
    return isImageFunc(env, funcName);
  }

  public Link getFirstFuncLink() {
    // find first function cell
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    for (int row = 0; row < rowMax; row++) {
      for (int col = 0; col < colMax; col++) {
        Link link = new Link(row, col);
        if (isFuncCell(link)) {
          return link;
        }
      }
    }

    return null;
  }

  /**
   * Starts from the cell after link, wraps at the grid width, and returns null after testing the
   * bottom-right cell; the start cell is never tested.
   */
  public Link getNextFuncLink(Link link) {
    if (link == null) return null;

    Link.Link2D pos = link.get2D();
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    int col = pos.col;
    int row = pos.row;

    while (true) {
      if (col < colMax - 1) {
        col++;
      } else {
        col = 0;
        if (row + 1 < rowMax) {
          row++;
        } else {
          break;
        }
      }
      Link nextLink = new Link(row, col);
      if (isFuncCell(nextLink)) {
        return nextLink;
      }
    }

    return null;
  }

  public Link getLastFuncLink() {
    // find last function cell
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    for (int row = rowMax - 1; row >= 0; row--) {
      for (int col = colMax - 1; col >= 0; col--) {
        Link link = new Link(row, col);
        if (isFuncCell(link)) {
          return link;
        }
      }
    }

    return null;
  }

  /**
   * Same walk as getNextFuncLink, but a cell with a non-null value also counts; fromLink must not
   * be null.
   */
  public Link getNextNonEmptyLink(Link fromLink) {
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    int col = fromLink.get2D().col;
    int row = fromLink.get2D().row;

    while (true) {
      if (col < colMax - 1) {
        col++;
      } else {
        col = 0;
        if (row + 1 < rowMax) {
          row++;
        } else {
          break;
        }
      }
      Link flink = new Link(row, col);
      if (isFuncCell(flink) || context.getValueAt(flink) != null) {
        return flink;
      }
    }

    return null;
  }

  /**
   * Scans backward from the bottom-right cell. firstLink is compared only after a cell has proved
   * empty, so an occupied firstLink is itself returned, and a null firstLink lets the scan cover
   * the whole grid.
   */
  public Link getLastNonEmptyLink(Link firstLink) {
    // find last non-empty cell, searching backwards no further than firstLink
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    for (int row = rowMax - 1; row >= 0; row--) {
      for (int col = colMax - 1; col >= 0; col--) {
        Link link = new Link(row, col);
        if (isFuncCell(link) || context.getValueAt(link) != null) {
          return link;
        } else if (link.equals(firstLink)) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Each row starts at the best column found so far, because columns to its left cannot raise the
   * result; gives -1 when the grid has no function cell.
   */
  public int getRightmostFuncCol () {
    // find the rightmost column containing a function cell
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    int lastFuncCol = -1;

    for (int row = 0; row < rowMax; row++) {
      for (int col = Math.max(lastFuncCol, 0); col < colMax; col++) {
        if (isFuncCell(new Link(row, col)) && col > lastFuncCol) {
          lastFuncCol = col;
        }
      }
    }

    return lastFuncCol;
  }

  /**
   * Probes the last row at the final column of a wrapped chain. With 3 rows, 8 columns and an
   * occupied (2,4), the loop probes (3,4); if that is empty the count becomes 4 and true is
   * returned. The probes read rows past the current count before setRowCount is applied.
   */
  public boolean expandTable() {
    int rowMax = context.getRowCount();
    int colNum = Math.min(context.getColCount(), chainWrapLength) - 1;

    boolean added = false;
    if (!isEmptyCell(new Link(rowMax - 1, colNum))) {
      do {
        rowMax++;
        added = true;
      } while(!isEmptyCell(new Link(rowMax - 1, colNum)));

      context.setRowCount(rowMax);
    }


    return added;
  }

  /**
   * For every function cell, each declared argument whose stored value is a Link equal to from is
   * replaced by to; returns true if at least one argument changed.
   */
  public boolean changeLinks(ASysEnv env, Link from, Link to) {
    boolean result = false;

    int rowMax = context.getRowCount();
    int colMax = context.getColCount();

    for (int row = 0; row < rowMax; row++) {
      for (int col = 0; col < colMax; col++) {
        Link flink = new Link(row, col);
        String funcName = context.getFuncNameAt(flink);
        if (funcName == null || funcName.length() == 0) continue;

        S7SysProcInfo procInfo = new S7SysProcInfo(env, funcName, null);
        ASysProcInfo.Arg[] argArray = procInfo != null ? procInfo.getArgArray() : null;
        if (argArray == null) continue;

        for (int i = 0; i < argArray.length; i++) {
          Object fObj = context.getFuncArgAt(flink, argArray[i].name);
          if (fObj instanceof Link && fObj.equals(from)) {
            context.putFuncArgAt(flink, argArray[i].name, to);
            result = true;
          }
        }
      }
    }

    return result;
  }

  /**
   * Walks backward starting one cell before fromLink and returns the first cell whose function
   * yields an image; moving past (0,0) returns defaultLink.
   */
  public Link getPreviousImageLink(ASysEnv env, Link fromLink, Link defaultLink) {
    if (fromLink == null) return null;

    Link.Link2D pos = fromLink.get2D();
    int colMax = context.getColCount();
    int rowMax = context.getRowCount();

    int col = pos.col;
    int row = pos.row;

    while (true) {
      if (col > 0) {
        col--;
      } else {
        col = colMax - 1;
        if (row > 0) {
          row--;
        } else {
          return defaultLink;
        }
      }
      Link prevLink = new Link(row, col);
      if (isImageFuncCell(env, prevLink)) {
        return prevLink;
      }
    }
  }

  /**
   * The first AImage-typed argument whose value is a Link to an image cell is returned; image
   * validity here comes from the referenced cell's value, not its function.
   */
  public Link getFunctionSourceImage(ASysEnv env, Link fromLink) {
    String funcName = context.getFuncNameAt(fromLink);
    S7SysProcInfo procInfo = funcName != null ? new S7SysProcInfo(env, funcName, null) : null;
    ASysProcInfo.Arg[] argArray = procInfo != null ? procInfo.getArgArray() : null;

    if (procInfo == null || argArray == null) return null;

    for (int i = 0; i < argArray.length; i++) {
      if ("AImage".equals(argArray[i].className)) {
        Object obj = context.getFuncArgAt(fromLink, argArray[i].name);
        if (obj instanceof Link && isImage((Link) obj)) {
          return (Link) obj;
        }
      }
    }

    return null;
  }

  /**
   * A fromLink before defaultLink is reset to the cell just before it, so the search below can
   * begin at defaultLink. The new function takes the slot of the first occupied cell after
   * fromLink, or the slot following the last occupied cell, or defaultLink on an empty grid.
   */
  public Link insertFunction(Link fromLink, Link defaultLink, Link defaultImgLink, String funcName, String displayName, Object[] defaultValues) {
    if (linkPrecedes(fromLink, defaultLink)) {
      fromLink = prevLink(defaultLink);
    }

    Link firstCopyFrom = getNextNonEmptyLink(fromLink);
    Link lastCopyFrom = getLastNonEmptyLink(firstCopyFrom != null ? firstCopyFrom : defaultLink);

    if (firstCopyFrom != null) {
      fromLink = firstCopyFrom;
    } else if (lastCopyFrom != null) {
      fromLink = nextLink(lastCopyFrom, true);
    } else {
      fromLink = defaultLink;
    }

    System.out.println("inserting function to " + fromLink + ", block=[" + firstCopyFrom + ".." + lastCopyFrom + ']');
    ASysEnv env = context.getASysEnv();
    // The image the new function will replace as a source: moved functions reading it are recorded
    // in objObjLinks as new cell to argument name, so they can be repointed at the inserted
    // function afterwards.
    Link prevImgLink = fromLink.equals(defaultLink) ? defaultImgLink : getPreviousImageLink(env, fromLink, defaultImgLink);
    Map objObjLinks = new HashMap();

    // shift the block one cell forward, starting from its end
    Link copyTo = nextLink(lastCopyFrom, true);
    // Cells move last-first so no source is overwritten before it is copied. copyTo advances only
    // when the source held a function or value, so an empty gap inside the block is absorbed and
    // the next cell lands on the same target.
    if (firstCopyFrom != null && lastCopyFrom != null) {
      while (true) {
        System.out.println("moving function/object from " + lastCopyFrom + " to " + copyTo);
        // Runs before the copy so every reference to the old position already names the new one.
        changeLinks(env, lastCopyFrom, copyTo);
        String lastFuncName = context.getFuncNameAt(lastCopyFrom);
        Object value = null;
        S7SysProcInfo procInfo = lastFuncName != null ? new S7SysProcInfo(env, lastFuncName, null) : null;
        ASysProcInfo.Arg[] argArray = procInfo != null ? procInfo.getArgArray() : null;
  
        if (procInfo != null) {
          context.putFuncNameAt(copyTo, lastFuncName);
          context.putTitleAt(copyTo, context.getTitleAt(lastCopyFrom));
          if (argArray != null) {
            for (int i = 0; i < argArray.length; i++) {
              Object arg = context.getFuncArgAt(lastCopyFrom, argArray[i].name);
              if (arg instanceof Link && "AImage".equals(argArray[i].className) && arg.equals(prevImgLink)) {
                objObjLinks.put(copyTo, argArray[i].name);
              }
              context.putFuncArgAt(copyTo, argArray[i].name, arg);
            }
          }
        } else {
          context.putFuncNameAt(copyTo, null);
          context.putTitleAt(copyTo, context.getTitleAt(lastCopyFrom));
          value = context.getValueAt(lastCopyFrom);
          context.putValueAt(copyTo, value);
        }
  
        // Once the first cell is copied its old slot is free; it is the fromLink written below.
        if (lastCopyFrom.equals(firstCopyFrom)) {
          break;
        }
  
        if (procInfo != null || value != null) {
          copyTo = lastCopyFrom;
        }
        lastCopyFrom = prevLink(lastCopyFrom);
      }
    }

    // relink moved functions that used the previous image to the inserted function
    if (!objObjLinks.isEmpty()) {
      Set keys = objObjLinks.keySet();
      for (Iterator i = keys.iterator(); i.hasNext();) {
        Object k = i.next();
        Object v = k instanceof Link ? objObjLinks.get(k) : null;
        if (v instanceof String && ((String) v).length() > 0) {
          context.putFuncArgAt((Link) k, (String) v, fromLink);
        }
      }
    }

    // Looked up after the shift, so it finds the nearest image function before the new slot; this
    // is what an "image" argument receives.
    Link targetImgLink = getPreviousImageLink(env, fromLink, defaultImgLink);
    context.putFuncNameAt(fromLink, funcName);
    context.putTitleAt(fromLink, displayName);

    S7SysProcInfo procInfo = new S7SysProcInfo(env, funcName, null);
    ASysProcInfo.Arg[] argArray = procInfo != null ? procInfo.getArgArray() : null;
    if (argArray == null) return fromLink;

    // Per argument: one named "image" gets targetImgLink, otherwise defaultValues[i] by position
    // when supplied, else the declared default. With a one-element defaultValues, the second
    // argument falls back to its declared default.
    for (int i = 0; i < argArray.length; i++) {
      context.putFuncArgAt(fromLink, argArray[i].name,
        "image".equals(argArray[i].name) ? targetImgLink :
          defaultValues != null && i < defaultValues.length ? defaultValues[i] :
            argArray[i].defaultValue);
    }

    return fromLink;
  }

  public boolean deleteFunction(Link link, Link defaultLink) {
    // Non-function cells and defaultLink cannot be deleted.
    if (!isFuncCell(link) || link.equals(defaultLink)) return false;
    Link firstCopyFrom = getNextNonEmptyLink(link);
    Link lastCopyFrom = getLastNonEmptyLink(link);
    System.out.println("deleting function at " + link + ", block=[" + firstCopyFrom + ".." + lastCopyFrom + ']');

    ASysEnv env = context.getASysEnv();
    // References to the deleted function are redirected to its own source image, else the nearest
    // earlier image function, else defaultLink.
    Link copyTo = getFunctionSourceImage(env, link);
    if (copyTo == null) {
      copyTo = getPreviousImageLink(env, link, defaultLink);
    }
    boolean result = changeLinks(env, link, copyTo);
    // From here copyTo is the slot being refilled, beginning with the deleted cell.
    copyTo = link;

    // shift the following block one cell back
    if (firstCopyFrom != null && lastCopyFrom != null) {
      while (true) {
        String copyFunc = context.getFuncNameAt(firstCopyFrom);
        Object value = null;
        S7SysProcInfo procInfo = copyFunc != null ? new S7SysProcInfo(env, copyFunc, null) : null;
        ASysProcInfo.Arg[] argArray = procInfo != null ? procInfo.getArgArray() : null;
  
        if (procInfo != null) {
          result = true;
          context.putFuncNameAt(copyTo, copyFunc);
          context.putTitleAt(copyTo, context.getTitleAt(firstCopyFrom));
          if (argArray != null) {
            for (int i = 0; i < argArray.length; i++) {
              Object val = context.getFuncArgAt(firstCopyFrom, argArray[i].name);
              context.putFuncArgAt(copyTo, argArray[i].name, val);
            }
          }
        } else {
          context.putFuncNameAt(copyTo, null);
          context.putTitleAt(copyTo, context.getTitleAt(firstCopyFrom));
          value = context.getValueAt(firstCopyFrom);
          context.putValueAt(copyTo, value);
        }
  
        // References follow each cell to its new position, so later functions keep reading the
        // same data.
        changeLinks(env, firstCopyFrom, copyTo);
  
        if (firstCopyFrom.equals(lastCopyFrom)) {
          // The last source is the one slot left vacated after the shift, so it is what gets
          // cleared below.
          link = lastCopyFrom;
          break;
        }
  
        if (procInfo != null || value != null) {
          copyTo = firstCopyFrom;
        }
        // Advances with the grid width, matching the walk getNextNonEmptyLink used to find the
        // block.
        firstCopyFrom = nextLink(firstCopyFrom, false);
      }
    }

    // Clears the vacated slot; when nothing followed the deleted cell, this is the deleted cell
    // itself.
    context.putFuncNameAt(link, null);
    context.putTitleAt(link, null);
    context.putValueAt(link, null);

    return result;
  }
}
