/*
 * Robolectric tests that drive the viewer activity through each way a tablature file reaches it:
 * views from other apps over content, file and HTTP URIs, the recent-files list, the system
 * picker, the file chooser, Save As and export, new files, and restarts. Each test seeds files in
 * the cache folder and the TEFpadState preferences, starts the app through the helpers, then acts
 * through menu items, dialog fragments found by tag and list clicks. The action helpers idle the
 * main looper after each step so that posted work settles before the next assertion. Results are
 * read from engine strings and integers, the action bar title and the files left on disk.
 */
package com.belriren.TEFpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.belriren.core.Native;
import org.belriren.core.custom.TefFileModel;
import org.belriren.core.fragments.GenericListFragment;
import org.belriren.core.util.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest
{
	/** Another app's provider: one file under a display name of its own. */
	public static class MailProvider extends ContentProvider
	{
		/**
		 * Robolectric creates the provider itself, so each test hands it its content through this
		 * static and must set it before calling buildContentProvider.
		 */
		static File file;

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Ignores the URI and projection, so every URI on this authority reports the one name
			// "Song From Mail.tef"; the tests expect imported copies to take this name, giving the
			// title "Song From Mail".
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "Song From Mail.tef" });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
		{
			// Only /attachment opens; any other path throws FileNotFoundException, which the /gone
			// case relies on to make an unreadable URI whose query still succeeds.
			if (!uri.getPath().equals("/attachment"))
				throw new FileNotFoundException(uri.getPath());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Runs the tasks posted to the main looper, such as fragment transactions and dialog shows, so
	 * they have taken effect before anything is checked.
	 */
	private static void idle()
	{
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The folder the app lists and imports into; the expected paths in the tests are built on it.
	 */
	private static File cache(Context context)
	{
		return FileUtils.myGetCacheDir(context);
	}

	/**
	 * Parent folders such as mail/ or shared/ do not exist in a fresh sandbox, so they are made
	 * first; the file is returned so calls can chain setLastModified or pass it on.
	 */
	private static File write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The app as it starts for a user, with the upgrade offer closed. */
	private static ActivityController<TEViewActivity> start()
	{
		// If the unpaid first run did not show the upgrade offer, dialog() would return null and
		// dismiss() would throw, so only tests where that offer appears can use this helper.
		ActivityController<TEViewActivity> controller = Start.main();
		Activity activity = controller.get();
		dialog(activity, activity.getString(R.string.register_button_title)).dismiss();
		idle();
		return controller;
	}

	/** The state the app keeps across restarts, as an earlier run left it. */
	private static void lastRun(String tefPath, String... recent)
	{
		// Must run before the app starts; commit writes synchronously, so the keys tefPath,
		// recentCount and recent0 onward are in place when the activity reads them.
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = context.getSharedPreferences("TEFpadState", Context.MODE_PRIVATE).edit();
		editor.putString("tefPath", tefPath);
		editor.putInt("recentCount", recent.length);
		for (int i = 0; i < recent.length; i++)
			editor.putString("recent" + i, recent[i]);
		editor.commit();
	}

	/**
	 * Returns null when no fragment has the tag, which the tests use with assertNull to show that
	 * a dialog is not open.
	 */
	private static DialogFragment dialog(Activity activity, String tag)
	{
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	private static void menu(Activity activity, int id)
	{
		// Sends a fake item that carries only the id straight to the fragment's
		// onOptionsItemSelected, without going through the action bar.
		Start.fragment(activity).onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private static void click(DialogFragment dialog, int id)
	{
		// Needs the fragment's own inflated view; plain AlertDialog buttons are pressed through
		// yes() instead.
		dialog.getView().findViewById(id).performClick();
		idle();
	}

	private static void pick(DialogFragment dialog, int listId, int row)
	{
		ListView list = (ListView) dialog.getView().findViewById(listId);
		// The row view is built from the adapter and the row index is passed as both the position
		// and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	private static String rows(DialogFragment dialog, int listId)
	{
		ListView list = (ListView) dialog.getView().findViewById(listId);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// TefFileModel rows show their file name and other rows their toString; joining with
			// spaces turns a list into one string such as "A.tef B.tef Gone.tef", with trim
			// removing the final space.
			Object item = list.getAdapter().getItem(i);
			names.append(item instanceof TefFileModel
					? ((TefFileModel) item).getFileName() : item).append(' ');
		}
		return names.toString().trim();
	}

	private static String title(Activity activity)
	{
		// The expected titles start with a space and drop the folder and the extension, e.g. "
		// Song From Mail" for Song From Mail.tef.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_ab)).getText().toString();
	}

	/**
	 * Presses the positive button of a confirmation that is an AlertDialog hosted by a
	 * DialogFragment.
	 */
	private static void yes(DialogFragment box)
	{
		((AlertDialog) box.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String alertMessage()
	{
		// The latest dialog is null when none was shown since the last reset, and then this call
		// throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for the importer to hand on to the viewer, as it does once a download has ended. */
	private static Intent handedOn(Activity importer) throws InterruptedException
	{
		// The download runs off the main thread, so this polls up to 1000 times at 10 ms, about
		// ten seconds, idling each pass so that work posted back to the main thread can run.
		for (int i = 0; i < 1000 && !importer.isFinishing(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(importer.isFinishing());
		// Null when the importer finished without starting anything.
		return shadowOf(importer).getNextStartedActivity();
	}

	/** An ACTION_VIEW from another app, then back to the viewer, which was paused meanwhile. */
	private static Intent view(ActivityController<TEViewActivity> controller, Uri uri) throws InterruptedException
	{
		// The viewer is paused as the system would pause it behind another activity; the returned
		// intent is never started, and the checks expect the new file to be open once the paused
		// viewer resumes and the looper idles.
		controller.pause();
		Activity importer = Robolectric.buildActivity(ImportDataActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
		Intent next = handedOn(importer);
		controller.resume();
		idle();
		return next;
	}

	@Test
	public void openFromAnotherApp() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File cacheDir = cache(context);
		MailProvider.file = write(new File(context.getFilesDir(), "mail/0001.bin"), "tef data from mail");
		Robolectric.buildContentProvider(MailProvider.class).create("com.example.mail");

		// the app is not running: the viewer starts on the imported file (Start.main, keeping intentPath),
		// its seek bar spanning that file's measures and not the 40 of the file last seen
		context.getSharedPreferences("TEFpadState", Context.MODE_PRIVATE).edit().putInt("measures", 40).commit();
		Native.isInitialized = 0;
		Activity importer = Robolectric.buildActivity(ImportDataActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.mail/attachment"))).create().get();
		// The importer is only created and the next activity is already recorded, so a content URI
		// is copied without waiting for another thread.
		Intent next = shadowOf(importer).getNextStartedActivity();
		assertEquals(TEViewActivity.class.getName(), next.getComponent().getClassName());
		// setup() takes the viewer through create, start and resume, as a cold start from the
		// importer would.
		ActivityController<TEViewActivity> controller = Robolectric.buildActivity(TEViewActivity.class, next).setup();
		idle();
		Activity activity = controller.get();
		CBelriRenView engine = Start.engine(activity);
		// The copy is named after the provider's display name, not after the path segment
		// "attachment" or the source file 0001.bin.
		assertEquals(new File(cacheDir, "Song From Mail.tef").getPath(), engine.GetTEString(460));
		assertEquals("tef data from mail", read(new File(cacheDir, "Song From Mail.tef")));
		assertEquals("Song From Mail", engine.GetTEString(1090));
		assertEquals(" Song From Mail", title(activity));
		assertEquals(engine.GetInteger(999) - 1, ((SeekBar) activity.findViewById(R.id.main_progress)).getMax());

		// A file URI is opened where it lies: the engine reports the file under shared/, and the
		// title is its name without .tef.
		File local = write(new File(activity.getFilesDir(), "shared/Local.tef"), "local tef");
		view(controller, Uri.fromFile(local));
		assertEquals(local.getPath(), engine.GetTEString(460));
		assertEquals(" Local", title(activity));

		// Port 0 lets the system choose a free port, which the test reads back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The /tabs/ handler waits on this latch, up to ten seconds, so the test can look at the
		// importer while the download is still in flight.
		CountDownLatch served = new CountDownLatch(1);
		server.createContext("/tabs/", exchange -> {
			try { served.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			byte[] body = "tef from the web".getBytes(StandardCharsets.UTF_8);
			// The exact length is sent so the client receives a complete body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		// the connection drops after the first bytes
		server.createContext("/cut/", exchange -> {
			// A length of 0 makes the server send a chunked body of unknown length; flushing part
			// of it and then throwing leaves the client with a truncated stream.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("tef cut sho".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		server.start();
		String web = "http://127.0.0.1:" + server.getAddress().getPort();
		// The finally block stops the server even when an assertion fails, so its port and thread
		// do not outlive the test.
		try {
			// the download runs off the UI thread: the importer is created while the server still
			// holds the file back, and hands on to the viewer once it has it
			controller.pause();
			Activity downloader = Robolectric.buildActivity(ImportDataActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(web + "/tabs/Web%20Song.tef"))).create().get();
			// While the handler is blocked the importer has neither finished nor started anything,
			// so creating it does not wait on the network.
			assertFalse(downloader.isFinishing());
			assertNull(shadowOf(downloader).getNextStartedActivity());
			served.countDown();
			assertEquals(TEViewActivity.class.getName(), handedOn(downloader).getComponent().getClassName());
			controller.resume();
			idle();
			// The last path segment, percent-decoded, names the cache copy: "Web%20Song.tef"
			// becomes "Web Song.tef".
			assertEquals(new File(cacheDir, "Web Song.tef").getPath(), engine.GetTEString(460));
			assertEquals("tef from the web", read(new File(cacheDir, "Web Song.tef")));
			assertEquals(" Web Song", title(activity));

			// a download cut short opens nothing, and leaves no partial file to open later
			ShadowAlertDialog.reset();
			view(controller, Uri.parse(web + "/cut/Cut%20Short.tef"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(new File(cacheDir, "Cut Short.tef").exists());
			// Neither the target name nor the same name with a trailing 1 may be left in the cache
			// folder.
			assertFalse(new File(cacheDir, "Cut Short.tef1").exists());
			assertEquals(new File(cacheDir, "Web Song.tef").getPath(), engine.GetTEString(460));
			assertEquals(" Web Song", title(activity));
		} finally {
			server.stop(0);
		}

		// a URI that cannot be read leaves the app on its current file
		ShadowAlertDialog.reset();
		// MailProvider's query still answers for /gone, but openFile throws, so only the read
		// fails.
		view(controller, Uri.parse("content://com.example.mail/gone"));
		assertEquals(new File(cacheDir, "Web Song.tef").getPath(), engine.GetTEString(460));
		assertEquals(" Web Song", title(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void openFromTheMenu() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File a = write(new File(cache(context), "A.tef"), "a");
		File b = write(new File(cache(context), "B.tef"), "b");
		File gone = new File(cache(context), "Gone.tef");
		// Three recent entries are stored, of which Gone.tef was never written to disk.
		lastRun(a.getPath(), a.getPath(), b.getPath(), gone.getPath());
		Activity activity = start().get();
		CBelriRenView engine = Start.engine(activity);
		assertEquals(a.getPath(), engine.GetTEString(460));

		// clean: straight to the recent files
		menu(activity, R.id.open);
		assertNull(dialog(activity, "Edit SaveAs"));
		DialogFragment recent = dialog(activity, "RecentFileChooser");
		// With the score unchanged the list keeps the stored order; row 1 is B.tef.
		assertEquals("A.tef B.tef Gone.tef", rows(recent, R.id.recent_listview));
		pick(recent, R.id.recent_listview, 1);
		assertEquals(b.getPath(), engine.GetTEString(460));
		assertEquals(" B", title(activity));

		// dirty: the save prompt first; a recent file that no longer exists leaves the list
		engine.SetInteger(493, 0x21);
		menu(activity, R.id.open);
		assertNull(dialog(activity, "RecentFileChooser"));
		// Answering No to the save prompt leads straight on to the recent list.
		click(dialog(activity, "Edit SaveAs"), R.id.edit_saveas_no);
		recent = dialog(activity, "RecentFileChooser");
		// B.tef moved to the front after it was opened, so the list runs from the most recent
		// file.
		assertEquals("B.tef A.tef Gone.tef", rows(recent, R.id.recent_listview));
		pick(recent, R.id.recent_listview, 2);
		// Picking the missing file shows an alert titled with cantopen_message whose message
		// starts with its path, and the engine stays on B.tef.
		assertEquals(activity.getString(R.string.cantopen_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(alertMessage().startsWith(gone.getPath()));
		assertEquals(b.getPath(), engine.GetTEString(460));
		// 493 is set back to 0 so that Open goes straight to the list for the last check.
		engine.SetInteger(493, 0);
		menu(activity, R.id.open);
		assertEquals("B.tef A.tef", rows(dialog(activity, "RecentFileChooser"), R.id.recent_listview));
	}

	@Test
	public void importFromTheSystemPicker() throws Exception
	{
		Activity activity = start().get();
		MailProvider.file = write(new File(activity.getFilesDir(), "picked.bin"), "picked tef");
		Robolectric.buildContentProvider(MailProvider.class).create("com.example.mail");

		menu(activity, R.id.open);
		click(dialog(activity, "RecentFileChooser"), R.id.recent_import_files);
		// The import button starts a chooser that wraps an ACTION_GET_CONTENT intent in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());

		// The result reaches the activity as if the user had picked the attachment; the copy takes
		// the provider's display name, as in the view path.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.mail/attachment")));
		idle();
		File copy = new File(cache(activity), "Song From Mail.tef");
		assertEquals("picked tef", read(copy));
		assertEquals(copy.getPath(), Start.engine(activity).GetTEString(460));
		assertEquals(" Song From Mail", title(activity));
	}

	@Test
	public void fileChooser() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File dir = cache(context);
		new File(dir, "Folder").mkdirs();
		// Modification times make Banjo the newest, Cello the middle and air the oldest; notes.doc
		// has an unknown extension and appears in no listing.
		write(new File(dir, "Banjo.tef"), "b").setLastModified(3000000000L);
		write(new File(dir, "air.abc"), "X:1\nT:Air\n").setLastModified(1000000000L);
		write(new File(dir, "Cello.mid"), "c").setLastModified(2000000000L);
		write(new File(dir, "notes.doc"), "not a known type");
		File outside = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Away.tef"), "away");
		Activity activity = start().get();

		menu(activity, R.id.open);
		click(dialog(activity, "RecentFileChooser"), R.id.recent_more_files);
		DialogFragment chooser = dialog(activity, "File Chooser");
		assertEquals(dir.getPath(), ((TextView) chooser.getView().findViewById(R.id.folder_title)).getText().toString());
		// The default order puts ".." first, then folders, then files by name regardless of case,
		// so air.abc comes before Banjo.tef.
		assertEquals(".. Folder air.abc Banjo.tef Cello.mid", rows(chooser, R.id.file_listview));

		click(chooser, R.id.file_sort_name);
		// A click on the name button reverses the order; date sorts oldest first, a second click
		// newest first, and ".." and Folder stay at the top each time.
		assertEquals(".. Folder Cello.mid Banjo.tef air.abc", rows(chooser, R.id.file_listview));
		click(chooser, R.id.file_sort_date);
		assertEquals(".. Folder air.abc Cello.mid Banjo.tef", rows(chooser, R.id.file_listview));
		click(chooser, R.id.file_sort_date);
		assertEquals(".. Folder Banjo.tef Cello.mid air.abc", rows(chooser, R.id.file_listview));

		// send a cache file: ACTION_SEND with the provider's URI
		pick(chooser, R.id.file_listview, 3);
		click(chooser, R.id.file_send_attachment);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream URI is the app's provider authority followed by the file name.
		assertEquals(Uri.parse("content://com.belriren.TEFpad.provider/Cello.mid"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// delete after the confirmation
		click(chooser, R.id.file_delete);
		// "tag" is the fragment tag of the delete confirmation.
		yes(dialog(activity, "tag"));
		assertFalse(new File(dir, "Cello.mid").exists());
		// The list is refreshed without Cello.mid and keeps the newest-first order.
		assertEquals(".. Folder Banjo.tef air.abc", rows(chooser, R.id.file_listview));

		// a file outside the cache folder is copied in, then opened
		pick(chooser, R.id.file_listview, 0);
		// Picking row 0, the ".." entry, moves the chooser to the folder that holds Away.tef.
		assertEquals(outside.getParent(), ((TextView) chooser.getView().findViewById(R.id.folder_title)).getText().toString());
		assertEquals(".. Away.tef", rows(chooser, R.id.file_listview));
		// The same row is picked twice; after the second pick the copy in the cache folder is open
		// and the chooser is gone.
		pick(chooser, R.id.file_listview, 1);
		pick(chooser, R.id.file_listview, 1);
		assertEquals(new File(dir, "Away.tef").getPath(), Start.engine(activity).GetTEString(460));
		assertTrue(new File(dir, "Away.tef").exists());
		assertNull(dialog(activity, "File Chooser"));
	}

	@Test
	public void tuneList() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Two tunes, each an X: line followed by a T: title, so the list should show two titles.
		File abc = write(new File(cache(context), "Tunes.abc"), "X:1\nT:Morning Reel\nK:D\nX:2\nT:Evening Jig\nK:G\n");
		lastRun(abc.getPath(), abc.getPath());
		ActivityController<TEViewActivity> controller = start();
		Activity activity = controller.get();

		GenericListFragment list = (GenericListFragment) dialog(activity, "GenericListFragment");
		// The list title ends with the number of tunes in parentheses.
		assertEquals(activity.getString(R.string.abc_title) + " (2)", ((TextView) list.getView().findViewById(R.id.tuning_title)).getText().toString());
		assertEquals("Morning Reel Evening Jig", rows(list, R.id.tuning_listview));
		pick(list, R.id.tuning_listview, 1);
		// Picking a tune closes the list.
		assertNull(dialog(activity, "GenericListFragment"));

		// an ABC file whose tunes have no title shows no list, and other files still open
		File untitled = write(new File(cache(context), "Untitled.abc"), "X:1\nK:C\nCDEF|\n");
		// This ABC tune has no T: line.
		view(controller, Uri.fromFile(untitled));
		assertNull(dialog(activity, "GenericListFragment"));
		File tef = write(new File(cache(context), "Plain.tef"), "tef");
		view(controller, Uri.fromFile(tef));
		assertEquals(" Plain", title(activity));
	}

	@Test
	public void contentProviderServesTheCacheFolderOnly() throws Exception
	{
		Activity activity = start().get();
		File dir = cache(activity);
		write(new File(dir, "My Song.tef"), "twelve bytes");
		// secret.txt lies in the parent of the cache folder, one step outside the provider's
		// reach.
		write(new File(dir.getParentFile(), "secret.txt"), "secret");
		// The name contains a space, so it is escaped for the URI path.
		Uri uri = Uri.parse("content://com.belriren.TEFpad.provider/" + FileUtils.escapeURIPathParam("My Song.tef"));

		// left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric on Java 17
		InputStream in = activity.getContentResolver().openInputStream(uri);
		assertEquals("twelve bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("My Song.tef", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// "twelve bytes" is 12 bytes in UTF-8, and SIZE reports the file length.
			assertEquals(12, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		}
		// Both a path that climbs out with ../ and an absent name must throw
		// FileNotFoundException; reaching the AssertionError fails the test with that name.
		for (String name : new String[] { "../secret.txt", "Missing.tef" })
		{
			try {
				activity.getContentResolver().openInputStream(Uri.parse("content://com.belriren.TEFpad.provider/" + name));
				throw new AssertionError(name + " was served");
			} catch (FileNotFoundException expected) {
			}
		}
	}

	@Test
	public void saveAsAndExport() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File dir = cache(context);
		File song = write(new File(dir, "Song.tef"), "song bytes");
		lastRun(song.getPath(), song.getPath());
		ActivityController<TEViewActivity> controller = start();
		Activity activity = controller.get();
		CBelriRenView engine = Start.engine(activity);

		// Each pass checks that the name field starts as the current file's name, picks the type
		// before typing the name, and expects a byte copy that becomes the current file with its
		// path in an alert.
		for (String type : new String[] { "tef", "xml" })
		{
			menu(activity, R.id.edit_saveas);
			DialogFragment saveAs = dialog(activity, "Edit SaveAs");
			assertEquals(new File(engine.GetTEString(460)).getName(), ((TextView) saveAs.getView().findViewById(R.id.edit_saveas_name)).getText().toString());
			click(saveAs, type.equals("xml") ? R.id.edit_saveas_xml : R.id.edit_saveas_tef);
			((TextView) saveAs.getView().findViewById(R.id.edit_saveas_name)).setText("Copy." + type);
			click(saveAs, R.id.edit_saveas_ok);
			File copy = new File(dir, "Copy." + type);
			assertEquals("song bytes", read(copy));
			assertEquals(copy.getPath(), engine.GetTEString(460));
			assertTrue(alertMessage().contains(copy.getPath()));
		}
		menu(activity, R.id.open);
		// Both copies were put ahead of Song.tef, the newest first.
		assertEquals("Copy.xml Copy.tef Song.tef", rows(dialog(activity, "RecentFileChooser"), R.id.recent_listview));
		dialog(activity, "RecentFileChooser").dismiss();

		// For the export types the name is left as the dialog sets it after the type click;
		// success is a non-empty file and a toast ending "export: 1".
		for (int type : new int[] { R.id.edit_saveas_midi, R.id.edit_saveas_abc, R.id.edit_saveas_ascii })
		{
			menu(activity, R.id.edit_saveas);
			DialogFragment saveAs = dialog(activity, "Edit SaveAs");
			click(saveAs, type);
			String name = ((TextView) saveAs.getView().findViewById(R.id.edit_saveas_name)).getText().toString();
			click(saveAs, R.id.edit_saveas_ok);
			assertTrue(name, new File(dir, name).length() > 0);
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith("export: 1"));
		}

		// overwrite asks first; the unpaid user sees the demo warning and the register button
		menu(activity, R.id.edit_saveas);
		DialogFragment saveAs = dialog(activity, "Edit SaveAs");
		assertEquals(View.VISIBLE, saveAs.getView().findViewById(R.id.edit_saveas_warning).getVisibility());
		assertEquals(activity.getString(R.string.edit_warning_tefpad_demo), ((TextView) saveAs.getView().findViewById(R.id.edit_saveas_warning)).getText().toString());
		((TextView) saveAs.getView().findViewById(R.id.edit_saveas_name)).setText("Song.tef");
		engine.SetTEString(101, new File(dir, "Copy.tef").getPath());
		click(saveAs, R.id.edit_saveas_ok);
		// The engine still reports Copy.tef while the overwrite question is open; only after Yes
		// does Song.tef become current, its bytes unchanged.
		assertEquals(new File(dir, "Copy.tef").getPath(), engine.GetTEString(460));
		yes(dialog(activity, "tag"));
		assertEquals(song.getPath(), engine.GetTEString(460));
		assertEquals("song bytes", read(song));

		menu(activity, R.id.edit_saveas);
		saveAs = dialog(activity, "Edit SaveAs");
		// The unpaid user sees the register button, which opens the purchase dialog under the
		// register_button_title tag.
		assertEquals(View.VISIBLE, saveAs.getView().findViewById(R.id.edit_saveas_register_button).getVisibility());
		click(saveAs, R.id.edit_saveas_register_button);
		assertTrue(dialog(activity, activity.getString(R.string.register_button_title)) instanceof InAppPurchase);

		// pausing with a dirty score keeps a copy
		engine.SetInteger(493, 0x21);
		controller.pause();
		// The copy is tefpadtmp.tef in the cache folder, and the toast ends with its path.
		assertTrue(new File(dir, "tefpadtmp.tef").exists());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(new File(dir, "tefpadtmp.tef").getPath()));
	}

	@Test
	public void newFile() throws Exception
	{
		Activity activity = start().get();
		CBelriRenView engine = Start.engine(activity);
		// Before the dialog 501 reads 4 * 256 + 4 = 1028 and 503 reads 7, so changed values after
		// OK come from the dialog.
		engine.SetInteger(501, 4 * 256 + 4);
		engine.SetInteger(503, 7);
		engine.SetInteger(493, 0x21);

		menu(activity, R.id.edit_newfile);
		assertNull(dialog(activity, "New File"));
		// The score is dirty, so New File shows the save prompt first, and its No opens the New
		// File dialog.
		click(dialog(activity, "Edit SaveAs"), R.id.edit_saveas_no);
		DialogFragment newFile = dialog(activity, "New File");
		View view = newFile.getView();
		((Spinner) view.findViewById(R.id.edit_new_count)).setSelection(5);
		((Spinner) view.findViewById(R.id.edit_new_type)).setSelection(3);
		((Spinner) view.findViewById(R.id.edit_new_keysig)).setSelection(9);
		((Spinner) view.findViewById(R.id.edit_new_tuning_spinner)).setSelection(3);
		idle();
		assertTrue(view.findViewById(R.id.edit_new_ok).isEnabled());
		click(newFile, R.id.edit_new_ok);

		// 1544 = 6 * 256 + 8, matching count index 5 and type index 3; 503 takes 9, the key
		// signature index picked.
		assertEquals(6 * 256 + 8, engine.GetInteger(501));
		assertEquals(9, engine.GetInteger(503));
		assertEquals(2, engine.GetInteger(1096));
		// A new file has no name, so the title shows unnamed_file.
		assertEquals(" " + activity.getString(R.string.unnamed_file), title(activity));
		assertNull(dialog(activity, "New File"));
	}

	@Test
	public void newFileOffersNoOkAfterATurnUntilAChange() throws Exception
	{
		ActivityController<TEViewActivity> controller = start();
		Start.engine(controller.get()).SetInteger(501, 4 * 256 + 4);
		menu(controller.get(), R.id.edit_newfile);
		// recreate() destroys and rebuilds the activity; the New File dialog is found again under
		// its tag with OK disabled, as no spinner was changed after the turn.
		controller.recreate();
		idle();
		assertFalse(dialog(controller.get(), "New File").getView().findViewById(R.id.edit_new_ok).isEnabled());
	}

	@Test
	public void stateSurvivesARestart() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File song = write(new File(cache(context), "Kept.tef"), "kept");
		// Speed 55 is stored before the first start; after each restart the engine reads 75, the
		// stored value plus 20.
		context.getSharedPreferences("TEFpadState", Context.MODE_PRIVATE).edit().putInt("speed", 55).commit();
		ActivityController<TEViewActivity> controller = start();
		Activity activity = controller.get();
		view(controller, Uri.fromFile(song));
		// A full teardown, so the next Start.main builds a fresh activity that must read the saved
		// state.
		controller.pause().stop().destroy();
		// test code alone makes the user paid
		context.getSharedPreferences("TEFpadState", Context.MODE_PRIVATE).edit().putBoolean("isPremium", true).commit();

		// Two runs show that state survives the teardown of a restarted app as well as the first
		// one.
		for (int run = 0; run < 2; run++)
		{
			controller = Start.main();
			activity = controller.get();
			assertEquals(song.getPath(), Start.engine(activity).GetTEString(460));
			assertEquals(55 + 20, Start.engine(activity).GetInteger(440));
			// The paid user gets no upgrade offer, which is why these runs call Start.main instead
			// of start(), whose dismiss would fail.
			assertNull(dialog(activity, activity.getString(R.string.register_button_title)));
			menu(activity, R.id.open);
			// Only the first entry is checked: Kept.tef must lead the recent list.
			assertEquals("Kept.tef", rows(dialog(activity, "RecentFileChooser"), R.id.recent_listview).split(" ")[0]);
			controller.pause().stop().destroy();
		}
	}
}
