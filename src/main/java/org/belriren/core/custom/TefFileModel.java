package org.belriren.core.custom;

/**
 * One row of the file chooser. Folder rows (".." included) carry only a name; file rows also
 * carry the icon of their type, the date and the title read from the file.
 */
public class TefFileModel {

  public int iconId;
  public String fileName;
  public String fileDate;
  public String fileDesc;

  /**
   * A folder row: iconId stays 0 until setFileName is called.
   */
  public TefFileModel() {

    super();
  }

  public TefFileModel(int iconId, String fileName, String fileDate, String fileDesc) {

    super();

    this.iconId = iconId;
    this.fileName = fileName;
    this.fileDate = fileDate;
    this.fileDesc = fileDesc;
  }

  public String getFileName() {

    return fileName;
  }

  public void setFileName(String fileName) {

    this.fileName = fileName;
  }
}
