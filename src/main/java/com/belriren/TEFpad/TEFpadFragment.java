/*
 * Runs the main score screen as a retained Fragment that edits and plays tablature files. A
 * CBelriRenView (mGLView) holds the document, and every change goes through it as numbered
 * GetInteger/SetInteger/GetTEString/SetTEString/SendMessage calls, while an AudioPlayer plays the
 * result and a SaveState keeps preferences. Touches, gestures, menu items and typed keys are
 * turned into messages to mGLView. Dialog fragments are opened with this fragment as their target,
 * and their callbacks write the edited values back into the view. The flags state.isPlaying,
 * isPrinting and debMeasure are shared by all of these paths, and updateInterface brings the seek
 * bar, menu and action bar back in line after any of them changes.
 */
package com.belriren.TEFpad;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.belriren.core.AudioPlayer;
import org.belriren.core.FileChooser;
import org.belriren.core.Native;
import org.belriren.core.OneNotePlayer;
import org.belriren.core.RecentFileChooser;
import org.belriren.core.custom.InformationModel;
import org.belriren.core.custom.InstrumentModel;
import org.belriren.core.custom.OptionsModel;
import org.belriren.core.custom.PrintModuleModel;
import org.belriren.core.custom.PrintOptionsModel;
import org.belriren.core.fragments.GenericListFragment;
import org.belriren.core.fragments.HelpFragment;
import org.belriren.core.fragments.InstrumentsFragment;
import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.core.fragments.OptionsFragment;
import org.belriren.core.fragments.PrintOptionsFragment;
import org.belriren.core.util.FileUtils;
import org.belriren.core.util.SaveState;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.EditTextBackEvent;
import org.belriren.custom.util.Constants;
import org.belriren.edit.custom.EditChordModel;
import org.belriren.edit.custom.EditCurrentModel;
import org.belriren.edit.custom.EditEnterInfoModel;
import org.belriren.edit.custom.EditGraceNoteModel;
import org.belriren.edit.custom.EditMeasuresModel;
import org.belriren.edit.custom.EditNewFileModel;
import org.belriren.edit.custom.EditRepeatsModel;
import org.belriren.edit.custom.EditScoreModel;
import org.belriren.edit.custom.EditTuningModel;
import org.belriren.edit.fragments.EditFormatFragment;
import org.belriren.edit.fragments.EditInformationFragment;
import org.belriren.edit.fragments.EditKeyboardFragment;
import org.belriren.edit.fragments.EditMeasuresFragment;
import org.belriren.edit.fragments.EditNewFileFragment;
import org.belriren.edit.fragments.EditQuickAccessFragment;
import org.belriren.edit.fragments.EditSaveAsFragment;
import org.belriren.edit.fragments.EditScoreFragment;
import org.belriren.edit.fragments.EditTuningFragment;

/**
 * Each dialog opened below calls setTargetFragment(this, 0), and the listener interfaces are how
 * those dialogs report back; most callbacks pass a "what" string that picks the action and an
 * Object that must be cast to the model type that dialog uses.
 */
public class TEFpadFragment extends Fragment implements
        InstrumentsFragment.OnInstrumentChangedListener,
        AudioPlayer.OnPlaybackChangedListener,
        EditInformationFragment.OnEditInformationChangedListener,
        EditKeyboardFragment.OnEditKeyboardChangedListener,
        EditSaveAsFragment.OnEditSaveAsChangedListener,
        EditNewFileFragment.OnNewFileChangedListener,
        EditMeasuresFragment.OnMeasuresChangedListener,
        EditTuningFragment.OnTuningChangedListener,
        EditScoreFragment.OnScoreChangedListener,
        View.OnTouchListener,
        CBelriRenView.OnTefDataChangedListener,
        OptionsFragment.OnOptionsChangedListener,
        PrintOptionsFragment.OnPrintOptionsChangedListener,
        EditQuickAccessFragment.OnQuickAccessChangedListener,
        Registration.OnRegisterChangedListener,
        DiscountCoupon.OnDiscountChangedListener,
        InAppPurchase.OnInAppPurchaseChangedListener,
        GenericListFragment.OnListChangedListener,
        RecentFileChooser.OnRecentFileChanged,
        EditFormatFragment.OnEditFormatChangedListener,
        EditTextBackEvent.EditTextImeBackListener,
        MessageBoxFragment.YesNoListener,
        HelpFragment.OnHelpChangedListener,
        View.OnClickListener
{
	private static final String TAG = "TEFpad";
	
	private static final int REQUEST_CODE      = 6384; //Activity request code that starts file selection
    private static final int REQUEST_SHARE_DATA = 6484; //Activity request code to share data

    /**
     * Last touch position used as the anchor for drag deltas in onTouch; it is reset only when a
     * move is acted on, so small moves add up until they cross the 10 or 30 pixel thresholds.
     */
    private float mPreviousX;
	private float mPreviousY;
	/**
	 * Both detectors are created in onCreate and fed from onTouch: pinch first, then double-tap
	 * only while playback is stopped.
	 */
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private View mCustomView;
	private EditTextBackEvent mEditText;
	private CBelriRenView mGLView;
	private ImageView mPauseButton;
	private ImageButton helpButton;
	private SeekBar progressMain;
	/**
	 * Static so the pause button's visibility outlives a recreated view; onCreateView applies it
	 * to the new button.
	 */
	static int mPauseShown = View.INVISIBLE;
	/**
	 * Measure under the playback cursor, taken from message 1007 as the seek bar moves during
	 * playback and shown in the action bar as M: currentMeasure+1.
	 */
	static  int currentMeasure;
	/**
	 * Scale saved when print preview is entered and restored when it is left, so zooming inside
	 * the preview does not change the normal view's scale.
	 */
	static  int currentScale;
	/**
	 * Playback position captured before a change that needs playback rebuilt; a value above zero
	 * after the change makes the caller start again and seek back to it.
	 */
	static  int currentTime;
	/**
	 * Absolute cache directory, set in onCreate; it holds the default file, receives copies of
	 * files opened from elsewhere, and decides whether sendEmail builds a content URI or a file
	 * URI.
	 */
	static String cacheDir;
	/**
	 * Created once in onCreate and persisted through savePreferences in onSaveInstanceState and
	 * onDestroy.
	 */
	private SaveState state=null;
	private AudioPlayer mPlayer;
	/**
	 * Plays one note when a key message sent to mGLView returns 9999.
	 */
	private final OneNotePlayer mNotePlayer = new OneNotePlayer();
	/**
	 * Set on ACTION_DOWN when the hit test returns a positive result; while set, drags extend a
	 * selection through message 996 instead of scrolling, and it is cleared on every ACTION_UP.
	 */
	private boolean bSelecting;
    /**
     * Time of the last touch down, accepted selection move or pinch step; ACTION_UP compares
     * against it so the quick-access popup opens only after the finger has stayed still long
     * enough.
     */
    private long lastMoveTime=0;
    /**
     * Count of tunes read from an ABC or ZIP list in onTefDataChanged, shown in the tune list
     * title.
     */
    static int sTunes;

	/**
	 * Forwards the pause to the view after the framework pause; the document is not saved here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mGLView.onPause();
	}


	/**
	 * Public hook for the host activity: when bits 0x21 of value 493 are set (the same test
	 * doEditSaveAsPopup uses to decide whether to offer a save), the document is written with
	 * SetTEString(103), the call onEditSaveAsChanged also uses for saving.
	 */
	public void saveOnActivityPause()
	{
		if((mGLView.GetInteger(493) & 0x21) > 0)
		{
			// Fixed name in the cache directory, so each such save replaces the previous temporary
			// copy.
			String tmpFileName = FileUtils.myGetCacheDir(getActivity()).getPath() + "/tefpadtmp.tef";
			
			if(mGLView.SetTEString(103, tmpFileName) >= 0)
			{
				Toast.makeText(getActivity().getApplicationContext(), 
						getActivity().getString(R.string.edit_saveas_msg_save_tmpfile) + tmpFileName, 
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Stops playback before the preferences are written, then ends the billing connection;
	 * billingClient is null when the user was already premium in onCreate, hence the check.
	 */
	@Override
	public void onDestroy() {
		
		if(state.isPlaying) mPlayer.mstop(false);
		state.savePreferences(getActivity());
		if (billingClient != null) billingClient.endConnection();
		super.onDestroy();
	}

	/**
	 * Handles a path waiting in Native.intentPath first, then falls back to reloading the last
	 * document, and only after that pushes language and demo settings and resumes the view.
	 */
	@Override
	public void onResume() {
		super.onResume();

        if(Native.intentPath != null)
		{	
        	// While the engine is not yet initialized the path is only handed over with message
        	// 102; once onTefDataChanged(9999) has set Native.isInitialized, the file is opened
        	// normally.
        	if(Native.isInitialized == 0)
        	{
				state.setTefPath(Native.intentPath);
				mGLView.SetTEString(102, Native.intentPath); // - Need to initialize BelriRen Object
        	}
        	else
        	{
	 			// Playback is stopped and print preview left before the new file replaces the
	 			// document.
	 			if(mPlayer.isPlaying()) mPlayer.mstop(true); // stop before opening file
	 			
	 			if(state.isPrinting)
	 			{
	 				state.scale = currentScale;
	 				mGLView.SetInteger(1390, currentScale);

	 				// The same message 109 enters and leaves print preview, and a positive result
	 				// says preview is now on; the saved scale is restored first so the normal view
	 				// returns at its old zoom.
	 				state.isPrinting = mGLView.SendMessage(109, 0) > 0;
	                updateInterface(7);
	 			}
	 				
	 			openFilename(Native.intentPath);
        	}
			// Cleared so the same path is not opened again on the next resume.
			Native.intentPath = null;
		}
        else if(state.tefPath != null && Native.isInitialized == 0) 
        {
        	// An empty path means no file was saved under a name, so the start falls back to
        	// Bourree.tef in the cache directory with a measure count of 26 for the seek bar.
        	if(state.tefPath.equals(""))
        	{
        		state.setTefPath(cacheDir + "/Bourree.tef");
                state.measures = 26;
        	}

            mGLView.SetTEString(102, state.tefPath); // - Need to initialize BelriRen Object
        }

		// Sent on every resume so a change of locale while paused reaches the view.
		mGLView.SetTEString(1098, getString(R.string.language));

		// iDemo is 0 for premium users and 2 otherwise; when it is above 1 and the engine is not
		// yet initialized, the upgrade dialog is shown on this first resume.
		CompatibilityUtil.iDemo = state.isPremium ? 0 : 2;
		mGLView.SetInteger(496, CompatibilityUtil.iDemo);
		
		CompatibilityUtil.iMobile = mGLView.GetInteger(530);
		
		if(CompatibilityUtil.iDemo > 1 && Native.isInitialized == 0)
			doUpgradePopup(getString(R.string.register_button_title));

		// Resumed last, after the path, language and demo values have been set.
		mGLView.onResume();
	}

	/**
	 * Because of setRetainInstance(true) the fragment object survives configuration changes, so
	 * the state, player and billing client built here are kept while onCreateView runs again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    CompatibilityUtil.bTEFpad = true;
	    Constants.appVersion = "4.9.9";
		
		// Preferences are restored only once; currentScale starts equal to the saved scale so
		// leaving a print preview that was never entered keeps the same zoom.
		if(state==null)
		{
			state = new SaveState();
			state.restorePreferences(getActivity());
			currentScale = state.scale;
		}

		// The billing client is only built for users who are not yet premium; pending one-time
		// purchases must be enabled on the builder, and establishConnection keeps reconnecting
		// after a disconnect.
		if (billingClient == null && !state.isPremium)
		{
			PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
							.enableOneTimeProducts()
							.build();

			billingClient = BillingClient.newBuilder(getActivity())
							.setListener(purchasesUpdatedListener)
							.enablePendingPurchases(pendingPurchasesParams)
							.build();

			establishConnection();
		}

		// Print preview never survives a restart; the first menu is built from actionmenu or
		// actionmenu2.
		state.isPrinting = false;
		
		cacheDir = FileUtils.myGetCacheDir(getActivity()).getAbsolutePath();
		
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		// Listener classes are inner classes that read and change state and mGLView directly.
		mGestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(getActivity(), new MyScaleListener());
        
        // The player writes its audio into cacheDir, and playback changes come back to
        // onPlaybackChanged.
        mPlayer = new AudioPlayer(getActivity(), cacheDir);
	    mPlayer.setOnPlaybackChangedListener(this);
	}

	/**
	 * Moves the seek bar and help button down while the edit keyboard dialog is shown: 0 resets
	 * the top margin to 4 px, any other value uses 2 + 20 * scale / 100, e.g. scale 150 gives 2 +
	 * 3000 / 100 = 32 px; a negative value acts only when the "Edit Keyboard" dialog exists.
	 */
	public void moveTopControls(int whereTo)
	{
		int topFullScreen = 4;
		
		if(whereTo < 0 && getFragmentManager().findFragmentByTag("Edit Keyboard") == null) return;

		if(whereTo == 0)
		{
			topFullScreen = 4;
		}
		else 
			topFullScreen = 2 + 20 * state.scale / 100;

		// Both controls must sit in a FrameLayout, since the layout params are cast to
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) progressMain.getLayoutParams();
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) helpButton.getLayoutParams();

		params1.topMargin = topFullScreen;
		progressMain.setLayoutParams(params1);
		
		params2.topMargin = topFullScreen;
		helpButton.setLayoutParams(params2);
	}
	
	/**
	 * Builds the view tree each time the view is created; all state it applies comes from the
	 * retained fields, so it can run again after rotation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.teview_main, container, false);

		// Only above API level 34 is the root padded with the system bar insets.
		if(Build.VERSION.SDK_INT > 34)
		{
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
				// Extraire les insets des barres système à l'aide de WindowInsetsCompat
				Insets systemBarInsets = insets.getInsets(
						WindowInsetsCompat.Type.systemBars() // Cible spécifiquement la barre de statut/navigation
				);

				Log.d("TEViewFragment", "Insets Barres Système: Gauche=" + systemBarInsets.left + ", Haut=" + systemBarInsets.top + ", Droite=" + systemBarInsets.right + ", Bas=" + systemBarInsets.bottom);

				// Appliquer le padding à la vue racine du fragment
				v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);

				// Retourner l'instance WindowInsetsCompat pour maintenir la chaîne des inserts
				return insets;
			});
		}
	 
	
	    ActionBar actionBar = getActivity().getActionBar();
	    
	    final LayoutInflater actInflater = LayoutInflater.from(getActivity());
	    
	    helpButton = (ImageButton) rootView.findViewById(R.id.helpbutton);
	    helpButton.setOnClickListener(this);
	    
	    // Hidden text field used for typing letters in "abc" mode; the edit keyboard dialog is
	    // shown again when it reports the IME back key or an editor action.
	    mEditText = (EditTextBackEvent) rootView.findViewById(R.id.editText1);
	    mEditText.setOnEditTextImeBackListener(this);
	    
	    // Returns false so the default handling of the editor action still runs after the keyboard
	    // dialog is shown.
	    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                showEditKeyboard();
	    	    return false;
	    	}
	    });
	    
	    // Each typed character is sent on as a key and the field is emptied, so it never holds
	    // more than one character; the setText("") call fires afterTextChanged again with length
	    // 0, which the length check skips.
	    mEditText.addTextChangedListener(new TextWatcher() {
	    	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable ed) {
				if(ed.length() > 0)
				{
					int currentKey = ed.toString().codePointAt(0);
					onEditKeyboardChanged("key", currentKey);
                    mEditText.setText("");
				}
			}
	    });
		
	    // Custom action bar view holding the song title and subtitle; clicking either opens the
	    // information dialog through onClick.
	    mCustomView = actInflater.inflate(R.layout.custom_action_view, null);
	     
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setCustomView(mCustomView);
	    actionBar.setDisplayShowCustomEnabled(true);

	    TextView tv = (TextView) mCustomView.findViewById(R.id.title_ab);
	    tv.setOnClickListener(this);
	    
	    TextView tv2 = (TextView) mCustomView.findViewById(R.id.subTitle_ab);
	    tv2.setOnClickListener(this);

		// The view reports data changes to onTefDataChanged and touches to onTouch; init is told
		// whether this is the first launch (launches == 0).
		mGLView = (CBelriRenView) rootView.findViewById(R.id.ctableditview);
	    mGLView.setOnTefDataChangedListener(this);
	    mGLView.setOnTouchListener(this);
        mGLView.setCacheDir(cacheDir);
	    mGLView.init(getActivity(), state.launches == 0);
	        
	    mPauseButton = (ImageView) rootView.findViewById(R.id.pauseButton);
	    mPauseButton.setOnClickListener(new View.OnClickListener() {
	    	
	        @Override
	        public void onClick(View v) {
	    		mPlayer.mpause(true);
	        }
	    });
        // Applies the static visibility, so a pause button shown before rotation stays shown.
        mPauseButton.setVisibility(mPauseShown);

        progressMain = (SeekBar) rootView.findViewById(R.id.main_progress);
	    // The player moves this bar during playback, which reaches onProgressChanged with fromUser
	    // false.
	    mPlayer.setSeekBar(progressMain);

	    // Called before the seek bar listener is set, so the setProgress here does not reach
	    // onProgressChanged.
	    updateInterface(7);
	    progressMain.bringToFront();

	    // Hardware key presses reaching the focused seek bar are forwarded to the activity so its
	    // key handling still runs.
	    progressMain.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP)
				{
					return getActivity().onKeyUp(keyCode, event);
				}
				else if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					return getActivity().onKeyDown(keyCode, event);
				}
				return false;
			}
	    });
	    
	    // The bar has two meanings: while playing, progress counts tenths of a second
	    // (updateActionBar divides by 600 for minutes); while stopped, it is the start measure, 0
	    // to measures - 1.
	    progressMain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		        // A user drag during playback seeks; player-driven progress only updates the
		        // measure and the action bar.
		        if(state.isPlaying)
		        {
	                if(fromUser)
	                {
		        		mPlayer.seekToPosition(progress * 100);
	                }
	                else
	                {
		        		// Message 1007 turns the playback position into the measure under the
		        		// cursor.
		        		currentMeasure = mGLView.SendMessage(1007, progress);
		        		
		        		// Progress 0 marks a restart, so the total length is taken from the bar's
		        		// maximum.
		        		if(progress == 0)
		        		{
		        			state.secondsToPlay = seekBar.getMax();
		        			updateActionBar();
		        		}
		        		// The action bar is refreshed only when the whole second changes: going
		        		// from 123 to 127 keeps 12 = 120 / 10 and does nothing, while 130 gives 13
		        		// and updates; currentSecond then holds the first tenth seen in each
		        		// second.
		        		if(progress / 10 != state.currentSecond / 10)
		        		{
		        			state.currentSecond = progress;
		        			updateActionBar();
		        		}
	            	}
		        } else if (fromUser) {
                    // While stopped, dragging the bar moves the start measure both in state and in
                    // the view (value 993).
                    state.setDebMeasure(progress);
                    mGLView.SetInteger(993, progress);
		        }
	        }

	        // mpause(false) is called both when the drag starts and when it ends, around any seek
	        // done in onProgressChanged.
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	            if(state.isPlaying) mPlayer.mpause(false);
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	            if(state.isPlaying) mPlayer.mpause(false);
                else {
	                seekBar.getProgress();
                }
	        }
	    });

	    // With -1 the margins change only if the edit keyboard dialog survived the view being
	    // recreated.
	    moveTopControls(-1);
	    return rootView;
	}
		
    /**
     * The state is kept in preferences rather than in the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        state.savePreferences(getActivity());
    	
    	super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * Builds a different menu for playback, print preview and normal editing; updateInterface with
	 * bit 2 calls invalidateOptionsMenu so it is rebuilt whenever the mode changes.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// No menu is built until onCreate has created the state.
		if (state == null)
			return;

		if(state.isPlaying)
		{
			inflater.inflate(R.menu.actionmenu2, menu);
		}
		else if(state.isPrinting)
		{
			inflater.inflate(R.menu.actionmenu3, menu);
		}
		else
		{
			inflater.inflate(R.menu.actionmenu, menu);
		}
	}

	/**
	 * Items are found by position, so in actionmenu2 the play/stop item must stay first and repeat
	 * second, and in actionmenu play must be first.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (state == null)
			return;

		if(state.isPlaying)
		{
			if(state.isPausing)
			{
				// While paused, the play item and the on-screen button show the resume icon, and
				// the pause toast appears each time the menu is prepared.
				menu.getItem(0).setIcon(R.drawable.resume);
				mPauseButton.setImageResource(R.drawable.resume);

				Toast.makeText(getActivity(), getActivity().getString(R.string.pause_string), Toast.LENGTH_LONG).show();
			}
			else
				{
					menu.getItem(0).setIcon(R.drawable.stop32);
					mPauseButton.setImageResource(R.drawable.pause32);
					if(mPauseShown == View.VISIBLE)
					{
						mPauseShown = View.INVISIBLE;
						mPauseButton.setVisibility(mPauseShown);
					}
				}
	
			// The repeat icon mirrors state.isRepeating, which the repeat item toggles.
			if(state.isRepeating)
			{
				menu.getItem(1).setIcon(R.drawable.repeaton);
			}
			else
			{
				menu.getItem(1).setIcon(R.drawable.repeatoff);
			}	
		}
		else if(!state.isPrinting)
		{
			// The upgrade item is renamed to the discount entry for premium users and hidden for
			// everyone else; onOptionsItemSelected acts on it only when premium.
			menu.getItem(0).setIcon(R.drawable.play32);
			MenuItem item = menu.findItem(R.id.upgrade);
	
			if(item!=null)
			{
				if (state.isPremium)
					item.setTitle(R.string.discount_title);
				else
					item.setVisible(false);
			}
		}
	}
	
	/**
	 * Toggles playback through three states. Paused: mpause(true). Playing: the cursor measure is
	 * saved as debMeasure, the start measure is moved to currentMeasure, and playback stops.
	 * Stopped: playback is prepared and started. skipDialog suppresses the demo notice; onTouch
	 * passes true when restarting after a tap that stopped playback.
	 */
	private void ChangePlayback(boolean skipDialog)
	{
		if (mPlayer.isPausing())
		{
			mPlayer.mpause(true);
		} 
		else if(mPlayer.isPlaying())
		{
            // Saved before mstop, because stopping goes through onPlaybackChanged, which redraws
            // the seek bar from debMeasure.
            state.debMeasure = mGLView.GetInteger(1000);
			mGLView.SetInteger(993, currentMeasure);
			
			mPlayer.mstop(true);
		}
		else
		{
            // The demo notice only informs; playback still starts afterwards.
            if(!state.isPremium && !skipDialog)
			{
				alert(getString(R.string.tefpad_demo), getString(R.string.tefpadpro_purchase));
			}

			// Message 400 prepares the audio; only a positive result starts the player, and the
			// keep-screen-on flag set here is cleared in onPlaybackChanged once playback stops.
			if(mGLView.SendMessage(400, 0) > 0)
			{
	            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                mPlayer.mplay();
			}
		}
	}
	
	/**
	 * Every path returns true; unknown items only show a toast with their title.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items

		String title = (String) item.getTitle();
		int itemId = item.getItemId();
		
        // Open (101) and new file (100) go through doEditSaveAsPopup so unsaved changes can be
        // saved first; the follow-up runs in onEditSaveAsChanged.
        if (itemId == R.id.open) {
        	doEditSaveAsPopup(101);
        } else if (itemId == R.id.settings) {
        	// In print preview the settings item opens the print options, otherwise the display
        	// options.
        	if(state.isPrinting)
        		doPrintOptionsPopup(title);
        	else
        		doOptionsPopup(title);
        } else if (itemId == R.id.edit) {
        	doEditKeyboardPopup(title);
        } else if (itemId == R.id.repeat) {
			// onPlaybackChanged(0) is reused here to refresh the menu icons and the action bar
			// after the toggle.
			state.setIsRepeating();
			mPlayer.setShouldRepeat(state.isRepeating);
			onPlaybackChanged(0);
        } else if (itemId == R.id.play) {
        	ChangePlayback(false);
        } else if (itemId == R.id.tracks) {
        	doInstrumentsPopup(title);
        } else if (itemId == R.id.edit_saveas) {
        	doEditSaveAsPopup(0);
        } else if (itemId == R.id.edit_newfile) {
        	doEditSaveAsPopup(100);
        } else if (itemId == R.id.upgrade) {
        	if(state.isPremium)
        		doDiscountPopup();
        } else if (itemId == R.id.tobegin) {
            mPlayer.seekToPosition(0);
        } else if (itemId == R.id.openpdf) {
        	// A nonzero result from message 105 means a PDF exists; its path comes from string 123
        	// and is escaped into a content URI with read permission granted to the viewer.
        	if(mGLView.SendMessage(105, 0) != 0)
        	{
				Uri uri =Uri.parse("content://com.belriren.TEFpad.provider/" + FileUtils.escapeURIPathParam(mGLView.GetTEString(123)));

				Intent openPdf = new Intent(Intent.ACTION_VIEW);

				openPdf.setDataAndType(uri, "application/pdf");

				openPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try
				{
					getActivity().startActivity(openPdf);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(getActivity(), "No application available to view PDF",
							Toast.LENGTH_LONG).show();
				}
        	}
        } else if (itemId == android.R.id.home || itemId == R.id.preview) {
        	// Entering the preview stores the current scale in currentScale; leaving it puts that
        	// scale back into state and the view.
        	if(state.isPrinting)
        	{
        		state.scale = currentScale;
        		mGLView.SetInteger(1390, currentScale);
        	}
        	else
        		currentScale = state.scale;

            state.isPrinting = mGLView.SendMessage(109, 0) > 0;
        	updateInterface(7);
        } else if (itemId == R.id.share) {
        	// Shares the same PDF through sendEmail mode 1 only when message 105 succeeds.
        	if(mGLView.SendMessage(105, 0) != 0)
        		sendEmail(1, "", false);
        } else {
            Toast.makeText(getActivity(), "MenuItem: " + title + " selected.", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

	/**
	 * The dialog gets the about and help URL resource ids and calls back through onHelpChanged.
	 */
	private void doHelpPopup(String title) {
		FragmentManager fm = getFragmentManager();
		HelpFragment helpFragment = new HelpFragment();

		Bundle args = new Bundle();

		args.putInt("aboutResID", R.string.abouturl);
		args.putInt("helpResID", R.string.helpurl);

		helpFragment.setArguments(args);
		helpFragment.setTargetFragment(this, 0);
		helpFragment.show(fm, "help");
	}
	
	/**
	 * Rebuilds state.instruments from the view so list index i is module number i, which
	 * onInstrumentChanged relies on: names 1010+i, volume 1026+i, bit 1 of 1042+i as mute, and the
	 * MIDI program 1074+i.
	 */
	private void doInstrumentsPopup(String title)
	{
	    FragmentManager fm = getFragmentManager();
	    
	    // Cleared first, because the module count can change between openings.
	    state.instruments.clear();
	    int i, numDevice = mGLView.GetInteger(1008);
	    Constants.midiP = getResources().getStringArray(R.array.GMIDI_array);
	    
		for(i=0; i<numDevice; i++)
		{
			int midiInstument = mGLView.GetInteger(1074 + i);
			
			// Programs outside 0 to 127 become 0 so they always index the GMIDI names array.
			if(midiInstument < 0 || midiInstument > 127)
				midiInstument = 0;
			
			state.instruments.add(new InstrumentModel(mGLView.GetTEString(1010 + i),
				Constants.midiP[midiInstument], mGLView.GetInteger(1026 + i),
				(mGLView.GetInteger(1042 + i) & 1) == 1, 
					midiInstument));
		}

		InstrumentsFragment instrumentsFragment = new InstrumentsFragment();
		
		instrumentsFragment.setTransposing(state.transposing);
		instrumentsFragment.setInstruments(state.instruments);
		instrumentsFragment.setTargetFragment(this, 0);
		instrumentsFragment.setSelected(mGLView.GetInteger(1009));
		instrumentsFragment.show(fm, "instruments");

	}

	/**
	 * For changes 1 to 4 during playback the position is captured, the value is written to the
	 * view, and playback is rebuilt and resumed at that position so the change is heard at once;
	 * selecting a track (5) never restarts playback.
	 */
	@Override
	public void onInstrumentChanged(int changeType, int moduleNumber, Object object) {

		currentTime = 0;

		InstrumentModel model = state.instruments.get(moduleNumber);
		
		// currentTime stays 0 when stopped, or when playing at position 0, and then no restart is
		// done.
		if(state.isPlaying && changeType < 5) {
            currentTime = mPlayer.getPosition();
		}
		
		if(changeType == 1) // Volume
		{
			model.volume = (int) object;
			mGLView.SetInteger(1026 + moduleNumber, model.volume);
		}
		else if(changeType == 2) // Mute
		{
			mGLView.SetInteger(1042 + moduleNumber, (boolean) object ? 1 : 0);
		}
		else if(changeType == 3) // midiInstrument
		{
			model.midiInstrument = (int) object;
			mGLView.SetInteger(1074 + moduleNumber, model.midiInstrument);
		}
		else if(changeType == 4) // Transposition
		{
			// state.transposing is stored with an offset of 12 and the view gets the signed value,
			// e.g. 14 sends +2; openFilename resets it to 12, which sends 0.
			state.transposing = (int) object;
            mGLView.SetInteger(702, state.transposing - 12);
		}
		else if(changeType == 5) // Selected Track
		{
			mGLView.SetInteger(1009, moduleNumber);
		}

		// Playback is prepared again with message 400, then the player seeks to the old position;
		// secondsToPlay is the duration divided by 100, the same tenth-second unit the seek bar
		// uses.
		if(currentTime > 0)
		{
			if(mGLView.SendMessage(400, 0) > 0)
			{
				mPlayer.mplay();
	            mPlayer.seekToPosition(currentTime);
                state.secondsToPlay = mPlayer.getDuration() / 100;
			}
		}
	}
	
	/**
	 * Fills the edit keyboard model from packed integers. Value 490: the low 16 bits describe the
	 * current input (bits 0-3 duration, bit 4 dotted, bit 5 triplet), its upper byte describes the
	 * item at the cursor with the same layout plus bit 6 for a rest, and the high word holds
	 * fingering. Example: low word 0x2314 gives duration 4 and dotted, while the cursor byte 0x23
	 * gives duration 3 and triplet.
	 */
	private void setEditModel(EditCurrentModel modelInfo)
	{
		int iInfo, iFingerInfo;
		
		modelInfo.midiInfo = mGLView.GetTEString(1104);
		iInfo = mGLView.GetInteger(490);
		
		// Split before masking iInfo, because the mask drops the high word.
		iFingerInfo = iInfo/65536;
		iInfo = iInfo&65535;
		modelInfo.duration = iInfo & 15;
		modelInfo.isDotted = (iInfo & 16) != 0;
		modelInfo.isTriplet = (iInfo & 32) != 0;
		modelInfo.currEffect = 0;
		modelInfo.currIsStaccato = false;
		modelInfo.currIsRest = false;
		modelInfo.currInstrument = mGLView.GetInteger(495);

		// Zero means no item under the cursor, which becomes currDuration -1 below.
		int currInfo = iInfo / 256;

        // 128 marks a marker; the high word then holds the marker instead of fingering
        if (currInfo == 128) {
            modelInfo.currMarker = iFingerInfo;
            iFingerInfo = 0;
        }
        else
            modelInfo.currMarker = 0;

		if(currInfo > 0) {
            if (modelInfo.currMarker == 0) {
                modelInfo.currDuration = currInfo & 15;
                modelInfo.currIsDotted = (currInfo & 16) != 0;
                modelInfo.currIsTriplet = (currInfo & 32) != 0;
                modelInfo.currIsRest = (currInfo & 64) != 0;
            }

			// Velocity: the low 5 bits are the input value, bits 8-11 the value of the cursor
			// item; both are skipped for a marker.
			iInfo = mGLView.GetInteger(491);
		    modelInfo.velocity = iInfo & 31;

		    if(modelInfo.currMarker == 0) {
				currInfo = (iInfo & 65535) / 256;
                modelInfo.currVelocity = currInfo & 15;
            }

			// Effect: the low 5 bits are the input effect. For the cursor item, instrument flag 64
			// caps the raw value at 16, values above 16 are lowered by one, and 22 after that
			// shift means staccato.
			iInfo = mGLView.GetInteger(492);
		    modelInfo.effect = iInfo & 31;

		    if(modelInfo.currMarker == 0) {
				currInfo = iInfo / 256;

				if (modelInfo.currInstrument == 64 && currInfo > 16)
					currInfo = 16;

				modelInfo.currEffect = currInfo & 31;

                // The shift is applied before the staccato test: raw 23 becomes 22 and sets
                // currIsStaccato, and the check at the end then resets currEffect to 0, so
                // staccato is carried only by the flag.
                if (modelInfo.currEffect > 16)
					modelInfo.currEffect--;
				
				if(modelInfo.currEffect == 22) {
                    modelInfo.currIsStaccato = true;
                }
            }
		} else
            modelInfo.currDuration = -1;

		// The low 5 bits f of the fingering give the left hand as f % 6 - 1 and a second field as
		// f / 6; iFingerInfo / 32 is the stroke. Example: 45 gives f = 13, so left hand 0, second
		// field 2, right hand 1 and stroke 0. Values of 224 and above read the second field as a
		// position (modulo 5) instead of a right-hand finger.
		if(iFingerInfo > 0) {
			modelInfo.currFingerLH = (iFingerInfo & 31) % 6 - 1;
			int rhPosition = (iFingerInfo & 31) / 6;
            if (iFingerInfo >= 224) {
				modelInfo.currFingerPos = rhPosition % 5;
                modelInfo.currFingerRH = -1;
                modelInfo.currFingerStroke = -1;
            } else {
				modelInfo.currFingerPos = -1;
                modelInfo.currFingerRH = rhPosition - 1;
                modelInfo.currFingerStroke = (iFingerInfo / 32) - 1;
            }
        } else {
			modelInfo.currFingerLH = -1;
            modelInfo.currFingerRH = -1;
            modelInfo.currFingerStroke = -1;
        }

        // Any cursor effect above 19 is shown as no effect.
        if(modelInfo.currEffect > 19)
            modelInfo.currEffect = 0;

		// The edit flags are read last; the quick access dialog and doEditSaveAsPopup test bits of
		// the same value 493.
		modelInfo.editFlags = mGLView.GetInteger(493);
	}
	
	/**
	 * The model is filled before the dialog is shown; message 4112 is sent after show, and
	 * moveTopControls(16) pushes the seek bar and help button below the keyboard using the current
	 * scale.
	 */
	private void doEditKeyboardPopup(String title)
	{
        FragmentManager fm = getFragmentManager();

        EditCurrentModel modelInfo = new EditCurrentModel();
		setEditModel(modelInfo);
        EditKeyboardFragment editKeyboardFragment = new EditKeyboardFragment();
        
        editKeyboardFragment.setCurrentInfo(modelInfo);
        editKeyboardFragment.setTargetFragment(this, 0);
        editKeyboardFragment.show(fm, "Edit Keyboard");

        mGLView.SendMessage(4112, 0);
		moveTopControls(16);
	}

	/**
	 * Entry point for key codes from the host activity. Space toggles playback. With bit 0x2000
	 * set, the low byte is read as a letter: a, c, v, x, y and z are rewritten to command codes
	 * 320, 301, 303, 302, 306 and 305, while e, i, n, o and s open dialogs and return without
	 * sending a key.
	 */
	public void injectCharacter(int injectionValue) {

		int previousMeasure;
		
		if(injectionValue == 32) // space-bar
		{
			ChangePlayback(false);
			return;  // Play and Pause - handled by onPrepareOptionsMenu and ChangePlayback
		}
		
		// Other letters with this bit keep the full value, which onEditKeyboardChanged then splits
		// into a type and a low byte.
		if((injectionValue & 0x2000) == 0x2000)
		{
			int tefpadValue = injectionValue & 255;
			switch(tefpadValue)
			{
			case 'a':
				injectionValue = 320;
				break;
			case 'c':
				injectionValue = 301;
				break;
			case 'e':
				if(getFragmentManager().findFragmentByTag("Edit Keyboard") == null)
					doEditKeyboardPopup("");
				
				return;
			case 'i':
                doEditInformationPopup(getString(R.string.song_button_title), true, true);
				return;
			case 'n':
				doEditSaveAsPopup(100);
				return;
			case 'o':
				doEditSaveAsPopup(101);
				return;
			case 's':
				doEditSaveAsPopup(0);
				return;
			case 'v':
				injectionValue = 303;
				break;
			case 'x':
				injectionValue = 302;
				break;
			case 'y':
				injectionValue = 306;
				break;
			case 'z':
				injectionValue = 305;
				break;
			default:
				break;
			}
		}
		
		onEditKeyboardChanged("key", injectionValue);

		// Codes below 8 can move the cursor to another measure, so the start measure and seek bar
		// are resynced when value 1000 differs from debMeasure.
		if(injectionValue < 8)
		{
			previousMeasure = mGLView.GetInteger(1000);
			if(state.debMeasure != previousMeasure)
			{
				state.setDebMeasure(previousMeasure);
				updateInterface(0);
			}
		}
	}

	/**
	 * Sends one editing action to the view. Most branches then fall through to the shared tail,
	 * which recounts measures and refreshes any open keyboard dialog; the "get..." queries fill
	 * the passed model and return early, and so do unknown actions.
	 */
	@Override
	public void onEditKeyboardChanged(String what, Object info) {
		
		if(what.equals("key")) 
		{
			int key = (int) info;
			// key / 4096 becomes a type sent as the parameter; when it is nonzero only the low
			// byte is kept as the key. Example: 8192 + 113 gives type 2 and key 113, sent as
			// SendMessage(4209, 2); the command code 301 gives type 0 and SendMessage(4397, 0).
			int togKeyType = key/4096;
			
			if(togKeyType > 0) key = key&255;
			else togKeyType = 0;
			
			// Key 16 puts the top controls back at the 4 px margin.
			if(key == 16) moveTopControls(0);
			
            // A result of 9999 asks for the edited note to be sounded.
            if(mGLView.SendMessage(key+4096, togKeyType) == 9999)
                mNotePlayer.play(cacheDir);
		}
		else if(what.equals("format")) {
			doEditFormatPopup();
			return;
		}
		else if(what.equals("play")) {
			ChangePlayback(false);
			return;
		}
		else if(what.equals("attr"))
		{
			mGLView.SendMessage((int)info+4096, 0);
		}
		else if(what.equals("effect"))
		{
			mGLView.SendMessage(4806, (int)info);
		}
		else if(what.equals("velocity"))
		{
			mGLView.SendMessage(4816, (int)info);
		}
		else if(what.equals("duration"))
		{
			mGLView.SendMessage((int)info+4096, 0);
		}
		else if(what.equals("quantize"))
		{
			mGLView.SendMessage(4411, (int)info);
		}
		else if(what.equals("fingering"))
		{
			mGLView.SendMessage(4318, (int)info);
		}
		else if(what.equals("abc"))
		{
			// Shows the hidden text field with the soft keyboard forced on; typed letters return
			// through afterTextChanged, and showEditKeyboard undoes this.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mEditText.setVisibility(View.VISIBLE);
			mEditText.setText("");
			mEditText.requestFocus();
		}
		else if(what.equals("getrepeats"))
		{
			// Fills buttonState[1..7] from the bits in value 223. Buttons 3 to 6 compare only the
			// low three bits for an exact match with their tag, so at most one of them is lit; the
			// rest are plain bit tests. Index 0 is left as it is.
			EditRepeatsModel model = (EditRepeatsModel) info;
			
			int repeats = mGLView.GetInteger(223);
			int i, repeat;
			
			for(i=1; i<8; i++)
			{
				repeat = Constants.repeatsTags[i];
			
				if(i > 2 && i < 7)
				{
					int tmp = repeats & 7;
					
					if(tmp == 0) model.buttonState[i] = 0;
					else {
						if((tmp & repeats) == repeat) model.buttonState[i] = 1;
						else model.buttonState[i] = 0;
					}
				}
				else if((repeats & repeat) == repeat) model.buttonState[i] = 1;
				else model.buttonState[i] = 0;
			}
			return;
		}
		else if(what.equals("repeats"))
		{
			mGLView.SendMessage(4319, Constants.repeatsTags[(int) info]);
		}
		else if(what.equals("gettempo"))
		{
			// Value 220 packs the tempo text in the low word and a second field in the high word;
			// "tempo" packs them back.
			int tempoInfo = mGLView.GetInteger(220);
			
			EditEnterInfoModel model = (EditEnterInfoModel) info;
			
			model.text = "" + ( tempoInfo & 65535 );
			model.value = tempoInfo/65536;
			model.isNumber = true;
			return;
		}
		else if(what.equals("getgrace"))
		{
			int graceInfo = mGLView.GetInteger(742);
			
			EditGraceNoteModel model = (EditGraceNoteModel) info;
			
			// The effect sits in the upper byte and the position in the low 6 bits; "gracenote"
			// writes effect * 256 + position, e.g. effect 3 and position 5 give 773.
			model.effect = graceInfo / 256;
			model.position = graceInfo & 63;
			model.stringProvider = mGLView;
			return;
		}
		else if(what.equals("gettext"))
		{
			
			EditEnterInfoModel model = (EditEnterInfoModel) info;
			
			model.text = mGLView.GetTEString(221);
			// The text field's value is stored as a multiple of 32, hence the division here and
			// the 32 * value in "text".
			model.value = mGLView.GetInteger(221) / 32;
			return;
		}
		else if(what.equals("tempo"))
		{
			
			EditEnterInfoModel model = (EditEnterInfoModel) info;
			
			if (!model.text.isEmpty())
			{
				// Example: text "120" with value 2 becomes 120 + 131072 = 131192; an empty text
				// leaves the tempo unchanged.
				int tempoInfo = Integer.parseInt(model.text);
				tempoInfo += model.value * 65536;
	
				mGLView.SetInteger(220, tempoInfo);
			}
		}
		else if(what.equals("text"))
		{
			
			EditEnterInfoModel model = (EditEnterInfoModel) info;
			
			if (!model.text.isEmpty())
			{
				// The multiple of 32 is set before the string, and nothing is written for empty
				// text.
				mGLView.SetInteger(221, 32 * model.value);
				mGLView.SetTEString(221, model.text);
			}
		}
		else if(what.equals("gracenote"))
		{
			
			EditGraceNoteModel model = (EditGraceNoteModel) info;
			
			int graceInfo = model.effect * 256 + model.position;
			
			mGLView.SetInteger(742, graceInfo);
		}
		else if(what.equals("settings"))
		{
			doOptionsPopup("Settings");
			return;
		}
		else if(what.equals("getdiagram"))
		{
			
			EditChordModel model = (EditChordModel) info;
			
		    int string, fingerInfo;
			
			// Each string's value packs two fields, one in the low byte and one in the next byte,
			// with 255 meaning none and mapped to -1.
			model.strings = mGLView.GetInteger(227);
			for(string=0; string<model.strings; string++)
			{
				fingerInfo = mGLView.GetInteger(228 + string);
				model.fingers[string][0] = fingerInfo & 255;
				if(model.fingers[string][0] == 255) model.fingers[string][0] = -1;
				model.fingers[string][1] = (fingerInfo & 65535) / 256;
				if(model.fingers[string][1] == 255) model.fingers[string][1] = -1;
			}
			
			model.chordName = mGLView.GetTEString(236);
			
			model.inst = mGLView.GetInteger(2018);
			model.fret = mGLView.GetInteger(235);
			// The view's fret is one-based with 0 left as 0; setdiagram writes fret + 1.
			if(model.fret > 0) model.fret--;
			
			for(string = 0; string<12; string++)
				model.tuning[string] = mGLView.GetInteger(2000 + string);
			return;
		}
		else if(what.equals("setdiagram") || what.equals("guessname"))
		{
			
			EditChordModel model = (EditChordModel) info;
			
		    int string, fingerInfo;
			
			for(string=0; string<model.strings; string++)
			{
				// Reverses the packing: -1 in the low field becomes 255 and -1 in the second field
				// adds 65280 (255 << 8). Example: {3, -1} gives 65283 and {-1, 2} gives 255 + 512
				// = 767.
				fingerInfo = model.fingers[string][0];
				if(fingerInfo < 0) fingerInfo = 255;
				if(model.fingers[string][1] < 0) fingerInfo +=65280;
				else fingerInfo +=model.fingers[string][1] * 256;
				mGLView.SetInteger(228 + string, fingerInfo);
			}
			
			mGLView.SetTEString(236, model.chordName);

			// "guessname" sends the fingers and current name but not the fret, and reads the
			// proposed name back from string 237 into the model.
			if(what.equals("setdiagram")) 
			{
				mGLView.SetInteger(235, model.fret + 1);
			}
			else
				model.chordName = mGLView.GetTEString(237);

		}
		else
			return;
		
		// Editing can add or remove measures, so the count behind the seek bar range and the
		// measure dialogs is refreshed after every handled action.
		state.setMeasures(mGLView.GetInteger(999));
		
		// The open keyboard dialog is redrawn from the new cursor state through the same
		// setEditModel decoding.
		EditKeyboardFragment editKeyboardFragment = (EditKeyboardFragment) getFragmentManager().
				findFragmentByTag("Edit Keyboard");
		
		if(editKeyboardFragment != null)
		{
			EditCurrentModel modelInfo = editKeyboardFragment.getModel();
			
			if(modelInfo != null)
			{
				setEditModel(modelInfo);
				editKeyboardFragment.setCurrentInfo(modelInfo);
			} else
				Toast.makeText(getActivity(), "Problem in onEditKeyboardChanged: EditCurrentModel is null"
						, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * afterSave is 0 for a plain save, 100 for a new file afterwards and 101 for opening a file
     * afterwards. With a follow-up and neither 0x21 bit set in value 493, the dialog is skipped
     * and the "no" answer runs the follow-up at once. A plain save always shows the dialog.
     */
    private void doEditSaveAsPopup(int afterSave)
    {
        state.setAfterSave(afterSave);

        if((afterSave > 0) && ((mGLView.GetInteger(493) & 0x21) == 0)) // not dirty
        {
            onEditSaveAsChanged("no", null);
            return;
        }
        FragmentManager fm = getFragmentManager();

        EditSaveAsFragment editSaveAsFragment = new EditSaveAsFragment();
        Bundle args = new Bundle();
        args.putString("filename", mGLView.GetTEString(461));
        editSaveAsFragment.setArguments(args);
        editSaveAsFragment.setTargetFragment(this, 0);
        editSaveAsFragment.show(fm, "Edit SaveAs");
    }

    /**
     * The dialog tag is the title, so a second call while one is shown does nothing.
     */
    private void doUpgradePopup(String title) {

        if ((InAppPurchase) getFragmentManager().findFragmentByTag(title) == null) {
            FragmentManager fm = getFragmentManager();
            InAppPurchase inAppPurchaseFragment = new InAppPurchase();

            inAppPurchaseFragment.setTargetFragment(this, 0);
            inAppPurchaseFragment.show(fm, title);
        }
    }
	
	/**
	 * The extension chosen in the dialog picks the action. A .tef or .xml path saves the document;
	 * .mid, .abc and .txt paths are exports that only show their result code and return, so they
	 * never go on to open or create a file.
	 */
	@Override
	public void onEditSaveAsChanged(String what, Object info) 
	{
		if(what.equals("yes"))
		{
            String path = info.toString();

			if(path.endsWith(".tef") || path.endsWith(".xml"))
			{
				int iResult;
				
				iResult = mGLView.SetTEString(103, path);
				
				// On success the saved path is read back from string 460 and becomes the current
				// file; on failure the view's error text (string 1420) is shown with the path.
				if(iResult > 0) {
					String newPath = mGLView.GetTEString(460);
					state.setTefPath(newPath);
					alert(getString(R.string.edit_saveas_msg_save_tmpfile), newPath) ;
				} else {
					String errorString = mGLView.GetTEString(1420);
					alert(getString(R.string.cantsave_message), path + "\n" + errorString);
				}
			}
			else if(path.endsWith(".mid"))
			{
				int iResult;
				
				iResult = mGLView.SetTEString(107, path);
				Toast.makeText(getActivity(), "Did MIDI export: " + iResult, Toast.LENGTH_LONG).show();
				return;
			} 
			else if(path.endsWith(".abc"))
			{
				int iResult;

				iResult = mGLView.SetTEString(117, path);
				Toast.makeText(getActivity(), "Did ABC export: " + iResult, Toast.LENGTH_LONG).show();
				return;
			} 
			else if(path.endsWith(".txt"))
			{
				int iResult;

				iResult = mGLView.SetTEString(113, path);
				Toast.makeText(getActivity(), "Did ASCII export: " + iResult, Toast.LENGTH_LONG).show();
				return;
			} 
		}
		else if(what.equals("register"))
		{
            doUpgradePopup(getString(R.string.register_button_title));
		}
		
		// Runs the follow-up stored by doEditSaveAsPopup, including after a .tef or .xml save
		// whatever its result; for any other extension nothing is written and only the follow-up
		// runs.
		if(what.equals("yes") || what.equals("no"))
		{
            if (state.afterSave == 101)
				doRecentFilesPopup();
            else if (state.afterSave == 100)
                doNewFilePopup();
		}
	}

	/**
	 * Loads the tuning dialog model for the selected module (value 1009), sleeping 100 ms per
	 * attempt until the view reports a non-negative module number; the reads are bracketed by
	 * setting integer 1010 to 1 and back to 0.
	 */
	private void setEditTuningModel(EditTuningModel settings)
	{
		int moduleNumber;
		
		//Be sure that a module number is available
		moduleNumber = -1;
		while(moduleNumber < 0)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e0)
			{
				e0.printStackTrace();
			}
			moduleNumber = mGLView.GetInteger(1009);
		}
		
		mGLView.SetInteger(1010, 1);
		settings.moduleNumber = moduleNumber;
		settings.totalModules = mGLView.GetInteger(1008);
		
		settings.moduleNameText = mGLView.GetTEString(1010 + moduleNumber);
		settings.moduleFlag = mGLView.GetInteger(2018);

		// Module flag 98 is the one treated as drum tablature.
		settings.drumTab = settings.moduleFlag == 98;
		settings.bImpact = mGLView.GetInteger(2021);
		settings.capoValue = mGLView.GetInteger(2016);
		settings.capo5Value = mGLView.GetInteger(2017);
		settings.clef = mGLView.GetInteger(2019);
		settings.middleC = mGLView.GetInteger(2020);

		for (int i = 0; i < 12; i++) {
            settings.strings[i] = mGLView.GetInteger(2000 + i);
        }

        // Cleared so onTuningChanged writes the settings back only after the dialog has edited
        // them.
        settings.bEdited = false;
        mGLView.SetInteger(1010, 0);
    }
	
	public void doTuningPopup()
	{
	    FragmentManager fm = getFragmentManager(); 
	    EditTuningFragment editTuningFragment = new EditTuningFragment();
        Constants.tuning  = getResources().getStringArray(R.array.Tunings_array);
	    EditTuningModel settings = new EditTuningModel();
	    
	    setEditTuningModel(settings);
	    
	    editTuningFragment.setSettings(settings);
	    editTuningFragment.setTargetFragment(this, 0);
	    editTuningFragment.show(fm, "Edit Tuning");
	}
	
	/**
	 * Every answer but "cancel" first writes back edited settings and applies them with message
	 * 4226. Then "add" and "remove" select the module their messages return, "prev" and "next"
	 * step by one, "ok" stops there, and the open dialog is reloaded for the selected module.
	 */
	@Override
	public void onTuningChanged(String what, Object info) 
	{
		if(!what.equals("cancel"))
		{
			int moduleNumber = 0;
			
			EditTuningModel settings = (EditTuningModel) info;
			
			// A negative module number from message 4230 or 4229 aborts without changing the
			// selection.
			if(what.equals("remove"))
			{
				moduleNumber = mGLView.SendMessage(4230, 0);
				if(moduleNumber < 0) return;
			}
			else if(settings.bEdited) {
				mGLView.SetTEString(1010, settings.moduleNameText);
				mGLView.SetInteger(2018, settings.moduleFlag);
				mGLView.SetInteger(2016, settings.capoValue);
				mGLView.SetInteger(2017, settings.capo5Value);
				mGLView.SetInteger(2019, settings.clef);
				mGLView.SetInteger(2020, settings.middleC);

				for (moduleNumber = 0; moduleNumber < 12; moduleNumber++) {
                    mGLView.SetInteger(2000 + moduleNumber, settings.strings[moduleNumber]);
                }
				
				mGLView.SetInteger(2032, settings.drumTab ? 1 : 0);
				mGLView.SetInteger(2021, settings.bImpact);
				
				mGLView.SendMessage(4226, 0);
			}
			
			if(what.equals("add"))
			{
				moduleNumber = mGLView.SendMessage(4229, 0);
				if(moduleNumber < 0) return;
			}
			else if(what.equals("ok"))
			{
				// Ends after the write-back, with the current selection kept.
				return;
			}
			else if(what.equals("prev"))
			{
				// No bounds check here; the dialog is expected to offer only reachable neighbours.
				moduleNumber = settings.moduleNumber - 1;
			}
			else if(what.equals("next"))
			{
				moduleNumber = settings.moduleNumber + 1;
			}
			
			// The loop above reuses moduleNumber as its index and leaves it at 12, so any answer
			// not handled above ends up selecting module 12.
			mGLView.SetInteger(1009, moduleNumber);
			
			EditTuningFragment editTuningFragment = (EditTuningFragment) getFragmentManager().
					findFragmentByTag("Edit Tuning");
			
			if(editTuningFragment != null)
			{
				setEditTuningModel(settings);
				editTuningFragment.setNewTuning();
			}
		}
	}
	
	/**
	 * Value 501 packs the time signature: count + 1 in the upper byte, and the lower byte a power
	 * of two that the loop below turns into its exponent. Example: 772 (0x0304) gives count 2 and
	 * type 2, and onScoreChanged rebuilds (2 + 1) * 256 + (1 << 2) = 772.
	 */
	public void doScorePopup()
	{
	    FragmentManager fm = getFragmentManager();
	    EditScoreModel settings = new EditScoreModel();
	    
	    EditScoreFragment editScoreFragment = new EditScoreFragment();
	    
	    int iInfo = mGLView.GetInteger(501), key, count, type;
	    
	    count = iInfo / 256 - 1;
	    
	    type = 1;
	    iInfo = iInfo & 255;
	    
	    // Halving counts the exponent: 4 needs two halvings, so type reaches 3 and settings.type
	    // is 2.
	    while(iInfo > 1)
	    {
	    	iInfo = iInfo / 2;
	    	type++;
	    }
		
	    settings.measureTotal = state.measures;
	    settings.count = count;
	    settings.type = type - 1;

	    key = mGLView.GetInteger(503);
	    settings.key = key;
	    
	    // Value 2030 packs the selected measure range, start in the low word and end in the high
	    // word; the range is applied only when the two differ.
	    iInfo = mGLView.GetInteger(2030);
	    settings.measureFrom = iInfo & 65535;
	    settings.measureTo = iInfo / 65536;
	    settings.apply = settings.measureFrom != settings.measureTo;
	    settings.tempo = mGLView.GetInteger(1004);
	    
	    // The syncopate option is on for values above 1 and written back as 2 or 0.
	    settings.syncopate = mGLView.GetInteger(2031) > 1;
		  
	    editScoreFragment.setSettings(settings);
	    editScoreFragment.setTargetFragment(this, 0);
	    editScoreFragment.show(fm, "Edit Score");
	}

	@Override
	public void onScoreChanged(String what, Object info) {
		
		if(what.equals("ok"))
		{
			int value = 0;
			EditScoreModel settings = (EditScoreModel) info;
			
			// The signature is rebuilt, then bits 65536, 131072 and 262144 add the apply, optimize
			// and reorganize options before message 4228 applies everything.
			value = settings.count + 1;
			value *= 256;
			value += 1 << settings.type;
			if(settings.apply) value |= 65536;
			if(settings.optimize) value |= 131072;
			if(settings.reorganize) value |= 262144;
			
			mGLView.SetInteger(501, value);
			
			value = settings.key;
			mGLView.SetInteger(503, value);
			
			// A transposition of 0 is not sent.
			if(settings.semiTones != 0)
				mGLView.SetInteger(716, settings.semiTones);
				
				
			mGLView.SetInteger(2031, settings.syncopate ? 2 : 0);
				
			mGLView.SetInteger(1004, settings.tempo);
			
			mGLView.SendMessage(4228, 0);
		}
		else if(what.equals("measures"))
		{
			doMeasuresPopup();
		}
	}

	/**
	 * Strings 1090 to 1093 take title, subtitle, comments and notes; updateActionBar reads the
	 * title and subtitle back from 1090 and 1091.
	 */
	@Override
	public void onEditInformationChanged(String what, Object object) {
		
		// The cast is done before "what" is checked, so every call must pass an InformationModel.
		InformationModel model = (InformationModel) object;
		
		if(what.equals("information"))
		{
			mGLView.SetTEString(1090, model.title);
			mGLView.SetTEString(1091, model.subTitle);
			mGLView.SetTEString(1092, model.comments);
			mGLView.SetTEString(1093, model.notes);
			updateActionBar();
		}
	}

	public void doMeasuresPopup()
	{
	    EditMeasuresModel settings = new EditMeasuresModel();

	    // Uses the count kept in state, which the editing paths refresh from value 999 after each
	    // change.
	    settings.totalMeasures = state.measures;

	    int iInfo = mGLView.GetInteger(2030);
	    settings.fromMeasure = iInfo & 65535;
	    settings.toMeasure = iInfo / 65536;
	    settings.measureFlags = mGLView.GetInteger(2033);

	    EditMeasuresFragment editMeasuresFragment = new EditMeasuresFragment();

	    editMeasuresFragment.setSettings(settings);
	    editMeasuresFragment.setTargetFragment(this, 0);
	    editMeasuresFragment.show(getFragmentManager(), "Edit Measures");
	}
	
	/**
	 * Measure numbers in the dialog are one-based and the view's are zero-based, hence the "- 1"
	 * on every write.
	 */
	@Override
	public void onMeasuresChanged(String what, Object info) {

		if(what.equals("fromto"))
		{		
			EditMeasuresModel settings = (EditMeasuresModel) info;

			// From and to are packed into one value: measures 3 to 10 give 3 + 10 * 65536 =
			// 655363.
			mGLView.SendMessage(4499, settings.fromMeasure + settings.toMeasure * 65536);
		}
		else if(what.equals("goto"))
		{
			EditMeasuresModel settings = (EditMeasuresModel) info;
			// "goto" moves both the cursor (1000) and the start measure (993).
			mGLView.SetInteger(1000, settings.gotoMeasure - 1);
			mGLView.SetInteger(993, settings.gotoMeasure - 1);
		}
		else if(what.equals("measures"))
		{
			EditMeasuresModel settings = (EditMeasuresModel) info;

			// Operation 4 writes the measure flags only; 0 to 3 set a destination with value 225
			// and send message 4500 + operation for the packed range, then recount.
			if(settings.operation == 4)
			{
				mGLView.SetInteger(2033, settings.measureFlags);
			}
			else if(settings.operation < 4)
			{
				mGLView.SetInteger(225, settings.destMeasure - 1);	
				mGLView.SendMessage(settings.operation + 4500, settings.fromMeasure + settings.toMeasure * 65536);
				state.setMeasures(mGLView.GetInteger(999));
			}
		}
		else if(what.equals("dest"))
		{
			EditMeasuresModel settings = (EditMeasuresModel) info;
			
			mGLView.SetInteger(1000, settings.destMeasure - 1);	
		}		
	}

	/**
	 * Reads the current format from 760 and 761 and, through onEditFormatChanged, writes the
	 * result to 762 and 763.
	 */
	public void doEditFormatPopup()
	{
	    int type = mGLView.GetInteger(760);
	    int position = mGLView.GetInteger(761);
	    String midiInfo = mGLView.GetTEString(1104);

	    EditFormatFragment editFormatFragment = new EditFormatFragment();

	    editFormatFragment.setSettings(midiInfo, type, position);
	    editFormatFragment.setTargetFragment(this, 0);
	    editFormatFragment.show(getFragmentManager(), "Edit Format");
	}

	@Override
	public void onEditFormatChanged(int type, int position) {
		mGLView.SetInteger(762, type);
		mGLView.SetInteger(763, position);
	}

	/**
	 * Prefills the new file dialog from the open document, with the same time signature decoding
	 * as doScorePopup plus the tuning from value 1096.
	 */
	public void doNewFilePopup()
	{
	    FragmentManager fm = getFragmentManager();
	    
	    EditNewFileModel settings = new EditNewFileModel();
	    
	    int iInfo = mGLView.GetInteger(501);
	    int key, count, type;
	    
	    count = iInfo / 256 - 1;
	    
	    type = 1;
	    iInfo = iInfo & 255;
	    
	    while(iInfo > 1)
	    {
	    	iInfo = iInfo / 2;
	    	type++;
	    }
	    settings.count = count;
	    settings.type = type - 1;

	    key = mGLView.GetInteger(503);
	    settings.key = key;

	    settings.tuning = mGLView.GetInteger(1096);
	    
	    EditNewFileFragment editNewFileFragment = new EditNewFileFragment();
	    
	    Constants.tuning  = getResources().getStringArray(R.array.Tunings_array);
	    	    
	    editNewFileFragment.setSettings(settings);
	    editNewFileFragment.setTargetFragment(this, 0);
	    editNewFileFragment.show(fm, "New File");
	}

	/**
	 * Only "ok" writes the dialog's signature, key and tuning; any other answer still creates the
	 * new document with message 100 using the values already in the view. The empty path marks it
	 * as unnamed.
	 */
	@Override
	public void onNewFileChanged(String what, Object info) {

		if(what.equals("ok"))
		{
			int value = 0;
			EditNewFileModel settings = (EditNewFileModel) info;

            value = settings.count + 1;
            value *= 256;
            value += 1 << settings.type;
            mGLView.SetInteger(501, value);

            value = settings.key;
            mGLView.SetInteger(503, value);

            value = settings.tuning;
            mGLView.SetInteger(1096, value);
        }

        mGLView.SendMessage(100, 0);
        state.setTefPath("");
        CompatibilityUtil.iMobile = mGLView.GetInteger(530);
        updateActionBar();
    }

    /**
     * enable and open are passed to the dialog as its enable and showWarning settings;
     * injectCharacter passes true for both, onClick passes false for the warning.
     */
    private void doEditInformationPopup(String title, boolean enable, boolean open) {
        FragmentManager fm = getFragmentManager();
        InformationModel settings = new InformationModel();

        settings.title = mGLView.GetTEString(1090);
        settings.subTitle = mGLView.GetTEString(1091);
        settings.comments = mGLView.GetTEString(1092);
        settings.notes = mGLView.GetTEString(1093);
        settings.url = mGLView.GetTEString(1094);

        settings.unnamedFile = getString(R.string.unnamed_file);
        settings.setFileName(mGLView.GetTEString(460));

        settings.tempo = mGLView.GetInteger(1004);
        settings.enable = enable;
        settings.showWarning = open;

        EditInformationFragment editInformationFragment = new EditInformationFragment();

        editInformationFragment.setSettings(settings);
        editInformationFragment.setTargetFragment(this, 0);
        editInformationFragment.show(fm, "Edit Information");
    }

    /**
     * Not shown while a hardware keyboard is detected, and a second call does nothing while the
     * dialog exists; its position comes from the touch point.
     */
    private void doQuickAccessPopup(int saveLeft, int saveTop) {
        if (CompatibilityUtil.getQwertyKeyboard(getActivity()))
            return;
        EditQuickAccessFragment editFragment = (EditQuickAccessFragment) getFragmentManager().findFragmentByTag("Edit Quick Access");

        if (editFragment == null) {
            FragmentManager fm = getFragmentManager();
            editFragment = new EditQuickAccessFragment();

            editFragment.setEditFlags(mGLView.GetInteger(493));
            editFragment.setPosition(saveLeft, saveTop);
            editFragment.setTargetFragment(this, 0);
            editFragment.show(fm, "Edit Quick Access");
        }
    }

	/**
	 * Keys from the quick access dialog use the same key + 4096 message as the other key paths,
	 * with type 0.
	 */
	@Override
	public void onQuickAccessChanged(String what, int iKey) {
		if(what.equals("key"))
		{
			mGLView.SendMessage(iKey + 4096, 0);
		}
		else if(what.equals("measures"))
		{
			doMeasuresPopup();
		}
	}

	/**
	 * Each option names one setting written from state.options to the view. Tempo and metronome
	 * changes during playback rebuild playback and seek back to the captured position, the same
	 * way onInstrumentChanged does.
	 */
	@Override
	public void onOptionsChanged(String what) {
		currentTime = 0;
		
		if(what.equals("measures"))
		{
			mGLView.SetInteger(1001, state.options.measureWidth);
		}
		else if(what.equals("notation"))
		{
			mGLView.SetInteger(1003, state.options.display);
		}
		else if(what.equals("stems"))
		{
			mGLView.SetInteger(1002, state.options.tabStems);
		}
		else if(what.equals("tempo"))
		{
			if(state.isPlaying) {
				currentTime = mPlayer.getPosition();
				// The position is rescaled by the ratio of old to new tempo before the new one is
				// written; with speed offset 20, going from 100 to 120 at position 30000 gives
				// 30000 * 100 / 120 = 25000.
				currentTime = currentTime * mGLView.GetInteger(440) / (state.options.speed + 20);
			}
			mGLView.SetInteger(440, state.options.speed + 20);
		}
		else if(what.equals("metronome"))
		{
			if(state.isPlaying) {
				currentTime = mPlayer.getPosition();
			}
			mGLView.SetInteger(1005, state.options.metronome);
		}
		else if(what.equals("countdown"))
		{
			mGLView.SetInteger(1006, state.options.countdown ? 1 : 0);
		}
		else if(what.equals("showprogress"))
		{
			int visibility = state.options.showProgressBar ? View.VISIBLE : View.INVISIBLE;
			
			progressMain.setVisibility(visibility);
		}
		else if(what.equals("notenames"))
		{
			mGLView.SetInteger(1097, state.options.language);
			// Note names are kept in groups of 12 per language, so the language index is
			// multiplied by 12.
			Constants.iLanguage = state.options.language * 12;
		}
		else if(what.equals("screenmode"))
		{
			mGLView.SetInteger(200, state.options.screenmode);
			
			int resId = R.string.options_screenmode_auto;
			
			if(state.options.screenmode == 0) resId = R.string.options_screenmode_auto;
			else if(state.options.screenmode == 1) resId = R.string.options_screenmode_page;
			else resId = R.string.options_screenmode_rows;
			
			Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
		}
		else if(what.equals("default"))
		{
			// Resets zoom to the screen density, e.g. density 2.0 gives scale 200, and writes 0 to
			// value 1380.
			state.scale = (int) (CompatibilityUtil.density * 100);
			mGLView.SetInteger(1390, state.scale);
			mGLView.SetInteger(1380, 0);

		}
		else if(what.equals("backgroundcolor"))
		{
			mGLView.SetInteger(1102, state.options.backgroundColor);
		}
		else if(what.equals("foregroundcolor"))
		{
			mGLView.SetInteger(1103, state.options.foregroundColor);
		}
		
		if(currentTime > 0)
		{
			if(mGLView.SendMessage(400, 0) > 0)
			{
				mPlayer.mplay();
	            mPlayer.seekToPosition(currentTime);
                state.secondsToPlay = mPlayer.getDuration() / 100;
			}
		}
	}
	
	/**
	 * Pushes all saved display and page options to the view; called from onTefDataChanged(9999)
	 * once the engine has loaded its first document.
	 */
	public void restoreOptions()
	{
		mGLView.SetInteger(1001, state.options.measureWidth);
		mGLView.SetInteger(1003, state.options.display);
		mGLView.SetInteger(1002, state.options.tabStems);
		mGLView.SetInteger(440, state.options.speed + 20);
		mGLView.SetInteger(1005, state.options.metronome);
		mGLView.SetInteger(1006, state.options.countdown ? 1 : 0);
		mGLView.SetInteger(1102, state.options.backgroundColor);
		mGLView.SetInteger(1103, state.options.foregroundColor);
		mGLView.SetInteger(1097, state.options.language);
		Constants.iLanguage = state.options.language * 12;
		mGLView.SetInteger(989, state.options.pageSize);
		mGLView.SetInteger(979, state.options.orientation);
	}
	
	/**
	 * Refreshes state.options from the view before the dialog opens, so it shows what the view
	 * currently uses; fields not read here, such as showProgressBar and language, keep their saved
	 * values.
	 */
	private void doOptionsPopup(String title) 
	{
	    FragmentManager fm = getFragmentManager();
	    Constants.tuning  = getResources().getStringArray(R.array.Tunings_array);
        
	     // Options may be missing from restored preferences, so a default model is created first.
	     if(state.options==null) state.options = new OptionsModel();
	     
	    state.options.measureWidth =  mGLView.GetInteger(1001);
	    state.options.display =  mGLView.GetInteger(1003);
	    state.options.tabStems =  mGLView.GetInteger(1002);

		state.options.screenmode =  mGLView.GetInteger(200);
	    
	    // The view stores speed + 20; state.options.speed holds the value without the offset.
	    state.options.speed =  mGLView.GetInteger(440) - 20;
	    state.options.metronome = mGLView.GetInteger(1005);
	    
	    state.options.countdown = mGLView.GetInteger(1006) == 1;
	    state.options.backgroundColor =  mGLView.GetInteger(1102);
	    state.options.foregroundColor =  mGLView.GetInteger(1103);
   
	    OptionsFragment optionsFragment = new OptionsFragment();
	    
	    optionsFragment.setOptions(state.options);
	    optionsFragment.setTargetFragment(this, 0);
	    optionsFragment.show(fm, "options");
	}
	
	/**
	 * Fills the print dialog from the view's layout values and the saved page settings; each
	 * module's visibility comes from value 1042+i, bit 16 for tablature and bit 32 for notation.
	 */
	private void doPrintOptionsPopup(String title) 
	{
	    FragmentManager fm = getFragmentManager();
	    PrintOptionsFragment optionsFragment = new PrintOptionsFragment();
	    PrintOptionsModel settings = new PrintOptionsModel();
	    
	    settings.printDisplay = mGLView.GetInteger(1003);
	    settings.printTabStems = mGLView.GetInteger(1002);
	    settings.tabLineSpacing = mGLView.GetInteger(976);
	    settings.systemSpacing = mGLView.GetInteger(952);
	    settings.notationTabSpacing = mGLView.GetInteger(951);
	    settings.noteSpacing = mGLView.GetInteger(954);
	    settings.measuresPerLine = mGLView.GetInteger(953);
	    settings.printScale = mGLView.GetInteger(984);
	    settings.numberPages = mGLView.GetInteger(973);
	    settings.proportionalOnOff = mGLView.GetInteger(981) > 0;
	    settings.pageNumberOnOff = mGLView.GetInteger(982) > 0;
	    settings.measureNumbersOnOff = mGLView.GetInteger(957) > 0;
	    settings.allMeasuresOnOff = mGLView.GetInteger(970) > 0;
	    settings.connectingLines = mGLView.GetInteger(983);
	    
	    settings.pageSize = state.options.pageSize;
	    settings.orientation = state.options.orientation;
	    
	    settings.marginTop = mGLView.GetInteger(962);
	    settings.marginBottom = mGLView.GetInteger(963);
	    settings.marginLeft = mGLView.GetInteger(965);
	    settings.marginRight = mGLView.GetInteger(964);
	    
	    int iNumInstruments = mGLView.GetInteger(1008);
	    int iPlaySettings;
	    
		for(int i=0; i<iNumInstruments; i++)
		{
			iPlaySettings = mGLView.GetInteger(1042 + i);
			
			settings.modules.add(new PrintModuleModel(mGLView.GetTEString(1010 + i), (iPlaySettings & 32) == 32, 
					(iPlaySettings & 16) == 16));
		}
	    
		optionsFragment.setOptions(settings);
		optionsFragment.setTargetFragment(this, 0);
		optionsFragment.show(fm, "printOptions");

	}
	
	/**
	 * Writes every print setting back and stores page size, orientation and margins in
	 * state.options so they are saved with the preferences and restored by restoreOptions.
	 */
	@Override
	public void onPrintOptionsChanged(String what, Object info) 
	{	
		if(what.equals("options"))
		{
			PrintOptionsModel settings = (PrintOptionsModel) info;

			mGLView.SetInteger(1003, settings.printDisplay);
			mGLView.SetInteger(1002, settings.printTabStems);
			mGLView.SetInteger(976, settings.tabLineSpacing);
			mGLView.SetInteger(952, settings.systemSpacing);
			mGLView.SetInteger(951, settings.notationTabSpacing);
			mGLView.SetInteger(954, settings.noteSpacing);
			mGLView.SetInteger(953, settings.measuresPerLine);
			mGLView.SetInteger(984, settings.printScale);
			mGLView.SetInteger(973, settings.numberPages);
			mGLView.SetInteger(981, settings.proportionalOnOff ? 1 : 0);
			mGLView.SetInteger(982, settings.pageNumberOnOff ? 1 : 0);
		    mGLView.SetInteger(983, settings.connectingLines);
		    
		    state.options.pageSize = settings.pageSize;
		    mGLView.SetInteger(989, state.options.pageSize);
		    state.options.orientation = settings.orientation;
		    mGLView.SetInteger(979, state.options.orientation);
		    
		    state.options.marginTop = settings.marginTop;
		    mGLView.SetInteger(962, state.options.marginTop);
		    
		    state.options.marginBottom = settings.marginBottom;
		    mGLView.SetInteger(963, state.options.marginBottom);
		    
		    state.options.marginLeft = settings.marginLeft;
		    mGLView.SetInteger(965, state.options.marginLeft);
		    
		    state.options.marginRight = settings.marginRight;
		    mGLView.SetInteger(964, state.options.marginRight);
		    
		    int iFlags;
		    int iNumInstruments = mGLView.GetInteger(1008);
			
			// Expects the dialog's module list to be as long as the view's module count, as
			// doPrintOptionsPopup built it.
			for(int i=0; i<iNumInstruments; i++)
			{
				PrintModuleModel model = settings.modules.get(i);

				iFlags = 0;
				
				// The flags are rebuilt from scratch: both boxes checked give 48, and the whole
				// value 1042+i is replaced.
				if(model.tablatureChecked) iFlags = 16;
				if(model.notationChecked) iFlags |= 32;
				
				mGLView.SetInteger(1042 + i, iFlags);
			}
			
			mGLView.SetInteger(957, settings.measureNumbersOnOff ? 1 : 0);
			// Numbering on all measures is only enabled together with measure numbers.
			mGLView.SetInteger(970, (settings.measureNumbersOnOff && settings.allMeasuresOnOff) ? 1 : 0);

			updateActionBar();
		}
	}
	
	/**
	 * The list ends with an entry shorter than 2 characters, so a first entry that short means
	 * there is nothing to pick.
	 */
	private void doTuneListPopup(Boolean zipUsed) 
	{
		if(Constants.tuneList[0].length() >= 2)
		{
			GenericListFragment tuneListFragment = new GenericListFragment();
			
			Bundle args = new Bundle();
	
			String secondTitle = getString(zipUsed ? R.string.zip_title : R.string.abc_title);
			
			// The title shows the tune count sTunes, which does not include that end entry.
			args.putString("title", secondTitle + " (" + sTunes + ")");
			args.putStringArray("list", Constants.tuneList);
			args.putInt("selected", -1);
	
			tuneListFragment.setArguments(args);		
			tuneListFragment.setTargetFragment(this, 0);

			tuneListFragment.show(getFragmentManager(), "GenericListFragment");
		}
	}
	
	/**
	 * Loads the chosen tune; the list index is zero-based and message 116 gets it plus one.
	 */
	@Override
	public void onListChanged(int toMeasure) 
	{
        GenericListFragment tuneListFragment = (GenericListFragment) getFragmentManager().
                findFragmentByTag("GenericListFragment");

        // On tablets the list stays open so further tunes can be picked.
        if(!CompatibilityUtil.isTablet(getActivity()) && tuneListFragment != null)
			tuneListFragment.dismiss();
			
		mGLView.SendMessage(116, toMeasure + 1);

        // A new tune starts at measure 0, and its measure count sets the seek bar range.
        state.setDebMeasure(0);
        state.setMeasures(mGLView.GetInteger(999));

		updateInterface(3);
	}

	/**
	 * Passes the saved purchase date and order id to the discount dialog.
	 */
	private void doDiscountPopup() {
        FragmentManager fm = getFragmentManager();
        DiscountCoupon discountCouponFragment = new DiscountCoupon();

        Bundle args = new Bundle();

        args.putString("date", state.purchaseDate);
        args.putString("orderid", state.orderID);

        discountCouponFragment.setArguments(args);
        discountCouponFragment.setTargetFragment(this, 0);
        discountCouponFragment.show(fm, "Discount");
    }

	// mode bits: 1 = action bar title, 2 = options menu, 4 = progress bar / home button
	public void updateInterface(int mode) {

        // The seek bar range is refreshed for every mode, so updateInterface(0) only resyncs it:
        // stopped, it spans measures 0 to measures - 1 at debMeasure; playing, it spans
        // secondsToPlay tenths at currentSecond.
        state.isPlaying = mPlayer.isPlaying();

        if(!state.isPlaying) {
            progressMain.setMax(state.measures - 1);
            progressMain.setProgress(state.debMeasure);
        }
        else
        {
            progressMain.setMax(state.secondsToPlay);
            progressMain.setProgress(state.currentSecond);
        }

		if((mode & 2) == 2)
			getActivity().invalidateOptionsMenu();

		if((mode & 1) == 1)
			updateActionBar();
		
		if((mode & 4) == 4)
		{
			int visibility = View.INVISIBLE;
			
			// The bar is hidden in print preview unless playing, and always when the option is
			// off; the home button is shown only in print preview, where onOptionsItemSelected
			// treats it as leaving the preview.
			if((!state.isPrinting || state.isPlaying) && state.options.showProgressBar)
				visibility = View.VISIBLE;
			
			progressMain.setVisibility(visibility);
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(state.isPrinting);
		}


	}
	
	/**
	 * An empty title string falls back to the unnamed-file text. The subtitle shows the page as
	 * current + 1 / total in print preview, the playback status while playing, and otherwise the
	 * song subtitle.
	 */
	public void updateActionBar() {
		TextView title = (TextView) mCustomView.findViewById(R.id.title_ab);

        String newTitle = mGLView.GetTEString(1090);
		title.setText(" " + (newTitle.isEmpty() ? getString(R.string.unnamed_file) : newTitle));
		
		TextView subTitle = (TextView) mCustomView.findViewById(R.id.subTitle_ab);

        if(!state.isPlaying){
		    if(state.isPrinting) {
			    subTitle.setText(String.format("  " + getString(R.string.print_page_string) + " %d / %d",
					    mGLView.GetInteger(991) + 1, mGLView.GetInteger(990)));
            } else
			subTitle.setText(" " + mGLView.GetTEString(1091));
        }
        else {
			// Times are in tenths of a second: currentSecond 754 shows as 01:15, since 754 / 600 =
			// 1 and (754 % 600) / 10 = 15; the percent is speed + 20 and the measure is one-based.
			subTitle.setText(String.format("  %02d:%02d-%02d:%02d - %d%% - M:%3d", state.currentSecond / 600,
					(state.currentSecond % 600) / 10, state.secondsToPlay / 600,
					(state.secondsToPlay % 600) / 10, state.options.speed + 20, currentMeasure + 1));
        }
	}

    /**
     * The back key on the soft keyboard leaves "abc" typing and brings the edit keyboard dialog
     * back.
     */
    @Override
    public void onImeBack(EditTextBackEvent ctrl, KeyEvent keyEvent) {
        showEditKeyboard();
    }

    @Override
	public void onHelpChanged(String what) {

        if(what.equals("rating"))
        {
            MessageBoxFragment.newInstance(this, R.string.review_message, R.string.app_name, "").show(getFragmentManager(), "tag");
        }
    }

	
	@Override
	public void onYes(int input) {
		
		final String appPackageName = getActivity().getPackageName();
		
	    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName));
	    int stackFlags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

	    intent.addFlags(stackFlags);
	    
	    try {
	        startActivity(intent);
	        state.rated = CompatibilityUtil.getVersionCode(getActivity());
	        state.launches = 1;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Setting launches to 15 brings the prompt back after six more clean file opens, since
	 * openFilename asks once the counter passes 20.
	 */
	@Override
	public void onNo(int input) {
		state.launches = 15;
	}

	/**
	 * Opens a file through SetTEString(101). Results 1400 and 1401 mean an ABC or ZIP list, which
	 * arrives through onTefDataChanged(101). Result 0 is a clean open. Any other non-negative
	 * result loads the document but clears the path. Every nonzero result removes the path from
	 * recent files and shows the view's error text.
	 */
	public void openFilename(String newFileName) {
		
		// A file chooser left open is closed before the document changes.
		FileChooser chooserFragment = (FileChooser) getFragmentManager().
				findFragmentByTag("File Chooser");
		
		if(chooserFragment != null)
			chooserFragment.dismiss();
		
		int iResult = -1;

        // A null name skips loading and keeps iResult at -1, which goes straight to the error
        // branch.
        if (newFileName != null)
			iResult = mGLView.SetTEString(101, newFileName);

		if(iResult == 1400 || iResult == 1401)
		{
			state.setTefPath(newFileName);//Open ABC File
			return;
		}
		else if(iResult >= 0)
		{
	        if(iResult > 0)
			{
				state.setTefPath("");
			}
			else{

				state.setTefPath(newFileName);
			}

			CompatibilityUtil.iMobile = mGLView.GetInteger(530);
			state.setDebMeasure(0);
            state.setMeasures(mGLView.GetInteger(999));
			updateInterface(0);

            // Transposition goes back to 12, which is no shift.
            state.transposing = 12;

			// Only clean opens count towards the rating prompt, and only while the rated version
			// is older than the installed one.
			if(iResult == 0)
			{
				int versionCode = CompatibilityUtil.getVersionCode(getActivity());

				if(state.rated < versionCode)
				{
					state.launches++;

					if(state.launches > 20)
					{
						MessageBoxFragment.newInstance(this, R.string.review_message, R.string.app_name, "")
								.show(getFragmentManager(), "tag");
					}
				}
			}
		}

		if(iResult != 0)
		{
			int index = state.recentFiles.indexOf(newFileName);
			if(index >=0) state.removeRecentFile(index);

			String errorString = mGLView.GetTEString(1420);
			alert(getString(R.string.cantopen_message),  newFileName + "\n" + errorString);
		}
	}
	
	/**
	 * Shows the recent file list, whose answer comes back through onRecentFileChanged.
	 */
	private void doRecentFilesPopup() {
		FragmentManager fm = getFragmentManager();
		RecentFileChooser recentFragment = new RecentFileChooser();
		
		recentFragment.setRecentFileList(state.recentFiles);
		recentFragment.setTargetFragment(this, 0);
		recentFragment.show(fm, "RecentFileChooser");
	}

    private static final int ABC_FILE_INDEX = 1;

	/**
	 * -1 opens the in-app file chooser, -2 the system content picker (whose result reaches
	 * onActivityResult), and other values are indexes into state.recentFiles; an empty entry does
	 * nothing.
	 */
	@Override
	public void onRecentFileChanged(int which) {
		
		if(which == -1)
		{
			showChooser();
		}
		else if(which == -2)
		{
			try {
                startActivityForResult(Intent.createChooser(FileUtils.createGetContentIntent(), 
                		"Select File"), REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
            }
		}
		else if(!state.recentFiles.get(which).isEmpty()){
			String filePath = state.recentFiles.get(which);
			
			// Entry 0 is opened only when its extension is .abc or .zip, which remaps it to
			// ABC_FILE_INDEX; every positive index opens directly.
			if(which == 0) // When a TEF file is expected
			{
				int dotPos = filePath.lastIndexOf(".");
				
				if((dotPos >= 0) && (filePath.substring(dotPos).equalsIgnoreCase(".abc") || 
						filePath.substring(dotPos).equalsIgnoreCase(".zip")))
				{
					which = ABC_FILE_INDEX;
				}
			}

			if(which > 0)
			{
				openFilename(filePath);
			}
		}
	}
	
	/**
	 * The chooser starts in the current file's folder, or in the cache when there is no parent
	 * folder, as with an empty path.
	 */
	private void showChooser()
	{
		File defaultPath = null;
		
		FragmentManager fm = getFragmentManager();
	
		if(state.tefPath != null) 
		{		
	    	File file = new File(state.tefPath);
			defaultPath = file.getParentFile();
		}

		if(defaultPath == null) defaultPath = FileUtils.myGetCacheDir(getActivity());
		
		FileChooser fileChooserFragment = new FileChooser();
				
		fileChooserFragment.setActivity(getActivity());
		fileChooserFragment.setCurrentPath(defaultPath);
		fileChooserFragment.setTefPath(state.tefPath);
		fileChooserFragment.setFileListener(new FileChooser.FileSelectedListener() {
		
			@Override
			public void fileSelected(String what, File file) {
				
				try
				{
					if(!what.equals("cancel"))
					{
						String path = file.getPath();
						
						if(what.equals("open")) 
						{
							// Files outside the cache are copied there and opened from the copy,
							// so sharing can use a content URI; an existing file of the same name
							// in the cache is opened as it is, without copying again.
							if(!path.startsWith(cacheDir))
							{
								String newPath = cacheDir + "/" + file.getName();
								
								File fileToCopy = new File(newPath);
								if(!fileToCopy.exists())
									ImportDataActivity.copy(file, fileToCopy);

                                openFilename(newPath);
                            } else
							openFilename(path);
						} 
						else if(what.equals("send"))
						{
							// "send" shares the picked file as-is with sendEmail mode 0 and
							// showPath, so the subject is the file name.
							sendEmail(0, file.toString(), true);
						}
					}
				} catch (Exception e) {
					// A failed copy or open is reported with the file and the exception message
					// instead of ending the listener.
					alert(getString(R.string.cantopen_message), file + "\n" + e.getMessage());
				}
			}

		});
		
		fileChooserFragment.setTargetFragment(this, 0);
		fileChooserFragment.show(fm, "File Chooser");
	}

    /**
     * Only the content picker's result is handled; importData gives a local path or null, and
     * results for share requests are left to the superclass.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null)
				{
					Uri uri = data.getData();
					String path;

					try {
						path = ImportDataActivity.importData(getActivity(), uri);
						if(path != null)
							openFilename(path);
						else
							alert(getString(R.string.cantopen_message), String.valueOf(uri));
					} catch (Exception e) {
						alert(getString(R.string.cantopen_message), uri + "\n" + e.getMessage());
					}
				}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Called by the player and from this class; copies the play and pause flags from the player
     * and then redraws seek bar, menu and action bar.
     */
    @Override
    public void onPlaybackChanged(int iFlags) {
        state.isPlaying = mPlayer.isPlaying();
        state.isPausing = mPlayer.isPausing();

        updateInterface(7);

        // Once playback has stopped, message 420 goes to the view, the pause button is hidden and
        // the screen may turn off again.
        if(!state.isPlaying)
        {
            mGLView.SendMessage(420, 0);
            if(mPauseShown == View.VISIBLE)
            {
                mPauseShown = View.INVISIBLE;
                mPauseButton.setVisibility(mPauseShown);
            }

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        EditKeyboardFragment editKeyboardFragment = (EditKeyboardFragment) getFragmentManager().
                findFragmentByTag("Edit Keyboard");

        // An open keyboard dialog is told the new play state so its play button matches.
        if(editKeyboardFragment != null)
            editKeyboardFragment.setPlayPauseStatus(state.isPlaying);
    }

    /**
     * Events from the view. 9999 comes after a document load: the action bar is refreshed on the
     * UI thread, and on the first load the saved options and a density-based scale are applied
     * before Native.isInitialized is set. 101 comes after an open and either lists the tunes of an
     * ABC or ZIP file or recounts measures.
     */
    @Override
	public void onTefDataChanged(int iInfo, int iParam) {

	    switch(iInfo)
		{
		case 9999:
			// updateActionBar touches views, so it is posted with runOnUiThread; the rest of this
			// branch runs on the calling thread.
			getActivity().runOnUiThread(new Runnable() {

		          @Override
		          public void run() {
		              updateActionBar();
		          }
		      });
		    
		    if(Native.isInitialized == 0)
		    {
		    	restoreOptions();
		    	
		    	// Density 2.0 gives scale 200, which is sent to the view; at density 1 or below
		    	// the view's scale is left alone and only the state records 100.
		    	if(CompatibilityUtil.density > 1)
				{
		    		state.scale = (int) (CompatibilityUtil.density * 100);
					mGLView.SetInteger(1390, state.scale);
				}
				else
					state.scale = 100;
		    	
		    	Native.isInitialized = 1;
				CompatibilityUtil.iMobile = mGLView.GetInteger(530);
		    }
			break;
		case 101:
		{
			String tuneListTemp;

			// Each GetTEString(iParam) call returns the next tune; reading stops at the first
			// string shorter than 2 characters. Example: three tunes followed by "" give a list of
			// four and sTunes 3.
			if(iParam == 1400 || iParam == 1401) //ABC or ZIP file
			{
				Vector<String> tempTunes = new Vector<>();

				sTunes = 0;
				tuneListTemp = mGLView.GetTEString(iParam);
				
				while (tuneListTemp.length() >= 2)
				{
					tempTunes.add(tuneListTemp);
					tuneListTemp = mGLView.GetTEString(iParam);
					sTunes++;
				}
				tempTunes.add(tuneListTemp); // the short entry that ends the list, as Constants.tuneList expects

				Object[] tempObject = tempTunes.toArray();
				// Copied into a String[] because the list dialog takes a string array argument.
				Constants.tuneList = Arrays.copyOf(tempObject, tempObject.length, String[].class);

				doTuneListPopup(iParam == 1401);
			}
			else
			{
				// Clearing the first entry makes doTuneListPopup treat the list as empty.
				Constants.tuneList[0] = ""; // empty
				state.setMeasures(mGLView.GetInteger(999));
			}

			updateInterface(3);
			break;
		}
	    }
	}
	
	/**
	 * Shares a file through a send chooser. Mode 0 shares fullPath; any other mode shares the PDF
	 * named by string 123. The subject is the file name when showPath is set, otherwise the song
	 * title.
	 */
	public void sendEmail(int mode, String fullPath, boolean showPath)
	{
		Intent intent = null;
		String title;
		String uriName;
		
		uriName = FileUtils.escapeURIPathParam(FileUtils.getFileNameFromPath(fullPath));

		title = showPath ? uriName : mGLView.GetTEString(1090);

        String message = getString(R.string.slogan_message_tp);

		// The message/rfc822 type set first is replaced by the later setType for the attachment.
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822"); 
		
		if(mode == 0) // Share Tab
		{
            Uri u;

            // Files in the cache are shared by name through the app's content provider; other
            // paths go out as a file URI.
            if (fullPath.startsWith(cacheDir)) {
                u = Uri.parse("content://com.belriren.TEFpad.provider/" + uriName);
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                u = Uri.parse("file://" + fullPath);
            }

            intent.setType("application/tef"); // MIME type
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		else // Share PDF
		{
			// The PDF always comes from the cache, so a content URI with a read grant is used.
			uriName = FileUtils.escapeURIPathParam(mGLView.GetTEString(123));
			Uri uri =Uri.parse("content://com.belriren.TEFpad.provider/" + uriName);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("application/pdf");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
			
		// The chooser is started with REQUEST_SHARE_DATA, which onActivityResult leaves to the
		// superclass.
		try {
			startActivityForResult(Intent.createChooser(intent,
					getString(R.string.send_button_title)), REQUEST_SHARE_DATA);
		}
		catch (ActivityNotFoundException e) {
		    Toast.makeText(getActivity(), getString(R.string.cantsend_message), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles touches on the score. A pinch that changes the scale takes the event first, then a
	 * double-tap while stopped. After that, ACTION_DOWN hit-tests, ACTION_MOVE selects, scrolls or
	 * changes measure, and ACTION_UP resumes playback, toggles the pause button or opens a popup.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();

		float deltaX = currentX - mPreviousX;
		float deltaY = currentY - mPreviousY;
		int result, debMeasure;

		// With the progress bar shown, touches in the top 40 pixels are left to the bar and the
		// help button.
		if(state.options.showProgressBar && currentY < 40) // ignore touches at the top of the screen
			return false;

		// The scale listener changes state.scale directly, so comparing it before and after tells
		// whether the pinch was used.
		int oldScale = state.scale;
		mScaleDetector.onTouchEvent(event);

        if(oldScale != state.scale)
        {
            mPreviousX = currentX;
            mPreviousY = currentY;
            return true;
        }

		// Double taps are not looked for during playback.
		if (!state.isPlaying && mGestureDetector.onTouchEvent(event))
            {
                mPreviousX = currentX;
                mPreviousY = currentY;
                return true;
            }

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:

			// Coordinates are packed as y * 65536 + x, e.g. x 120 and y 300 give 19660920; a
			// result of 1 from message 996 counts as a move and restarts the hold timer.
			if(bSelecting)
			{
				if((deltaY > 10) || (deltaY < -10) || (deltaX > 10) || (deltaX < -10))
				{
					result = (int)currentY * 65536 + (int)currentX;
                    if(mGLView.SendMessage(996, result) == 1)
                    {
                        lastMoveTime = System.currentTimeMillis();
                    }

                    mPreviousX = currentX;
                    mPreviousY = currentY;
                    }
            } else { // if !bSelecting

			    // A vertical drag of more than 10 pixels while stopped and not printing asks
			    // message 997 for a new start measure; otherwise, or when that result is negative,
			    // message 998 scrolls the view.
			    if((deltaY > 10) || (deltaY < -10))
			    {
					result = -1;

					if(!state.isPlaying && !state.isPrinting)
                    {
                        result = mGLView.SendMessage(997, (int) -deltaY);
                    }

				                    
                    if(result >= 0) {
                        state.setDebMeasure(result);
                        updateInterface(0);
                    }
                    else {
                        result = mGLView.SendMessage(998, (int) -deltaY);
                    }

                    // deltaX is zeroed when the vertical move was used, so the same move cannot
                    // also count as a horizontal swipe.
                    if(result >= 0)
                    {
                        mPreviousX = currentX;
                        mPreviousY = currentY;
                        deltaX = 0;
                    }
                }

                // A horizontal drag of more than 30 pixels while stopped moves the start measure
                // by one, to the previous measure for a drag to the right, and stays within 0 to
                // measures - 1.
                if(!state.isPlaying && ((deltaX > 30) || (deltaX < -30)))
            	{
                    if(!state.isPrinting)
                    {
                        debMeasure = state.debMeasure;

                        if(deltaX > 0)
                            debMeasure--;
                        else
			                debMeasure++;

                        if((debMeasure >= 0) && (debMeasure < state.measures))
                        {
                            mGLView.SetInteger(1000, debMeasure);
                            state.setDebMeasure(debMeasure);
                            updateInterface(0);
                            mPreviousX = currentX;
                            mPreviousY = currentY;
                        }
                    } else {
                        // In print preview the horizontal drag goes to message 988 instead, and a
                        // result of at least 100 refreshes the page shown in the subtitle.
                        result = mGLView.SendMessage(988, (int) -deltaX);

                        if(result >= 100)
                        {
                            updateActionBar();
                            mPreviousX = currentX;
                            mPreviousY = currentY;
                        }
                    }
                }
            }
            break;
			
			// The anchor and hold timer are reset on every touch down, and in print preview no hit
			// test is done.
			case MotionEvent.ACTION_DOWN:
            lastMoveTime = System.currentTimeMillis();
                
            mPreviousX = currentX;
			mPreviousY = currentY;

            if(!state.isPrinting)
            {
                result = mGLView.SendMessage(995,
                        (int)currentY * 65536 + (int)currentX);

                // While stopped, hits 130 and 501 open the tuning and score dialogs, and a low
                // word of 1000 moves the start measure to the high word; these return false.
                if(!state.isPlaying) {
                    if(result == 130) {
                        doTuningPopup();
                        return false;
                    }
                    else if(result == 501)
                    {
                        doScorePopup();
                        return false;
                    } else if((result & 65535) == 1000) {
                        state.setDebMeasure(result / 65536);
                        updateInterface(0);
                        return false;
                    }
                }

                // Any positive hit result starts a selection that ACTION_MOVE extends.
                bSelecting = result > 0;

                // A hit of 1 during playback stops it and sets isWaiting, so the matching
                // ACTION_UP starts playback again through ChangePlayback(true) without the demo
                // notice.
                if((result == 1) && state.isPlaying) {
                    mPlayer.mstop(true);
                    state.isWaiting = true;
                }
            }

            break;
                
			case MotionEvent.ACTION_UP: 

			if(state.isWaiting)
			{
				state.isWaiting = false;

                ChangePlayback(true);
			}
			else
			{
				// A release within 10 pixels of the anchor is a click: during playback it toggles
				// the pause button, but does not hide it while paused; when stopped and not
				// printing it is passed to performClick.
				if((Math.abs(deltaX) < 10) && (Math.abs(deltaY) < 10) ) // click
				{
					if(state.isPlaying)
					{
						if(mPauseShown == View.INVISIBLE) mPauseShown = View.VISIBLE;
						else if(!state.isPausing) mPauseShown = View.INVISIBLE;
						
						mPauseButton.setVisibility(mPauseShown);
					}
                    else {
                        if(!state.isPrinting)
                            view.performClick();
                    }
                }
                else
                {
                    mPreviousX = currentX;
                    mPreviousY = currentY;
                }

                // While stopped and not printing, an open keyboard dialog is refreshed from the
                // new cursor; without one, a selection can open the quick access popup.
                if(!state.isPrinting && !state.isPlaying) {
                    EditKeyboardFragment editKeyboardFragment = (EditKeyboardFragment) getFragmentManager().
                            findFragmentByTag("Edit Keyboard");

                    if (editKeyboardFragment != null) {
                        EditCurrentModel modelInfo = editKeyboardFragment.getModel();

                        if (modelInfo != null) {
                            setEditModel(modelInfo);
                            editKeyboardFragment.setCurrentInfo(modelInfo);
                        } else
                            Toast.makeText(getActivity(), "Problem in onTouch: EditCurrentModel is null"
                                    , Toast.LENGTH_SHORT).show();
                    } else if (bSelecting){
                        // The popup needs the release to come more than 1000 ms after
                        // lastMoveTime, or more than 500 ms when bit 4 of value 493 is set, since
                        // 500 is added first. Example: release 600 ms after the last move opens it
                        // only with that bit set. It is placed 28 pixels below the finger.
                        long currentTime = System.currentTimeMillis();
                        if ((4 & mGLView.GetInteger(493)) > 0)
                            currentTime += 500;
                        if (currentTime > lastMoveTime + 1000)
                            doQuickAccessPopup((int) currentX, (int) currentY + 28);
                        lastMoveTime = currentTime;
                    }
                }

                // Cleared on every release, so the next touch starts with a new hit test.
                bSelecting = false;
		   }
		   break;

		}
		
		return true;
	}

    /**
     * The help button opens help; the only other views using this listener are the action bar
     * title and subtitle, which open the information dialog.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.helpbutton) {
			doHelpPopup("Help");
		} else {
            doEditInformationPopup(getString(R.string.song_button_title), true, false);
        }
    }

	private void hideSystemUI() {
		getActivity().getWindow().getDecorView().setSystemUiVisibility(
						  View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN ); // hide status bar
	}

	/**
	 * Only the ACTION_UP part of a double tap is handled. In print preview message 109 is sent
	 * with 1, where the menu toggle uses 0. Otherwise message 987 hit-tests the packed
	 * coordinates: a low word of 1000 moves the start measure to the high word, and 16 opens the
	 * edit keyboard.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(state.isPrinting)
                    {
                        mGLView.SendMessage(109, 1);
                    } else {
                        float currentX = event.getX();
                        float currentY = event.getY();
                        
                        int result =  (int)currentY * 65536 + (int)currentX;
                        
                        result = mGLView.SendMessage(987, result);
 
                        if ((result & 65535) == 1000) { // goto
                            state.setDebMeasure(result / 65536);
                            updateInterface(0);
                        } else if (result == 16)
							doEditKeyboardPopup("");
                    }
                return true;
            }
            return false;
        }
    }

	/**
	 * Multiplies the current scale by the pinch factor and clamps it, then writes it to the view
	 * and moves the top controls for it.
	 */
	private class MyScaleListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {

	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
            float scalePercent = state.scale;
            // The lower limit is 20 % in print preview and 50 % otherwise; the upper limit is 300
            // %. Example: scale 200 with factor 2.0 gives 4.0, clamped to 300; while printing,
            // scale 30 with factor 0.5 gives 0.15, clamped to 20.
            float lower = (state.isPrinting) ? .2F : .5F;

            scalePercent /= 100;

            scalePercent *= detector.getScaleFactor();

			if(scalePercent < lower) scalePercent = lower;
			if(scalePercent > 3) scalePercent = 3;

			int setScale = (int) (scalePercent * 100);
			// Returning false leaves the event unhandled, so the detector keeps adding up the
			// pinch until it moves the scale by a whole percent.
			if(setScale == state.scale) return false;

			state.scale = setScale;

			mGLView.SetInteger(1390, setScale);
			moveTopControls(-1);
            // Restarts the hold timer so releasing after a pinch does not open the quick access
            // popup.
            lastMoveTime = System.currentTimeMillis();

            return true;
	    }
	}

    /**
     * Ends "abc" typing: the field is hidden, the soft keyboard is forced off, and the edit
     * keyboard dialog is shown again if it is still open.
     */
    private void showEditKeyboard()
    {
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.clearFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        EditKeyboardFragment editKeyboardFragment = (EditKeyboardFragment) getFragmentManager().
                findFragmentByTag("Edit Keyboard");

        if (editKeyboardFragment != null)
            editKeyboardFragment.setKeyboardVisible(true);
    }

    private void doRegistrationPopup(String title) {

        Registration registrationFragment = (Registration) getFragmentManager().findFragmentByTag(title);

        if (registrationFragment == null) {

            Bundle args = new Bundle();

            args.putString("username", state.username);
            args.putString("password", state.password);

            FragmentManager fm = getFragmentManager();
            Registration mRegistrationFragment = new Registration();

            mRegistrationFragment.setArguments(args);
            mRegistrationFragment.setTargetFragment(this, 0);
            mRegistrationFragment.show(fm, title);

        }
    }

    /**
     * Both "reginfo" and "cancel" report the current registration status; "reginfo" first sends
     * the name and password to the view and takes the result of SetTEString(498) as the new iDemo,
     * where 0 means premium, saved at once.
     */
    @Override
    public void onRegisterChanged(String what, Object object) {
        if (what.equals("reginfo") || what.equals("cancel")) {
            String translatedMessage;

            if (what.equals("reginfo")) {
                String[] userInfo = (String[]) object;

                state.username = userInfo[0];
                state.password = userInfo[1];

                mGLView.SetTEString(499, state.username);
                CompatibilityUtil.iDemo = mGLView.SetTEString(498, state.password);

                state.isPremium = CompatibilityUtil.iDemo == 0;
                state.savePreferences(getActivity());
            }

            if (CompatibilityUtil.iDemo == 0)
                translatedMessage = getString(R.string.register_password_good);
            else
                translatedMessage = getString(R.string.register_password_bad);


            alert(getString(R.string.register_button_title), translatedMessage);
        }
    }

    /**
     * Fills the %s0 to %s3 placeholders of the discount message with the four strings from the
     * dialog and offers it through an email chooser.
     */
    @Override
    public void onDiscountChanged(String what, Object object) {

        if(what.equals("submit"))
        {
            String s = getString(R.string.discount_title);
            String[] infoStrings = (String[]) object;
            String m = getString(R.string.discount_message);

            m = m.replace("%s0", infoStrings[0]);
            m = m.replace("%s1", infoStrings[1]);
            m = m.replace("%s2", infoStrings[2]);
            m = m.replace("%s3", infoStrings[3]);

            String emailID = "discounts@store.example";

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailID});
            intent.putExtra(Intent.EXTRA_SUBJECT, s);
            intent.putExtra(Intent.EXTRA_TEXT, m);

            try {
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.send_button_title)), REQUEST_SHARE_DATA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.cantsend_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stays null when the user was already premium in onCreate, since no client is built then.
     */
    private BillingClient billingClient;

    /**
     * For each PURCHASED item, an unacknowledged purchase is acknowledged first and premium is
     * granted only after an OK reply; an acknowledged one is granted at once. Purchases in any
     * other state are skipped. ITEM_ALREADY_OWNED also grants premium, and a cancel sets premium
     * off.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            AcknowledgePurchaseResponseListener
                                                o = new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                                            {
                                                                handlePurchase();
                                                            }
                                                        }
                                                    };

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, o);
                        } else {
                            handlePurchase();
                        }
                    }
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                state.isPremium = false;
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // handle already owned item error
                handlePurchase();
            } else {
                // Handle any other error codes.
                Activity a = getActivity();
                if(a!=null)
                    Toast.makeText(a.getApplicationContext(), billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The purchase dialog's "name" answer starts the product query and purchase flow.
     */
    @Override
    public void onInAppPurchaseChanged(String what, Object object) {

        if (what.equals("name"))
            GetSingleInAppDetail();
    }

    /**
     * The setup result is not checked; the methods that use the client test isReady, and a dropped
     * connection starts this method again.
     */
    public void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                establishConnection();
            }
        });
    }

    /**
     * Sets premium only once, so repeated purchase callbacks show the success alert a single time;
     * the flag is persisted when onSaveInstanceState or onDestroy saves preferences.
     */
    private void handlePurchase() {
        if (!state.isPremium)
        {
            // Grant entitlement to the user.
            state.isPremium = true;
            alert(getString(R.string.register_button_title), getString(R.string.register_password_good));
        }
    }

    /**
     * Queries the one in-app product and launches the purchase flow with the first returned
     * details; an error or an empty list is only logged.
     */
    private void GetSingleInAppDetail() {

        if (billingClient.isReady()) {

            List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("com.belriren.tefpadpro")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && !productDetailsList.isEmpty()) {
                                LaunchPurchaseFlow(productDetailsList);
                            } else {
                                Log.e(TAG, "Failed to get product details: " + billingResult.getDebugMessage());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Checks readiness again, and also the activity, because this runs from an asynchronous
     * callback and getActivity returns null once the fragment is detached.
     */
    private void LaunchPurchaseFlow(List<ProductDetails> productDetailsList) {
        if (billingClient.isReady()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build()))
                    .build();

            Activity activity = getActivity();

            if(activity!=null) {
                // Launch the billing flow
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        }
    }

	/**
	 * Shows a simple dialog whose OK button only closes it.
	 */
	private void alert(String title, String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		alert.create().show();
	}
}
