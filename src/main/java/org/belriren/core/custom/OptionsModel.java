/*
 * Plain holder for display, playback, color, tuning, language and page-layout settings. The
 * no-argument constructor keeps the field defaults and adds playback defaults: metronome 15, speed
 * 80 and the progress bar shown. The full constructor overwrites every field from its arguments.
 */
package org.belriren.core.custom;

import android.graphics.Color;

public class OptionsModel {

  public int measureWidth = 1;
  public int display = 2;
  public int tabStems = 3;
  public int screenmode = 0;

  public int metronome;

  public boolean countdown;
  public int speed;
  public boolean showProgressBar;
  public boolean tablaNoteOnOff;

  public int foregroundColor = Color.BLACK;
  public int backgroundColor = Color.WHITE;

  public int tuning = 0;
  public int language = 0;

  public int pageSize = 1;
  public int orientation = 0;
  public int marginTop = 6;
  public int marginBottom = 6;
  public int marginLeft = 11;
  public int marginRight = 11;

  public OptionsModel() {

    super();

    metronome = 15;
    countdown = false;
    speed = 80;
    showProgressBar = true;
    tablaNoteOnOff = false;
  }

  /**
   * The parameter order differs from the field order: tab comes before progress, and bkcolor
   * before color. Because same-typed pairs are adjacent, swapped arguments still compile and
   * silently change the settings.
   */
  public OptionsModel(int m, int d, int s, int metro, boolean co, int speed, boolean tab, boolean progress, int bkcolor,
          int color, int tuning, int lang, int screenmode, int pageSize, int orientation, int mt, int mb, int ml, int mr) {

    super();

    this.tablaNoteOnOff = tab;
    this.measureWidth = m;
    this.display = d;
    this.tabStems = s;
    this.screenmode = screenmode;

    this.metronome = metro;
    this.countdown = co;
    this.speed = speed;
    this.showProgressBar = progress;

    this.backgroundColor = bkcolor;
    this.foregroundColor = color;

    this.tuning = tuning;
    this.language = lang;

    this.pageSize = pageSize;
    this.orientation = orientation;
    this.marginTop = mt;
    this.marginBottom = mb;
    this.marginLeft = ml;
    this.marginRight = mr;
  }

  public int describeContents() {

    return 0;
  }
}
