/*
 * Dialog for per-track settings and a global transpose value. Every change goes to the target
 * fragment through onInstrumentChanged(mode, track, value), with these modes: 1 is volume, 2 is
 * mute, 3 is a MIDI instrument chosen from the picker, 4 is transpose, and 5 is track selection.
 * The track list and the pending picker track are static, so setInstruments, setTransposing and
 * setSelected must run before the view is built. doMidiPopup opens a GenericListFragment with this
 * fragment as its target. The user's pick returns through onListChanged, which informs the
 * listener, updates the model and refreshes the list.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.belriren.core.R;
import org.belriren.core.custom.InstrumentListAdapter;
import org.belriren.core.custom.InstrumentModel;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;

public class InstrumentsFragment extends DialogFragment implements GenericListFragment.OnListChangedListener
{
  public interface OnInstrumentChangedListener
  {
    void onInstrumentChanged(int mode, int track, Object value);
  }

  private OnInstrumentChangedListener listener;
  private ListView listView = null;
  private SeekBar mTransposeSeekBar = null;
  private TextView mTransposeLabel = null;
  private InstrumentListAdapter trackListAdapter = null;
  private ImageButton mCancelButton;
  private int transposing;
  /**
   * Index of the track the open MIDI picker is editing. It is -1 until the first doMidiPopup and
   * then stays set, because it is static.
   */
  private static int targetItem = -1;
  private int selected;
  private static ArrayList<InstrumentModel> instruments = new ArrayList<InstrumentModel>();
 
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      listener = (OnInstrumentChangedListener) getTargetFragment();
    }
    catch (ClassCastException ex)
    {
      throw new ClassCastException("Calling Fragment must implement OnInstrumentChangedListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.instruments, container, true);
    CompatibilityUtil.configureDialogFeatures(getDialog(), true);

    mCancelButton = (ImageButton) view.findViewById(R.id.instruments_cancel);
    mCancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) // Cancel
      {
        getDialog().dismiss();
      }
    });

    ImageView btnimg = (ImageView) view.findViewById(R.id.transpose_minus_imgv);
    btnimg.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) // Decrease Seekbar
      {
        // Stops at 0. setProgress also fires onProgressChanged when the value changes, which keeps
        // the label in step.
        if( transposing > 0 )
          transposing--;
        mTransposeSeekBar.setProgress(transposing);
        listener.onInstrumentChanged(4, 0, transposing);
      }
    });

    btnimg = (ImageView) view.findViewById(R.id.transpose_plus_imgv);
    btnimg.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) // Increase Seekbar
      {
        // Stops at 24, which the label shows as +12.
        if( transposing < 24 )
          transposing++;
        mTransposeSeekBar.setProgress(transposing);
        listener.onInstrumentChanged(4, 0, transposing);
      }
    });

    mTransposeLabel = (TextView) view.findViewById(R.id.transpose_textView);
    // The label is the stored 0..24 value minus 12. For example, 0 shows "-12" and 14 shows "2".
    mTransposeLabel.setText("" + (transposing - 12));

    mTransposeSeekBar = (SeekBar) view.findViewById(R.id.transpose_seekbar);
    mTransposeSeekBar.setProgress(transposing);
    mTransposeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // While the user drags, only the field and the label change. The listener hears about it
        // once, when the touch is released.
        transposing = progress;
        mTransposeLabel.setText("" + (progress - 12)); // dynamic!!!
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        transposing = seekBar.getProgress();
        listener.onInstrumentChanged(4, 0, transposing);
      }
    });

    listView = (ListView) view.findViewById(R.id.track_listview);
    trackListAdapter = new InstrumentListAdapter(getDialog().getContext(), this, listView, R.layout.instrument_row, instruments);
    listView.setAdapter(trackListAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> av, View view, int position, long id)
      {
        // Only a different row is reported, as mode 5, with the position passed as both track and
        // value.
        if( position != selected )
        {
          selected = position;
          listener.onInstrumentChanged(5, position, position);
        }
      }
    });
    // Because the clicked position equals selected, this preselection does not notify the
    // listener.
    if( instruments.size() > 1 ) // preselect only when there is more than one track
      listView.performItemClick(null, selected, listView.getAdapter().getItemId(selected));

    return view;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.BOTTOM | Gravity.LEFT);
  }

  public void setInstruments(ArrayList<InstrumentModel> arrayList)
  {
    instruments = arrayList;
  }

  public void doMidiPopup(Integer track, int midiInstrument)
  {
    // Remembers the track so that onListChanged knows which track the pick applies to.
    targetItem = track;
    GenericListFragment dialog = new GenericListFragment();
    Bundle args = new Bundle();
    // The title shows a 1-based track number, so track 0 appears as "#1".
    args.putString("title", getString(R.string.midi_title) + " #" + (track + 1));
    args.putStringArray("list", Constants.midiP);
    // The track's current instrument number becomes the picker's preselected row.
    args.putInt("selected", midiInstrument);
    dialog.setArguments(args);

    dialog.setTargetFragment(this, 0);
    dialog.show(getFragmentManager(), getString(R.string.midi_title));
  }

  public void setVolume(int track, int newVolume)
  {
    // Updates the model first and then reports mode 1. The track must be a valid index, or get
    // throws.
    instruments.get(track).volume = newVolume;
    listener.onInstrumentChanged(1, track, newVolume);
  }

  public void setMuteButton(int track, boolean mute)
  {
    instruments.get(track).mute = mute;
    listener.onInstrumentChanged(2, track, mute);
  }

  /**
   * Changes the model only and does not notify the listener. Numbers outside 0..127 are ignored,
   * and a null name keeps the old name.
   */
  public void setMidiInstrument(int track, int midiInstrument, String instrumentName)
  {
    InstrumentModel instrument = instruments.get(track);
    if( (midiInstrument >= 0) && (midiInstrument < 128) )
    {
      instrument.midiInstrument = midiInstrument;
    }
    if( instrumentName != null )
    {
      instrument.instrumentName = instrumentName;
    }
  }

  public void setTransposing(int transposing)
  {
    this.transposing = transposing;
  }

  public void setSelected(int select)
  {
    selected = select;
  }

  @Override
  public void onListChanged(int position) // MIDI instrument list
  {
    // Ignores picks made when no track is targeted.
    if( targetItem >= 0 )
    {
      // New midi instrument #pos
      listener.onInstrumentChanged(3, targetItem, position);
      instruments.get(targetItem).midiInstrument = position;
      // The position indexes the same array the picker was filled from, so the name matches the
      // chosen row.
      instruments.get(targetItem).instrumentName = Constants.midiP[position];
      // Redraws the rows so the new instrument name is visible.
      trackListAdapter.notifyDataSetChanged(); // update change
    }
  }
}
