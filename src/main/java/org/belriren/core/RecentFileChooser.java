package org.belriren.core;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.belriren.custom.CompatibilityUtil;

/**
 * Dialog that lists recent files by name and reports the pick to its target fragment: the row
 * index, -1 for the more files button, or -2 for the import button.
 */
public class RecentFileChooser extends DialogFragment {
	
	/**
	 * Static, so every instance shows the list last set on any instance, and the list stays across
	 * fragment recreation as long as the class stays loaded.
	 */
	private static ArrayList<String> recentFiles;
	
	public interface OnRecentFileChanged{
		/**
		 * Called after user clicks on an item from the list
		 * @param fileNbr clicked file on the list (first row is 0, second row is 1, ...)
		 */
		public void onRecentFileChanged(int fileNbr);
	}
	
	/**
	 * Set the list of recently used files.
	 * This method must be called before fragment is created to have the list displayed
	 * @param filenames string array that contains the filenames to display
	 */
	public void setRecentFileList(ArrayList<String> filenames){
		// A null argument gives an empty list; otherwise a copy is kept, so later changes to the
		// caller's list do not show here.
		if (filenames!=null)
			recentFiles = new ArrayList<String>(filenames);
		else
			recentFiles= new ArrayList<String>();
	}
	
	private OnRecentFileChanged listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// now we can check validity of caller fragment
        try {
            // Casting null does not throw, so with no target fragment the listener stays null and
            // clicks report nothing.
            listener = (OnRecentFileChanged) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling Fragment must implement the OnRecentFileChanged interface.
            throw new ClassCastException("Calling Fragment must implement OnRecentFileChanged");
        }
	}

	@Override	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout to use as dialog for fragment
        View v = inflater.inflate(R.layout.recent_chooser, container);
        
        CompatibilityUtil.configureDialogFeatures (getDialog(), true);
        
    	Button btMoreFiles = (Button) v.findViewById(R.id.recent_more_files);
    	btMoreFiles.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// user clicks < More files ... > button
				if (listener!=null) listener.onRecentFileChanged(-1);
				getDialog().dismiss();
			}
    	});
    	
    	Button btImportFiles = (Button) v.findViewById(R.id.recent_import_files);
    	// The import button works only above Android 9; below that it is hidden, so -2 is never
    	// reported there.
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
	    	btImportFiles.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// user clicks the import files button
					if (listener!=null) listener.onRecentFileChanged(-2);
					getDialog().dismiss();
				}
	    	});
    	} else {
    		btImportFiles.setVisibility(View.GONE);
    		
    	}
    	
    	// If no list was ever set, the dialog shows zero rows.
    	String[] filenames = new String[recentFiles != null ? recentFiles.size() : 0];
    	
    	for (int i=0;i<filenames.length;i++){
    		String s = recentFiles.get(i);
    		// Only the last path part is shown, while recentFiles keeps the full path for the long
    		// press. Null entries stay null.
    		if (s!=null) s = new File(s).getName();
    		filenames[i]=s;
    	}
    	    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.stringlist_row, R.id.stringlist_tv, filenames);

    	ListView lv = (ListView) v.findViewById(R.id.recent_listview);
    	lv.setBackgroundColor(getResources().getColor(R.color.white));
    	lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lv.setAdapter(adapter);
    	lv.setItemChecked(0, true);
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The row index matches the index in recentFiles because filenames was filled in
            	// the same order. Without a listener the dialog stays open.
            	if (listener!=null && position>=0) {
            		listener.onRecentFileChanged(position);
            		getDialog().dismiss();
            	}
        }});
    	
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		// Shows the full stored path; returning true keeps the long press from also firing
        		// a click.
        		Toast.makeText(getActivity(), recentFiles.get(position),Toast.LENGTH_LONG).show();
        		return true;
        	}});
    	    	
        return v;
    }

	@Override
    public void onStart() {
        super.onStart();
        CompatibilityUtil.configureDialog(getDialog(), null, 450, Gravity.CENTER);
    }
	

}
