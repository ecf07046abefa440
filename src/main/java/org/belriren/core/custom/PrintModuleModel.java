/*
 * One printable module: its name and whether notation and tablature are selected for it.
 * ModuleListAdapter shows these flags and writes them back directly when a checkbox is clicked.
 */
package org.belriren.core.custom;

public class PrintModuleModel {

  public String moduleName;
  public boolean notationChecked;
  public boolean tablatureChecked;

  public PrintModuleModel() {

    super();
  }

  public PrintModuleModel(String name, boolean nchecked, boolean tchecked) {

    super();

    moduleName = name;
    notationChecked = nchecked;
    tablatureChecked = tchecked;
  }

  public void setModuleName(String moduleName) {

    this.moduleName = moduleName;
  }

  public void setNotationChecked(boolean notationChecked) {

    this.notationChecked = notationChecked;
  }

  public void setTablatureChecked(boolean tablatureChecked) {

    this.tablatureChecked = tablatureChecked;
  }

  public int describeContents() {

    return 0;
  }
}
