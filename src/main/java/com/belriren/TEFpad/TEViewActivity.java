/*
 * Sets the main layout once storage permissions allow, and forwards keyboard input, pause saves
 * and activity results to the fragment tagged "TefpadMain". onCreate checks permissions by SDK
 * level and sets the layout either at once or in onRequestPermissionsResult. onKeyUp turns
 * character, Delete, Tab and Space keys into codes for the fragment's injectCharacter, while
 * onKeyDown handles Back and the arrow keys with modifier bits.
 */
package com.belriren.TEFpad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import org.belriren.core.Native;
import org.belriren.custom.CompatibilityUtil;

public class TEViewActivity extends Activity
{
	//Load Native library
	static{
		// Runs once when the class loads, before any instance is created.
		Native.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// API 23 to 28 needs read and write storage, 29 to 32 read only; from 33, and below 23,
		// the layout is set without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    
			if (Build.VERSION.SDK_INT <= 28) {
		        if (PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
		        		PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
		        {
		        	// Request code 1111 is matched in onRequestPermissionsResult; until the user
		        	// answers, no layout is set.
		        	PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE ,
		        			Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
		        }
		        else
		            startTEFpadActivity();
		    }
			else if (Build.VERSION.SDK_INT <= 32) {
				if (PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		        {
		            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1111);
		        }
		        else
		            startTEFpadActivity();
			}
			else
				startTEFpadActivity();
		}
		else
		{
			startTEFpadActivity();
		}
	}
	
	//Start the activity
    private void startTEFpadActivity()
    {
    	 setContentView(R.layout.activity);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1111) {
            int index = 0;
            // grantResults is indexed in step with permissions, and the first refusal shows a
            // toast and leaves the screen without layout. An empty result passes the loop and sets
            // the layout.
            for (String permission : permissions) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                   
                    Toast.makeText(this, getString(R.string.needPermission), Toast.LENGTH_SHORT).show();
                    return;
                }
                index++;
            }
            //All requested permissions are granted
            startTEFpadActivity();
        }
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
	    // Only events from a device id above 0, or any Space key, are translated; all other
	    // key-ups reach the final return true and are consumed.
	    if ( (event.getDeviceId() > 0) || keyCode == KeyEvent.KEYCODE_SPACE )	// key pressed on external keybord 
	    {
			int convertedKey = 0;

			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{//Do not handle volume key
				return false;
			}
			else if(keyCode == KeyEvent.KEYCODE_A
						|| keyCode == KeyEvent.KEYCODE_C
						|| keyCode == KeyEvent.KEYCODE_E
						|| keyCode == KeyEvent.KEYCODE_I
						|| keyCode == KeyEvent.KEYCODE_S
						|| keyCode == KeyEvent.KEYCODE_V
						|| keyCode == KeyEvent.KEYCODE_N
						|| keyCode == KeyEvent.KEYCODE_O
						|| keyCode == KeyEvent.KEYCODE_X
						|| keyCode == KeyEvent.KEYCODE_Y
						|| keyCode == KeyEvent.KEYCODE_Z)
			{
				// With Ctrl held the plain character gets bit 0x2000, e.g. Ctrl+C turns 'c' 0x63
				// into 0x2063; without Ctrl convertedKey stays 0 and the key map below supplies
				// the character.
				int unicodeChar = event.getUnicodeChar(0);//character without meta state
				if (event.isCtrlPressed())
					convertedKey = unicodeChar | 0x2000;
			}
			else if(keyCode == KeyEvent.KEYCODE_MUTE)
			{
				return false;
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				return true;//Use keydown event instead
			}
			else if(keyCode == KeyEvent.KEYCODE_DEL)
			{
				convertedKey = 31;
			}
			else if(keyCode == KeyEvent.KEYCODE_TAB)
			{
				convertedKey = 9;
			}
			else if(keyCode == KeyEvent.KEYCODE_SPACE)
			{
				convertedKey = 32;//space key
			}

			if(convertedKey == 0) //Not converted by default conversion
			{
				// The key character map applies the current meta state; a result of 0 means no
				// character, and nothing is injected.
				convertedKey = event.getKeyCharacterMap().get(keyCode, event.getMetaState());
			}

			if (convertedKey > 0 )	// key pressed
			{
				TEFpadFragment fragment = (TEFpadFragment) getFragmentManager().findFragmentByTag("TefpadMain");
				if(fragment != null)
					fragment.injectCharacter(convertedKey);
			}
	    }
    	return true;//Consume an event
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		int key = 0;
		if(keyCode  == KeyEvent.KEYCODE_BACK )
		{
			Log.i("TEFpad", "KeyEvent.KEYCODE_BACK");
			super.onBackPressed();
		    return true;
		}
		else if (event.getDeviceId() <= 0)
		{
			// Key-downs from a device id of 0 or less are consumed without action.
			return true;
		} 
		
		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT	)
			key = 1;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
			key = 2;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP )
			key = 3;
		else if( keyCode  == KeyEvent.KEYCODE_DPAD_DOWN )
			key = 4;
		else if(keyCode == KeyEvent.KEYCODE_SPACE)
		{//SPACE key on keyboard
			// Space is consumed on key-down because onKeyUp sends it.
			return true;
		}

		if ( key > 0 )	// key pressed
		{
			// Arrow codes 1 to 4 always pass this test; modifiers add bits, e.g. Shift+Right gives
			// 2 | 0x1000 = 0x1002.
			if(key < 8)
			{//Need to use keydown has it is virtual keyboard key
				CompatibilityUtil.bHasKeyboard = true;
	            if(event.isShiftPressed())
	            	key |= 0x1000;
	            if(event.isCtrlPressed())
	            	key |= 0x2000;
	            if(event.isAltPressed())
	            	key |= 0x4000;
            }
			TEFpadFragment fragment = (TEFpadFragment) getFragmentManager().findFragmentByTag("TefpadMain");
			if(fragment != null)
	        {
				fragment.injectCharacter(key);
				return true;
	        }
		}
		// Other keys, or a missing fragment, return false so default handling applies.
		return false;
	}
	
	@Override
	public void onPause() 
	{
		TEFpadFragment fragment = (TEFpadFragment) getFragmentManager().findFragmentByTag("TefpadMain");
		if(fragment != null)
			fragment.saveOnActivityPause();
		super.onPause();
	}
	
    @Override 
    protected void onActivityResult(int requestCode, int resultCode,Intent data) 
    {
		TEFpadFragment fragment = (TEFpadFragment) getFragmentManager().findFragmentByTag("TefpadMain");
		// Results go only to the fragment; the activity does nothing else with them.
		if(fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
    }
}
