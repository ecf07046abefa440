/*
 * Shows a titled single-choice list in a dialog and reports a newly picked row to the fragment
 * that opened it. onCreate reads the "title", "list" and "selected" arguments and takes the target
 * fragment as the callback. onCreateView copies the strings into an adapter and preselects the
 * given row. A click on the row that is already selected is ignored. Any other row becomes the
 * selection and is passed to the listener. On tablets, onStart gives the window a fixed size.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.belriren.core.R;
import org.belriren.custom.CompatibilityUtil;

public class GenericListFragment extends DialogFragment
{
  public interface OnListChangedListener
  {
    void onListChanged(int position);
  }
  
  private OnListChangedListener listener;
  private ListView listview;
  private String title;
  private String[] items;
  private int selected;
  private ArrayList<String> list;
  private ArrayAdapter<String> mListAdapter;
  private ImageButton mCancelButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    title = getArguments().getString("title");
    items = getArguments().getStringArray("list");
    selected = getArguments().getInt("selected");

    try
    {
      // With no target fragment the cast yields null, so the listener stays null; the click
      // handler checks for that.
      listener = (OnListChangedListener) getTargetFragment();
    }
    catch (ClassCastException ex)
    {
      throw new ClassCastException("Calling Fragment must implement OnListChangedListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.tuning_fragment, container, false);
    CompatibilityUtil.configureDialogFeatures(getDialog(), true);

    mCancelButton = (ImageButton) view.findViewById(R.id.tuning_cancel);
    mCancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) // Cancel
      {
        getDialog().dismiss();
      }
    });
    
    list = new ArrayList<String>();
    // Copying stops at the first entry shorter than two characters. For example,
    // {"Piano","Organ","","Harp"} shows only two rows, and nothing after the short entry appears.
    for( int inx = 0; inx < items.length; inx++ )
    {
      if( items[inx].length() < 2 )
        break;

      list.add(items[inx]);
    }
    mListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.stringlist_row, R.id.stringlist_tv, list);
    listview = (ListView)view.findViewById(R.id.tuning_listview);
    listview.setAdapter(mListAdapter);
    listview.setSelection(selected);
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> av, View view, int position, long id)
      {
        if( position != selected )
        {
          selected = position;
          if( listener != null )
            listener.onListChanged(position);
        }
      }
    });
    // Clicks the preselected row once. Because that position equals selected, the handler returns
    // without notifying the listener.
    listview.performItemClick(null, selected, listview.getAdapter().getItemId(selected));
    TextView tv = (TextView)view.findViewById(R.id.tuning_title);
    tv.setText(title);

    return view;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    if( (getDialog() != null) && CompatibilityUtil.isTablet(getActivity()) )
    {
      // Fixed dialog size on tablets
      int width = (int) (350 * CompatibilityUtil.density);
      // Sizes are in density-independent units scaled to pixels. For example, at density 2.0 the
      // window is 700 by 790 pixels.
      int height = (int) (395 * CompatibilityUtil.density);
      getDialog().getWindow().setLayout(width, height);
    }
  }
}
