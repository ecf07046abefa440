/*
 * Holds the details shown for the current file plus song metadata; setFileName stores the path and
 * sets fileInfo to the file's last-modified time and size, or to unnamedFile when nothing exists
 * at that path.
 */
package org.belriren.core.custom;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class InformationModel {

  public String fileName = "";

  public String fileInfo = "";

  public String url = "";

  public boolean enable = false;

  public boolean showWarning = false;

  public String unnamedFile = "";

  public String title;

  public String subTitle;

  public String notes;

  public String comments;

  public int tempo;

  public InformationModel() {

    super();
  }

  public void setFileName(String fileName) {

    this.fileName = fileName;

    File f = new File(fileName);
    if (f.exists()) {

      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
      String date = df.format(new Date(f.lastModified()));

      DecimalFormat dc = new DecimalFormat("###.#");
      // Size is bytes divided by 1024 with at most one decimal digit, e.g. 2150 bytes gives
      // 2.0996, shown as "2.1".
      String size = dc.format(((float)f.length()) / 1024);

      this.fileInfo = date + " - " + size + "KB";
    }
    else {
      // unnamedFile is copied at call time, so it must be set before setFileName for the fallback
      // text to appear.
      this.fileInfo = this.unnamedFile;
    }
  }
}
