package org.belriren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.belriren.core.custom.InstrumentModel;
import org.belriren.core.custom.OptionsModel;

/**
 * The viewer's state. The recent files, options, current path, registration and purchase data,
 * launch counters, measure count and scale are kept in SharedPreferences across restarts; the
 * playback, print and edit flags live only as long as the object.
 */
public class SaveState
{
	private static final String PREFS_NAME = "TEFpadState";

	/** Most recent first; entry 0 is the current file ("" for an unnamed one). */
	public ArrayList<String> recentFiles = new ArrayList<String>();
	public OptionsModel options = new OptionsModel();
	public ArrayList<InstrumentModel> instruments = new ArrayList<InstrumentModel>();

	/** "" until a file is opened; the viewer then opens the demo file. */
	public String tefPath = "";
	public boolean isPremium = false;
	public String username = "";
	public String password = "";
	public String purchaseDate = "";
	public String orderID = "";
	public int launches = 0;
	public int rated = 0;

	public int measures = 0;
	public int debMeasure = 0;
	public int scale = 100;
	/** 12 means no transposition; the engine gets transposing - 12. */
	public int transposing = 12;
	public int afterSave = 0;

	public boolean isPlaying = false;
	public boolean isPausing = false;
	public boolean isPrinting = false;
	public boolean isRepeating = false;
	public boolean isWaiting = false;
	public int secondsToPlay = 0;
	public int currentSecond = 0;

	/**
	 * Makes path the current file and moves it to the front of the recent files.
	 */
	public void setTefPath(String path)
	{
		tefPath = path;
		recentFiles.remove(path);
		recentFiles.add(0, path);
	}

	public void removeRecentFile(int index)
	{
		recentFiles.remove(index);
	}

	public void setDebMeasure(int measure)
	{
		debMeasure = measure;
	}

	public void setMeasures(int count)
	{
		measures = count;
	}

	/**
	 * What follows the save prompt: 101 the recent files, 100 a new file, 0 nothing.
	 */
	public void setAfterSave(int value)
	{
		afterSave = value;
	}

	/** Toggles repeat playback. */
	public void setIsRepeating()
	{
		isRepeating = !isRepeating;
	}

	public void savePreferences(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

		editor.putInt("recentCount", recentFiles.size());
		for (int i = 0; i < recentFiles.size(); i++)
			editor.putString("recent" + i, recentFiles.get(i));

		editor.putString("tefPath", tefPath);
		editor.putBoolean("isPremium", isPremium);
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("purchaseDate", purchaseDate);
		editor.putString("orderID", orderID);
		editor.putInt("launches", launches);
		editor.putInt("rated", rated);
		editor.putInt("measures", measures);
		editor.putInt("scale", scale);

		editor.putInt("measureWidth", options.measureWidth);
		editor.putInt("display", options.display);
		editor.putInt("tabStems", options.tabStems);
		editor.putInt("metronome", options.metronome);
		editor.putBoolean("countdown", options.countdown);
		editor.putInt("speed", options.speed);
		editor.putBoolean("showProgressBar", options.showProgressBar);
		editor.putBoolean("tablaNoteOnOff", options.tablaNoteOnOff);
		editor.putInt("backgroundColor", options.backgroundColor);
		editor.putInt("foregroundColor", options.foregroundColor);
		editor.putInt("tuning", options.tuning);
		editor.putInt("language", options.language);
		editor.putInt("screenmode", options.screenmode);
		editor.putInt("pageSize", options.pageSize);
		editor.putInt("orientation", options.orientation);
		editor.putInt("marginTop", options.marginTop);
		editor.putInt("marginBottom", options.marginBottom);
		editor.putInt("marginLeft", options.marginLeft);
		editor.putInt("marginRight", options.marginRight);

		editor.apply();
	}

	/**
	 * Reads back what savePreferences stored; a missing value keeps the default above.
	 */
	public void restorePreferences(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		recentFiles.clear();
		int count = prefs.getInt("recentCount", 0);
		for (int i = 0; i < count; i++)
			recentFiles.add(prefs.getString("recent" + i, ""));

		tefPath = prefs.getString("tefPath", tefPath);
		isPremium = prefs.getBoolean("isPremium", isPremium);
		username = prefs.getString("username", username);
		password = prefs.getString("password", password);
		purchaseDate = prefs.getString("purchaseDate", purchaseDate);
		orderID = prefs.getString("orderID", orderID);
		launches = prefs.getInt("launches", launches);
		rated = prefs.getInt("rated", rated);
		measures = prefs.getInt("measures", measures);
		scale = prefs.getInt("scale", scale);

		OptionsModel o = new OptionsModel();
		options = new OptionsModel(prefs.getInt("measureWidth", o.measureWidth), prefs.getInt("display", o.display),
				prefs.getInt("tabStems", o.tabStems), prefs.getInt("metronome", o.metronome),
				prefs.getBoolean("countdown", o.countdown), prefs.getInt("speed", o.speed),
				prefs.getBoolean("tablaNoteOnOff", o.tablaNoteOnOff),
				prefs.getBoolean("showProgressBar", o.showProgressBar), prefs.getInt("backgroundColor", o.backgroundColor),
				prefs.getInt("foregroundColor", o.foregroundColor), prefs.getInt("tuning", o.tuning),
				prefs.getInt("language", o.language), prefs.getInt("screenmode", o.screenmode),
				prefs.getInt("pageSize", o.pageSize), prefs.getInt("orientation", o.orientation),
				prefs.getInt("marginTop", o.marginTop), prefs.getInt("marginBottom", o.marginBottom),
				prefs.getInt("marginLeft", o.marginLeft), prefs.getInt("marginRight", o.marginRight));
	}
}
