/*
 * Holds print layout settings (display and stem modes, spacings, scale, page count, paper size and
 * margins) together with the list of module selections. The no-argument constructor leaves every
 * field at its default, and the full constructor assigns values in parameter order.
 */
package org.belriren.core.custom;

import java.util.ArrayList;

public class PrintOptionsModel {

  public int printDisplay = 2;
  public int printTabStems = 3;

  public int tabLineSpacing = 12;
  public int notationTabSpacing = 10;
  public int systemSpacing = 16;

  public boolean proportionalOnOff = false;
  public int measuresPerLine = 4;
  public int noteSpacing = 2;
  public boolean pageNumberOnOff = false;

  public int printScale = 100;
  public int numberPages = 1;
  public boolean measureNumbersOnOff = true;
  public boolean allMeasuresOnOff = true;
  public int connectingLines = 0;

  public int pageSize = 1;
  public int orientation = 0;
  public int marginTop = 5;
  public int marginBottom = 5;
  public int marginLeft = 13;
  public int marginRight = 13;

  /**
   * The full constructor stores the caller's list itself rather than a copy, so later changes to
   * that list are seen here.
   */
  public ArrayList<PrintModuleModel> modules = new ArrayList<PrintModuleModel>();

  public PrintOptionsModel() {

    super();
  }

  /**
   * Parameters map to fields by position: space1 to tabLineSpacing, space2 to notationTabSpacing,
   * space3 to systemSpacing, space4 to noteSpacing, and paper to pageSize.
   */
  public PrintOptionsModel(int display, int stems, int space1, int space2, int space3, boolean prop, int meas, int space4, boolean page,
          int scale, int pages, boolean measure, boolean all, int lines, int paper, int mTop, int mBottom, int mLeft, int mRight,
          ArrayList<PrintModuleModel> modules) {

    super();

    this.printDisplay = display;
    this.printTabStems = stems;
    this.tabLineSpacing = space1;
    this.notationTabSpacing = space2;
    this.systemSpacing = space3;
    this.proportionalOnOff = prop;
    this.measuresPerLine = meas;
    this.noteSpacing = space4;
    this.pageNumberOnOff = page;
    this.printScale = scale;
    this.numberPages = pages;
    this.measureNumbersOnOff = measure;
    this.allMeasuresOnOff = all;
    this.connectingLines = lines;
    this.pageSize = paper;
    this.marginTop = mTop;
    this.marginBottom = mBottom;
    this.marginLeft = mLeft;
    this.marginRight = mRight;
    this.modules = modules;
  }

  public int describeContents() {

    return 0;
  }
}
