/*
 * Mutable data for one track row: its names, slider volume, mute state and MIDI instrument number.
 * InstrumentListAdapter reads and writes the public fields directly, while the setters perform the
 * same assignments.
 */
package org.belriren.core.custom;

public class InstrumentModel {

  public String trackName;
  public String instrumentName;
  /**
   * Used directly as the slider progress and shown as the label text.
   */
  public int volume;
  public boolean mute;
  public int midiInstrument;

  public InstrumentModel() {

    super();
  }

  public InstrumentModel(String tr, String in, int v, boolean m, int midi) {

    super();

    trackName = tr;
    instrumentName = in;
    volume = v;
    mute = m;
    midiInstrument = midi;
  }

  public void setTrackName(String trackName) {

    this.trackName = trackName;
  }

  public void setInstrumentName(String instrumentName) {

    this.instrumentName = instrumentName;
  }

  public void setVolume(int volume) {

    this.volume = volume;
  }

  public void setMute(boolean mute) {

    this.mute = mute;
  }

  public void setMidiInstrument(int value) {

    midiInstrument = value;
  }

  public int describeContents() {

    return 0;
  }
}
