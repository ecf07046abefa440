/*
 * Binds a list of InstrumentModel entries to track rows, each with a mute toggle, a MIDI button
 * and a volume slider. Rows are inflated once and then reused through a ViewHolder stored as the
 * row's tag. Each bind re-tags the controls with the current position so the shared listeners can
 * find the right model. Clicks and slider releases update the model in the shared data list and
 * then notify the InstrumentsFragment. Long presses on the two buttons show their content
 * description as a toast.
 */
package org.belriren.core.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.belriren.core.R;
import org.belriren.core.fragments.InstrumentsFragment;

public class InstrumentListAdapter extends ArrayAdapter<InstrumentModel> implements View.OnLongClickListener {

  Context context;
  int layoutResourceId;
  /**
   * The constructor replaces this with the same list it passes to the superclass, so edits to its
   * models appear on the next bind.
   */
  ArrayList<InstrumentModel> data = new ArrayList<InstrumentModel>();
  InstrumentsFragment instDlg;

  public InstrumentListAdapter(Context context, InstrumentsFragment idlg, ListView listView, int layoutResourceId, ArrayList<InstrumentModel> data) {

    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.data = data;
    this.instDlg = idlg;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    ViewHolder holder;

    // Only newly inflated rows get their listeners attached; recycled rows keep the holder and
    // listeners they already have.
    if (row == null) {

      // To change the look of the list the layout of convertView needs to be
      // changed.
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(layoutResourceId, null);

      holder = new ViewHolder();
      holder.muteButton = (ImageView) row.findViewById(R.id.track_mute);
      holder.muteButton.setOnLongClickListener(this);

      holder.midiButton = (ImageView) row.findViewById(R.id.track_midi);
      holder.midiButton.setOnLongClickListener(this);

      holder.trackName = (TextView) row.findViewById(R.id.track_name);
      holder.instrumentName = (TextView) row.findViewById(R.id.track_instrument);

      holder.volume = (SeekBar) row.findViewById(R.id.track_volume);

      holder.volumeValue = (TextView) row.findViewById(R.id.track_volume_value);

      // One listener serves both buttons and tells them apart by comparing the clicked view with
      // the holder's views.
      View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          // The button's grandparent must be the row root whose tag is the ViewHolder; changing
          // the layout nesting breaks this lookup.
          LinearLayout ll = (LinearLayout) view.getParent().getParent();
          ViewHolder holder = (ViewHolder) ll.getTag();
          // The position comes from the tag set at bind time, so it stays correct after the row is
          // recycled for another entry.
          Integer position = (Integer) view.getTag();

          InstrumentModel mod = data.get(position);

          if (view == holder.muteButton) {

            mod.mute = !mod.mute;

            if (mod.mute) {

              holder.muteButton.setImageResource(R.drawable.volumeoff);
            }
            else {

              holder.muteButton.setImageResource(R.drawable.volumeon);
            }
            // The model and the icon change first, and then the fragment receives the new mute
            // state.
            instDlg.setMuteButton(position, mod.mute);
          }
          else if (view == holder.midiButton) {

            instDlg.doMidiPopup(position, mod.midiInstrument);
          }
        }
      };
      holder.muteButton.setOnClickListener(listener);
      holder.midiButton.setOnClickListener(listener);

      holder.volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

          // The label must be a sibling of the slider; it updates live while dragging, but the
          // model changes only when the touch ends.
          LinearLayout ll = (LinearLayout) seekBar.getParent();
          TextView tw = (TextView) ll.findViewById(R.id.track_volume_value);
          tw.setText("" + progress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

          // Volume reaches the model and the fragment only on release, so one drag produces one
          // setVolume call.
          Integer position = (Integer) seekBar.getTag();
          int volume = seekBar.getProgress();
          data.get(position).volume = volume;
          instDlg.setVolume(position, volume);
        }
      });

      row.setTag(holder);
    }
    else {

      holder = (ViewHolder) row.getTag();
    }
    // Tags are refreshed on every bind because recycled views still carry the position of the row
    // they showed before.
    holder.muteButton.setTag(Integer.valueOf(position));
    holder.midiButton.setTag(Integer.valueOf(position));
    holder.volume.setTag(Integer.valueOf(position));

    InstrumentModel model = data.get(position);
    holder.trackName.setText(model.trackName);
    holder.instrumentName.setText(model.instrumentName);

    if (model.mute) {

      holder.muteButton.setImageResource(R.drawable.volumeoff);
    }
    else {

      holder.muteButton.setImageResource(R.drawable.volumeon);
    }
    holder.volume.setProgress(model.volume);
    // Sets the label directly because setProgress does not fire onProgressChanged when the value
    // is unchanged.
    holder.volumeValue.setText("" + model.volume);

    return row;
  }

  /**
   * Caches one row's child views so findViewById runs only when the row is inflated.
   */
  static class ViewHolder {

    protected TextView trackName;
    protected TextView instrumentName;
    protected ImageView muteButton;
    protected ImageView midiButton;
    protected SeekBar volume;
    protected TextView volumeValue;
  }

  @Override
  public boolean onLongClick(View view) {

    // Shows the pressed button's content description near the top of the screen; returning true
    // consumes the press, so no click follows it.
    String txt = (String) view.getContentDescription();

    Toast toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
    toast.show();

    return true;
  }
}
