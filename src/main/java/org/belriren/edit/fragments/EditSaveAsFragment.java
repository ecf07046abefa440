/*
 * Shows a save dialog where the user picks a file name, a format extension and one of two target
 * directories, then reports the choice to the target fragment through OnEditSaveAsChangedListener.
 * onCreate splits the "filename" argument into a directory and a title. onCreateView wires each
 * button with a string tag that later becomes the listener's action. onClick either rewrites the
 * extension, switches the directory, or passes the tag and path to the listener and closes. Saving
 * a .tef or .xml file under a new name over an existing file first asks through
 * MessageBoxFragment, and onYes finishes that save. The cache directory and directory index are
 * static, so all instances share them and each onCreate resets them.
 */
package org.belriren.edit.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.core.util.FileUtils;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.edit.R;

public class EditSaveAsFragment extends DialogFragment implements View.OnClickListener, 
        MessageBoxFragment.YesNoListener {
    /**
     * The action is the clicked button's tag string ("yes", "cancel", "no" or "register"). For
     * "yes" the object is the full path; for the other actions it is an empty string.
     */
    public interface OnEditSaveAsChangedListener {
        void onEditSaveAsChanged(String action, Object obj);
    }

    private EditText mSaveAs;
    private TextView mSaveDir;
    /**
     * This is the directory the file is written into. onCreateView calls setSaveDir, and with
     * dirNumber at 0 that replaces the value set in onCreate with the cache directory path.
     */
    private String sFilePath;
    /**
     * This is the name passed in, or the unnamed title. At save time it is compared
     * case-insensitively with the typed name to decide whether an existing file is the one being
     * edited.
     */
    private String sFileTitle;
    /**
     * This holds the button id of the chosen format. It starts as the tef id, or the xml id when
     * the title ends in ".xml", and changeExtension updates it.
     */
    private int fileTypeId;
    public static File cacheDir;
    /**
     * 0 selects the cache directory and 1 selects the public Downloads directory; the
     * other-directory button toggles between them.
     */
    static int dirNumber;

    private OnEditSaveAsChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must have arguments, because args is dereferenced without a check.
        String name = args.getString("filename");
        dirNumber = 0;
        cacheDir = FileUtils.myGetCacheDir(getActivity());
        if ((name == null) || (name.isEmpty())) {
            sFilePath = cacheDir.getPath();
            sFileTitle = getString(R.string.unnamed_file);
        }
        else {
            File file = new File(name);
            // For a bare name such as "song.tef", getParent returns null; sFilePath is then null
            // until setSaveDir sets it.
            sFilePath = file.getParent();
            sFileTitle = file.getName();
        }
        fileTypeId = R.id.edit_saveas_tef;
        // The check is case-sensitive, so "song.XML" keeps the tef format.
        if (sFileTitle.endsWith(".xml")) {
            fileTypeId = R.id.edit_saveas_xml;
        }
        try {
            // With no target fragment the listener stays null, because casting null does not
            // throw. Only a target of another type fails here.
            listener = (EditSaveAsFragment.OnEditSaveAsChangedListener) getTargetFragment();
        } 
        catch (java.lang.ClassCastException ex) {
            throw new ClassCastException("Calling Fragment must implement OnEditSaveAsChangedListener");
        }
    }
 
    /**
     * This handles only indices 0 and 1, and it needs mSaveDir, so it may run only after
     * onCreateView has found that view. For Downloads the path is set whatever the media state is,
     * and only the label reflects that state.
     */
    private void setSaveDir() {
        if (dirNumber == 0) {
            sFilePath = cacheDir.getPath();
            mSaveDir.setText(sFilePath);
        }
        else if (dirNumber == 1) {
            sFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getPath();
            checkExternalMedia();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_saveas_fragment, container, false);

        CompatibilityUtil.configureDialogFeatures(getDialog(), true);
        
        mSaveAs = (EditText)v.findViewById(R.id.edit_saveas_name);
        mSaveAs.setText(sFileTitle);
        // This normalises the shown name to the current format. For example, title "song.abc" with
        // the tef id becomes "song.tef".
        changeExtension (fileTypeId);
        TextView tv = (TextView)v.findViewById(R.id.edit_saveas_warning);
        // The warning appears only when iDemo is above 0 and iMobile is not 4. If iDemo is above
        // 1, the second message replaces the first.
        if ((CompatibilityUtil.iDemo > 0) && (CompatibilityUtil.iMobile != 4)) {
            String msg = getActivity().getString(R.string.edit_warning_tefpad_le);
            if (CompatibilityUtil.iDemo > 1) {
                msg = getActivity().getString(R.string.edit_warning_tefpad_demo);
            }
            tv.setText(msg);
            tv.setVisibility(View.VISIBLE);
        }
        else {
            tv.setVisibility(View.GONE);
        }
        mSaveDir = (TextView)v.findViewById(R.id.edit_saveas_directory);
        setSaveDir();
        // Each tag string here is what onClick later passes to the listener as the action. Every
        // id must exist in the layout, because createButton dereferences the view it finds.
        createButton(v, "changeDir", R.id.edit_saveas_otherdir);
        createButton(v, "yes", R.id.edit_saveas_ok);
        createButton(v, "tef", R.id.edit_saveas_tef);
        createButton(v, "midi", R.id.edit_saveas_midi);
        createButton(v, "abc", R.id.edit_saveas_abc);
        createButton(v, "ascii", R.id.edit_saveas_ascii);
        createButton(v, "xml", R.id.edit_saveas_xml);
        createButton(v, "cancel", R.id.edit_saveas_cancel);
        createButton(v, "no", R.id.edit_saveas_no);

	    Button mRegisterButton = createButton(v, "register", R.id.edit_saveas_register_button);
        TextView tvRegisterUrl = (TextView) v.findViewById(R.id.edit_saveas_register_url);
     	// The register button is shown only when iDemo is above 0. The URL label is hidden in
     	// every case.
     	if(CompatibilityUtil.iDemo > 0) mRegisterButton.setVisibility(View.VISIBLE);
	    else mRegisterButton.setVisibility(View.GONE);
	    tvRegisterUrl.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        CompatibilityUtil.configureDialog(getDialog(), null, 420, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The view gets this fragment as its click listener and the action string as its tag. Only
     * Button views are returned. Other views return null, and on tablets they become INVISIBLE, so
     * they still take up layout space.
     */
    private Button createButton(View v, String item, int buttonId) {
        View view = v.findViewById(buttonId);
        view.setOnClickListener(this);
        view.setTag(item);
        if (view instanceof Button) {
            return (Button) view;
        }
        else if (CompatibilityUtil.isTablet(getActivity())) {
            view.setVisibility(View.INVISIBLE);
        }
        return null;
    }

    private void changeExtension (int buttonId) {
        String filename = mSaveAs.getText().toString();
        // Names shorter than five characters are replaced by the unnamed title before the
        // extension is applied. For example, "ab" becomes the unnamed title plus the new
        // extension.
        if (filename.length() < 5)
                filename = getString(R.string.unnamed_file);
        int i = 0;
        // Any id other than midi, ascii, abc or xml, including the tef button, gives ".tef".
        String ext = ".tef";
        if (buttonId == R.id.edit_saveas_midi) { ext = ".mid"; }
        else
        if (buttonId == R.id.edit_saveas_ascii) { ext = ".txt"; }
        else
        if (buttonId == R.id.edit_saveas_abc) { ext = ".abc"; }
        else
        if (buttonId == R.id.edit_saveas_xml) { ext = ".xml"; }
        fileTypeId = buttonId;
        i = filename.lastIndexOf('.');
        int j = filename.lastIndexOf('/');
        // The old extension is removed only if the last dot comes after the last slash. For
        // "my.song.mid" switched to ascii, i is 7 and j is -1, giving "my.song.txt".
        if (i > j)      
                filename = filename.substring(0, i);
        filename = filename + ext;
        // The substitution runs after the extension is added, so every forbidden character in the
        // whole name becomes '_'. For example, "a:b?.tef" becomes "a_b_.tef".
        filename = filename.replaceAll("[*:,;#?<>|'\"\\\\/]", "_");     //No *:,;#?<>|'"\/
        mSaveAs.setText(filename);
	}
    
    @Override
    public void onClick(View view) {
    	int viewId = view.getId();
        if ((viewId == R.id.edit_saveas_tef) ||
            (viewId == R.id.edit_saveas_midi) ||
            (viewId == R.id.edit_saveas_abc) ||
            (viewId == R.id.edit_saveas_xml) ||
            (viewId == R.id.edit_saveas_ascii)) {
        	// Format buttons only rewrite the name; the dialog stays open and the listener is not
        	// called.
        	changeExtension (viewId);
        }
        else {
            String filename = "";
            if (viewId == R.id.edit_saveas_ok) {
                filename = mSaveAs.getText().toString();
                // The path is built from sFilePath, not from the directory label, which shows a
                // status message instead when external storage is not writable.
                filename = sFilePath + "/" + filename;
                File file = new File(filename);
                boolean hasDuplicateFile = file.exists();
                // Only the typed name is compared with the original title, not the directory.
                // "Song.tef" typed for an original "song.tef" counts as the same file and is
                // overwritten without asking.
                boolean isSameFile = sFileTitle.equalsIgnoreCase(mSaveAs.getText().toString());
                if (((fileTypeId == R.id.edit_saveas_tef) || (fileTypeId == R.id.edit_saveas_xml)) && (!isSameFile) && (hasDuplicateFile)) {
                    int mid = R.string.edit_saveas_msg_duplicate;
                    int tid = R.string.edit_saveas_update;
                    // This fragment is the dialog's listener, so confirming reaches onYes. The
                    // return below keeps this dialog open while the question is shown.
                    MessageBoxFragment dlg = MessageBoxFragment.newInstance(this, mid, tid, filename);
                    dlg.show(getFragmentManager(), "tag");
                    return;
                }
            }
		    else 
		    if (viewId == R.id.edit_saveas_register_button) {
        	}
            else
            if (viewId == R.id.edit_saveas_cancel) {
        	}
		    else
		    if (viewId == R.id.edit_saveas_no) {
		    }
		    else
		    if (viewId == R.id.edit_saveas_otherdir) {
		        // With two directories, the index goes 0, 1, 0 on each press. The return keeps the
		        // dialog open and skips the listener.
		        if (dirNumber < 1) {
                    dirNumber ++;
                }
                else {
                    dirNumber = 0;
                }
                setSaveDir();
                return;
        	}
            // The filename is the full path only for "yes"; the register, cancel and no buttons
            // send an empty string.
            listener.onEditSaveAsChanged((String)view.getTag(), filename);
            getDialog().dismiss();
        }
    }

    private void checkExternalMedia() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mSaveDir.setText(sFilePath);
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mSaveDir.setText("External Media: readable=true  writable=false");
        }
        else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mSaveDir.setText("External Media: readable=false  writable=false");
        }
    }

    @Override
    public void onYes(int messageId) {
        // This rebuilds the path the same way onClick does and reports it as a "yes" save. Other
        // message ids are ignored.
        if (messageId == R.string.edit_saveas_msg_duplicate) {
            String filename = sFilePath + "/" + mSaveAs.getText().toString();
            listener.onEditSaveAsChanged("yes", filename);
            getDialog().dismiss();
        }
    }

    @Override
    public void onNo(int messageId) {
    }
}
