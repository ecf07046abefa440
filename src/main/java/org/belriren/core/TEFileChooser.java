/*
 * Shows a full-screen dialog for browsing folders and picking a readable file whose extension maps
 * to a supported score format. The constructor installs the row click handler and calls refresh
 * with the starting folder. refresh rebuilds the row names (an optional "..", then sorted folders,
 * then sorted files) and stores currentPath and dirIndex, which the row renderer and getChosenFile
 * read back. Tapping ".." or a folder reloads the list in place; tapping a file passes it to the
 * listener given through setFileListener and closes the dialog.
 */
package org.belriren.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Class implementing an opening file dialog, listing directories and the supported score file formats.
 */
public class TEFileChooser
{

	public interface FileSelectedListener
	{
		void fileSelected(File file);
	}

	/**
	 * Takes everything from the last dot onward, dot included, so "song.GP5" gives ".GP5"; a name
	 * with no dot gives "" and a null name gives null.
	 */
	public static String getExtension(String fileName)
	{
		if (fileName == null)
			return null;
		
		String extension = null;

		int i = fileName.lastIndexOf(".");

		if (i >= 0)
			extension = fileName.substring(i);
		else
			extension = "";

		return extension;

	}

	
	/**
	 * Expects a non-null name. Matching ignores case, and several extensions share one ID, for
	 * example .gp3 through .gpx all give 5. Any value of 12 means unsupported.
	 */
	public static int getExtensionID(String fileName)
	{
		String ext=getExtension(fileName);
		
		if (ext.equalsIgnoreCase(".tef")) return 0;
		if (ext.equalsIgnoreCase(".ptb")) return 10;
		if (ext.equalsIgnoreCase(".xml")) return 4;
		if (ext.equalsIgnoreCase(".mxl")) return 4;
		if (ext.equalsIgnoreCase(".txt")) return 1;
		if (ext.equalsIgnoreCase(".abc")) return 3;
		if (ext.equalsIgnoreCase(".bjo")) return 11;
		if (ext.equalsIgnoreCase(".mid")) return 2;
		if (ext.equalsIgnoreCase(".gtp")) return 5;
		if (ext.equalsIgnoreCase(".gp3")) return 5;
		if (ext.equalsIgnoreCase(".gp4")) return 5;
		if (ext.equalsIgnoreCase(".gp5")) return 5;
		if (ext.equalsIgnoreCase(".gpx")) return 5;
		if (ext.equalsIgnoreCase(".gp" )) return 5;
		
		return 12; // unsupported file type
	}

	private final Activity activity;
	private final Dialog dialog;
	private final ListView list;

	private FileSelectedListener fileListener;

	private File currentPath;
	/**
	 * Position of the first file row; rows before it are ".." or folders. With a readable parent
	 * and two folders it is 3.
	 */
	private int dirIndex;

	public TEFileChooser setFileListener(FileSelectedListener fileListener)
	{
		this.fileListener = fileListener;
		return this;
	}

	public TEFileChooser(Activity activity, File initialPath)
	{
		this.activity = activity;
		dialog = new Dialog(activity);
		list = new ListView(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String fileChosen = (String) list.getItemAtPosition(position);
				File chosenFile = getChosenFile(fileChosen);
				// ".." resolves to the parent folder, so it also takes this branch and reloads the
				// list.
				if (chosenFile.isDirectory())
				{
					refresh(chosenFile);
				}
				else
				{
					if (fileListener != null)
					{
						fileListener.fileSelected(chosenFile);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(list);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		refresh(initialPath);
	}

	public void showDialog()
	{
		dialog.show();
	}

	private static final String PARENT_DIR = "..";

	private void refresh(File path)
	{
		// A path that does not exist or cannot be listed leaves the folder, list and title as they
		// were.
		if (path.exists())
		{
			File[] dirs = path.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					return (file.isDirectory() && file.canRead());
				}
			});
			File[] files = path.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					if (file.isDirectory())
					{
						return false;
					}
					if (!file.canRead())
					{
						return false;
					}

					String fileName = file.getName().toLowerCase();

					int id = getExtensionID(fileName);

					// Only extensions recognised by getExtensionID are listed.
					if (id < 12)
					{
						return true;
					}
					return false;

				}
			});
			// listFiles gives null when the path is not a listable directory, such as a plain
			// file.
			if (dirs == null || files == null)
				return;
			this.currentPath = path;

			File parent = path.getParentFile();

			String[] fileList;
			int index = 0;
			// The ".." row is added only when a readable parent exists, so the array needs one
			// extra slot.
			if (parent != null && parent.canRead())
			{
				fileList = new String[dirs.length + files.length + 1];
				fileList[index++] = PARENT_DIR;
			}
			else
			{
				fileList = new String[dirs.length + files.length];
			}
			// Both arrays are sorted separately so that folders form one block ahead of the files,
			// which dirIndex relies on.
			Arrays.sort(dirs);
			Arrays.sort(files);
			for (File dir : dirs)
			{
				fileList[index++] = dir.getName();
			}
			dirIndex = index;
			for (File file : files)
			{
				fileList[index++] = file.getName();
			}
			// refresh the user interface
			dialog.setTitle(this.currentPath.getPath());
			list.setAdapter(new ArrayAdapter<Object>(activity, R.layout.file_row, fileList)
			{
				@Override
				public View getView(int pos, View view, ViewGroup parent)
				{
					view = super.getView(pos, view, parent);
					String fileChosen = (String) list.getItemAtPosition(pos);

					// Rows at or past dirIndex keep this generic icon unless their extension ID
					// has a case below.
					int iconID = R.drawable.file12;

					if (pos < dirIndex)
						iconID = R.drawable.folder;
					else
					{
						switch (getExtensionID(fileChosen))
						{
							case 0:
								iconID = R.drawable.file0;
								break;

							case 1:
								iconID = R.drawable.file1;
								break;

							case 2:
								iconID = R.drawable.file2;
								break;

							case 3:
								iconID = R.drawable.file3;
								break;

							case 4:
								iconID = R.drawable.file4;
								break;

							case 5:
								iconID = R.drawable.file5;
								break;

							case 10:
								iconID = R.drawable.file10;
								break;

							case 11:
								iconID = R.drawable.file11;
								break;
						}
					}

					TextView tv = (TextView) view;
					tv.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
					tv.setSingleLine(true);

					return view;
				}
			});
		}
	}

	/**
	 * Resolves a row name against the folder currently shown, so it must run before the next
	 * refresh changes currentPath.
	 */
	private File getChosenFile(String fileChosen)
	{
		
		if (fileChosen.equals(PARENT_DIR))
		{
			return currentPath.getParentFile();
		}
		else
		{
			return new File(currentPath, fileChosen);
		}
	}
}
