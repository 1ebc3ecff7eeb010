package dorlavik.cell;

import java.util.ArrayList;

import dorlavik.frame.SConf;

public interface CellMap {
  Cell getCell(Link link);

  Cell[] getCells(Link link);

  void putCell(Link link, Cell cell);

  void invalidateResInfo();

  /**
   * One cell can be referred to by several processors or results, hence a list.
   */
  ArrayList getResInfo(Link link);

  /**
   * Class that contains information of what processor and result path refers to a given cell.
   */
  class ResInfo {
    public String resultName;
    public Link procLink;
  }

  SConf getSConf();

  long getModificationNext();

  void fireCellUpdated(Link link);


}
