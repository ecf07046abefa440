/*
 * Shows a dialog that lists the readable subfolders and the files with a recognized extension in
 * one folder, and reports the user's choice to a FileSelectedListener as "open" or "send". It also
 * deletes a file after a yes/no confirmation. refresh rebuilds the list whenever the folder or the
 * sort order changes. The item click handler either opens a folder or selects a file, which
 * enables the delete and send buttons. Most state is held in static fields: the current folder,
 * the selected path, the sort type and direction, the list and the counters. Because of that, this
 * state carries over to later instances of the dialog.
 */
package org.belriren.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.belriren.core.custom.TefFileAdapter;
import org.belriren.core.custom.TefFileModel;
import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.core.util.FileUtils;
import org.belriren.custom.CheckableImageButton;
import org.belriren.custom.CompatibilityUtil;

public class FileChooser extends DialogFragment implements View.OnClickListener, View.OnLongClickListener,
	CheckableImageButton.OnImageCheckedChangeListener, MessageBoxFragment.YesNoListener
{


	/**
	 * Couples a file with a long sort key; compareTo orders pairs by that key in ascending order,
	 * so a negated key gives descending order.
	 */
	class Pair implements Comparable<Object>
	{
		public File f;
		public long t;

		public Pair(File file, long t)
		{
			f = file;
			this.t = t;
		}


		@Override
		public int compareTo(Object obj)
		{
			long objt = ((Pair) obj).t;
			if (this.t < objt)
				return -1;
			if (this.t == objt)
				return 0;
			return 1;
		}
	}

	public interface FileSelectedListener
	{
		void fileSelected(String what, File file);
	}

	/**
	 * Static, so shared by all instances and kept between showings of the dialog.
	 */
	private static Activity activity;
	private static FileSelectedListener fileListener;
	private static File currentPath;
	/**
	 * Full path of the file that refresh pre-selects; set by setTefPath or when a file is clicked,
	 * and cleared after a delete.
	 */
	private static String tefPath;
	private File chosenFile;
	private static ListView list;
	private static TefFileAdapter adapter;
	/**
	 * List position of the selected file, counted with the parent entry and the folders, or -1
	 * when nothing is selected.
	 */
	private static int selectedIndex = -1;
	private ImageButton mCancelButton;
	private static CheckableImageButton mSortButton, btnSortName, btnSortDate;
	private ImageButton btnSend, btnDelete;
	private TextView title;
	private final static String PARENT_DIR = "..";
	private static TextView numFiles;
	/**
	 * Number of file rows in the current listing, excluding the parent entry and the folders.
	 */
	private static int totFiles = 0;
	/**
	 * When false, the next click on a file only selects it; that click sets it true, so a second
	 * click on a file reports "open".
	 */
	private boolean openFile = false;

	public static File cacheDir, downloadDir;
	/**
	 * 0 sorts by name; any other value sorts by last-modified time.
	 */
	private static int sortType;
	private static boolean bAscending = true;
	/**
	 * Buffers reused by readTefFileInfo for each file it reads.
	 */
	private final byte[] buffer = new byte[1024];
	private final char[] textChars = new char[128];
	private final byte[] textBytes = new byte[128];
	/**
	 * Count of rows before the first file: the parent entry, if any, plus the listed folders.
	 */
	private static int totFolders;

	public FileChooser setFileListener(FileSelectedListener fileListener)
	{
		FileChooser.fileListener = fileListener;
		return this;
	}


	public void setActivity(Activity activity)
	{
		FileChooser.activity = activity;
	}


	public void setCurrentPath(File curPath)
	{
		FileChooser.currentPath = curPath;
	}


	public void setTefPath(String curPath)
	{
		FileChooser.tefPath = curPath;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cacheDir = FileUtils.myGetCacheDir(getActivity());
		downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.file_chooser, container);
		CompatibilityUtil.configureDialogFeatures(getDialog(), true);
		list = (ListView) view.findViewById(R.id.file_listview);
		list.setBackgroundColor(getResources().getColor(R.color.white));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		title = (TextView) view.findViewById(R.id.folder_title);

		btnDelete = createImageButton(view, 0, R.id.file_delete);
		btnSend = createImageButton(view, 1, R.id.file_send_attachment);
		btnSortName = createCheckableImageButton(view, 2, R.id.file_sort_name);
		btnSortDate = createCheckableImageButton(view, 3, R.id.file_sort_date);
		numFiles = (TextView) view.findViewById(R.id.file_number);

		mCancelButton = (ImageButton) view.findViewById(R.id.folder_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
		});


		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The ".." row is resolved by getChosenFile to the folder to go up to.
				String fileChosen = ((TefFileModel) list.getItemAtPosition(position)).getFileName();
				chosenFile = getChosenFile(fileChosen);
				// A folder click loads that folder and clears the selection; a file click selects
				// the file.
				if (chosenFile.isDirectory())
				{
					selectedIndex = -1;
					totFiles = 0;
					refresh(chosenFile);
					setEnabledStatus(false);
				} else
				{
					selectedIndex = position;
					setEnabledStatus(true);
					tefPath = chosenFile.toString();

					// Shows the file's position among the files only; e.g. with a parent entry and
					// two folders (totFolders 3), position 4 shows "2 / N".
					if (totFiles > 0)
						numFiles.setText(selectedIndex + 1 - totFolders + " / " + totFiles);
					else
						numFiles.setText("/ " + totFiles);
					// Reports "open" only when the file was clicked while openFile was already
					// true; refresh and long clicks clear it first.
					if (openFile)
						if (fileListener != null)
							fileListener.fileSelected("open", chosenFile);
					openFile = true;
					return;
				}
			}
		});

		// you can long click over items.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Clearing openFile first makes the forwarded click select the file without
				// opening it.
				openFile = false;
				list.performItemClick(view, position, id);
				return true;
			}
		});
		setEnabledStatus(false);
		return view;
	}


	@Override
	public void onStart()
	{
		super.onStart();
		if (getDialog() == null)
			return;

		// Falls back to the cache folder when the stored folder is gone or refresh fails, which
		// happens when the folder cannot be listed or yields no rows.
		if (currentPath != null)
			if (!(currentPath.exists() && refresh(currentPath)))
				refresh(cacheDir);
		CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 450, Gravity.CENTER);

		// Marks the button of the active sort type checked and draws it with the icon for the
		// current direction.
		if (sortType == 0)
		{
			btnSortName.setImageResource(bAscending ? R.drawable.alpha : R.drawable.alpha_desc);
			mSortButton = btnSortName;
		} else
		{
			btnSortDate.setImageResource(bAscending ? R.drawable.calendar : R.drawable.calendar_desc);
			mSortButton = btnSortDate;
		}
		mSortButton.setChecked(true);

	}


	/**
	 * Wires the button to this fragment's click and long-click handlers; the tag is stored, but
	 * onClick dispatches on the view id.
	 */
	private ImageButton createImageButton(View view, int aTag, int id)
	{
		ImageButton button = (ImageButton) view.findViewById(id);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setTag(aTag);
		return button;
	}


	private CheckableImageButton createCheckableImageButton(View view, int aTag, int id)
	{
		CheckableImageButton button = (CheckableImageButton) view.findViewById(id);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setOnImageCheckedChangeListener(this);
		button.setTag(aTag);
		return button;
	}


	@Override
	public void onImageCheckedChanged(CheckableImageButton imageButton, boolean isChecked)
	{
		// Keeps one button of the "sort" group checked: checking another one unchecks the previous
		// one and makes the new one the current sort button.
		if (imageButton != null)
			if (imageButton.getGroup().equals("sort") && isChecked)
				if (mSortButton != null && mSortButton != imageButton)
				{
					mSortButton.setChecked(false);
					mSortButton = imageButton;
				}
	}


	/**
	 * Returns the text from the last period on, including the period, e.g. "song.gp5" gives
	 * ".gp5"; returns "" when there is no period and null for null.
	 */
	public static String getExtension(String file)
	{
		int iPeriod;

		if (file == null)
		{
			return null;
		}
		iPeriod = file.lastIndexOf(".");
		if (iPeriod >= 0)
		{
			return file.substring(iPeriod); //Extension
		} else
		{
			return ""; //No Extension
		}
	}


	/**
	 * Maps an extension, ignoring case, to its list icon; file12 means unrecognized, and refresh
	 * uses it to hide such files.
	 */
	public static int getExtensionID(String file)
	{
		String extension = getExtension(file);
		if (extension.equalsIgnoreCase(".tef"))
			return R.drawable.file0;
		else if (extension.equalsIgnoreCase(".ptb"))// ptb
			return R.drawable.file10;
		else if (extension.equalsIgnoreCase(".xml") || extension.equalsIgnoreCase(".mxl"))// xml
			return R.drawable.file4;
		else if (extension.equalsIgnoreCase(".txt"))// txt
			return R.drawable.file1;
		else if (extension.equalsIgnoreCase(".abc"))// abc
			return R.drawable.file3;
		else if (extension.equalsIgnoreCase(".bjo"))// bjo
			return R.drawable.file11;
		else if (extension.equalsIgnoreCase(".mid"))// mid
			return R.drawable.file2;
		else if (extension.equalsIgnoreCase(".gtp"))// Guitar files .gtp
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".gp3"))// Guitar files .gp3
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".gp4"))// Guitar files .gp4
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".gp5"))// Guitar files .gp5
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".gp"))// Guitar files .gp
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".gpx"))// Guitar files .gpx
			return R.drawable.file5;
		else if (extension.equalsIgnoreCase(".zip"))// zip
			return R.drawable.file13;
		else
			return R.drawable.file12;
	}


	/**
	 * Short date in the default locale, or "" when the file is null or missing.
	 */
	private String getFileDate(File file)
	{
		if (file != null)
			if (file.exists())
			{
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				return df.format(new Date(file.lastModified()));
			}
		return "";
	}

	/**
	 * Extracts up to 100 characters of text from the first 1024 bytes of a .tef file, for display
	 * beside its name.
	 */
	private String readTefFileInfo(File file) throws IOException
	{
		// Stays empty if the file cannot be opened or read.
		String str = "";
		FileInputStream stream = null;
		int utf8 = 0;
		try
		{
			textChars[0] = 0;
			textBytes[0] = 0;
			stream = new FileInputStream(file);
			Arrays.fill(buffer, (byte) 0);
			stream.read(buffer, 0, 1024);
			// When byte 204 is 4 and byte 205 is at least 10, the text is read as UTF-8 from
			// offset 258; otherwise it is read as single-byte characters from offset 0.
			if (buffer[204] == 4 && buffer[205] >= 10)// utf8 at bytes 204+205
				utf8 = 1;
			int pos = utf8 > 0 ? 258 : 0;
			int zeros = 0;
			int length = 0;
			// Stops after 100 characters or on the third zero byte; control bytes below 0x20
			// become spaces, and in UTF-8 mode they also skip the two bytes after them.
			while (length < 100 && zeros < 3)
			{
				int code = buffer[pos];
				// Bytes are signed in Java, so 256 is added to get a value in 0..255.
				if (code < 0)
					code += 256;
				if (code > 0x1f)
				{
					if (utf8 > 0)
						textBytes[length] = (byte) code;
					else
						textChars[length] = (char) code;
				} else
				{
					if (utf8 > 0)
					{
						pos += 2;
						textBytes[length] = ' ';
					} else
						textChars[length] = ' ';
					if (code == 0)
						zeros += 1;
				}
				pos++;
				length++;
			}
			textBytes[length] = 0;
			if (utf8 > 0)
				str = new String(textBytes, 0, length, StandardCharsets.UTF_8);
			else
				str = String.valueOf(textChars, 0, length);
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (stream != null)
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			stream = null;
		}

		return str;
	}

	/**
	 * Sorts the array in place by a long key: for names, the first four characters packed in base
	 * 128; otherwise lastModified. Descending order negates the key.
	 */
	private void mySortArray(final File[] files)
	{

		// Save the sort keys
		Pair[] pairs = new Pair[files.length];
		for (int i = 0; i < files.length; i++)
		{
			long l = 0;
			if (sortType == 0)
			{
				String s = files[i].getName();
				// Masking with 0x5f folds lowercase ASCII letters onto uppercase, so name sorting
				// ignores their case, and only four characters count. E.g. "ab" gives 65, then
				// 65*128+66=8386, then two more multiplications by 128 for the absent characters
				// give 137396224. Ties keep their listFiles order because Arrays.sort on objects
				// is stable.
				for (int j = 0; j < 4; j++)
				{
					l *= 128;
					if (j < s.length())
						l += (byte) (s.charAt(j) & 0x5f);
				}
			} else
				l = files[i].lastModified();
			pairs[i] = new Pair(files[i], bAscending ? l : 0 - l);
		}

		// Sort using the sort keys
		Arrays.sort(pairs);

		// Replace values in items array
		for (int i = 0; i < files.length; i++)
			files[i] = pairs[i].f;
	}


	/**
	 * Rebuilds the list for path and returns whether it has any rows; returns false without
	 * changes when path cannot be listed.
	 */
	private boolean refresh(File path)
	{
		File[] dirs = path.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return (file.isDirectory() && file.canRead());
			}
		});
		// listFiles returns null when path is not a readable folder; currentPath is updated only
		// after this check.
		if (dirs == null)
			return false;
		currentPath = path;

		File[] files = path.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				// Only readable files with a recognized extension are listed; folders come from
				// dirs.
				if (!file.isDirectory())
					if (!file.canRead())
						return false;
					else if (getExtensionID(file.getName().toLowerCase(Locale.getDefault())) != R.drawable.file12)
						return true;
				return false;
			}
		});

		// refresh the user interface
		ArrayList<TefFileModel> dir = new ArrayList<>();
		// There is no ".." row at the file-system root.
		if (path.getParentFile() != null)
		{// add parent directory to list
			TefFileModel tefFileModel = new TefFileModel();
			tefFileModel.setFileName(PARENT_DIR);
			dir.add(tefFileModel);
		}
		mySortArray(files);
		mySortArray(dirs);
		for (File f : dirs)
		{
			// A folder named "WebView" is never listed.
			if (f.getName().equals("WebView"))
				continue;
			TefFileModel tefFileModel = new TefFileModel();
			tefFileModel.setFileName(f.getName());
			dir.add(tefFileModel);
		}

		totFolders = dir.size();
		selectedIndex = -1;
		int i = 0;
		for (File f : files)
		{
			String name = f.getName();
			// Finds the row of the file stored in tefPath; e.g. with totFolders 3 and the match as
			// the third file, the row is 5.
			if (selectedIndex < 0 && f.toString().equals(tefPath))
				selectedIndex = totFolders + i;
			i = i + 1;

			int id = getExtensionID(name);
			String str = "";
			if (id == R.drawable.file0)
				try
				{
					str = readTefFileInfo(f);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			dir.add(new TefFileModel(id, name, getFileDate(f), str));
		}
		totFiles = dir.size() - totFolders;
		numFiles.setText(" / " + totFiles);
		title.setText(currentPath.getPath());
		adapter = new TefFileAdapter(activity, dir);// new adapter
		list.setAdapter(adapter);
		// Re-selects that file. The list scrolls so the file sits up to four rows below the top
		// (row 5 scrolls to row 1). It is then clicked with openFile false, so it is highlighted
		// and counted but not opened.
		if (selectedIndex > -1 && selectedIndex < dir.size())
		{
			openFile = false;
			list.requestFocusFromTouch();
			list.setSelection(selectedIndex > 4 ? selectedIndex - 4 : selectedIndex);
			list.performItemClick(list.getSelectedView(), selectedIndex, list.getSelectedItemId());
		}
		return dir.size() > 0;
	}


	/**
	 * Resolves a row name to a file. ".." from the cache folder leads to Downloads, and on
	 * versions after P, ".." from Downloads leads back to the cache folder. Otherwise ".." gives
	 * the parent, or the cache folder when there is no parent.
	 */
	private File getChosenFile(String fileChosen)
	{
		if (!fileChosen.equals(PARENT_DIR))
			return new File(currentPath, fileChosen);
		else
		{// go up the parent  directory
			File path = null;
			if (currentPath.equals(cacheDir))
				path = downloadDir;
			else
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && currentPath.equals(downloadDir))
				path = cacheDir;
			else
				path = currentPath.getParentFile();
			if (path != null)
				return path;
			else
				return cacheDir;
		}

	}


	private void setEnabledStatus(boolean enabled)
	{
		setEnabledState(enabled, R.drawable.tbdelete, btnDelete);
		setEnabledState(enabled, R.drawable.tbemail, btnSend);
	}


	/**
	 * mutate gives the disabled drawable its own state, so the gray filter does not reach other
	 * uses of the same resource.
	 */
	public void setEnabledState(boolean enabled, int drawableId, ImageButton button)
	{
		Drawable drawable = getResources().getDrawable(drawableId);
		if (!enabled)
		{
			drawable = drawable.mutate();
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}
		button.setImageDrawable(drawable);
		button.setEnabled(enabled);
	}


	@Override
	public boolean onLongClick(View v)
	{
		// Shows the button's content description as a toast at the top of the screen.
		String message = (String) v.getContentDescription();
		if (getActivity() != null && message != null)
		{
			Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		return true;
	}


	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();

		if (viewId == R.id.file_delete)
		{
			MessageBoxFragment.newInstance(this, R.string.confirm_delete, R.string.delete_file_title, chosenFile.toString())
				.show(getFragmentManager(), "tag");
		} else
		if (viewId == R.id.file_send_attachment)
		{
			fileListener.fileSelected("send", chosenFile);
		} else
		if (viewId == R.id.file_sort_name)
		{
			// Pressing the active sort button flips the direction; switching the sort type starts
			// ascending.
			bAscending = sortType == 0 ? (bAscending ? false : true) : true;
			btnSortName.setImageResource(bAscending ? R.drawable.alpha : R.drawable.alpha_desc);
			sortType = 0;
			refresh(currentPath);
		} else
		if (viewId == R.id.file_sort_date)
		{
			bAscending = sortType == 1 ? (bAscending ? false : true) : true;
			btnSortDate.setImageResource(bAscending ? R.drawable.calendar : R.drawable.calendar_desc);
			sortType = 1;
			refresh(currentPath);
		}
	}


	/**
	 * Deletes the chosen file after confirmation, then reloads the folder with nothing selected;
	 * tefPath is cleared so refresh does not pre-select anything.
	 */
	@Override
	public void onYes(int which)
	{
		chosenFile.delete();
		tefPath = "";
		if (selectedIndex >= list.getCount())
			selectedIndex = list.getCount() - 2;
		refresh(currentPath);
		setEnabledStatus(false);
		openFile = false;
	}


	@Override
	public void onNo(int which)
	{

	}

}
