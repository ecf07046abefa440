/*
 * Builds a yes/no alert whose title and message come from string resource IDs. The message ID
 * doubles as a box ID that is passed back to the target fragment's onYes or onNo, so one listener
 * can tell several boxes apart. newInstance stores the arguments and the target, onAttach takes
 * the target as the listener, and onCreateDialog builds the dialog from the stored arguments.
 */
package org.belriren.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.belriren.core.R;

public class MessageBoxFragment extends DialogFragment
{
  public interface YesNoListener
  {
    void onYes(int id);
    void onNo(int id);
  }

  private YesNoListener mListener;
  private int boxID;
  
  /**
   * subst must not be null, because onCreateDialog calls isEmpty on it. Pass an empty string when
   * no substitution is wanted.
   */
  public static MessageBoxFragment newInstance(Fragment parent, int id, int heading, String subst)
  {
    MessageBoxFragment frag = new MessageBoxFragment();
    Bundle args = new Bundle();
    args.putInt("boxID", id);
    args.putInt("titleID", heading);
    args.putString("replacetext", subst);
    frag.setArguments(args);

    frag.setTargetFragment(parent, 0);
    return frag;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // This makes sure that the container activity or fragment has
    // implemented the callback interface. If not, it throws an exception
    try
    {
      mListener = (YesNoListener) getTargetFragment();
    }
    catch( ClassCastException e )
    {
      throw new ClassCastException(activity.toString() + " must implement YesNoListener");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    boxID = getArguments().getInt("boxID");
    String title = getString(getArguments().getInt("titleID"));
    String message = getString(boxID);
    String subst = getArguments().getString("replacetext");
    // Replaces every "%s" in the message. For example, "Delete %s?" with "song.mid" becomes
    // "Delete song.mid?".
    if( !subst.isEmpty() )
      message = message.replace("%s", subst);

    // optionally change button caption
    int iYes = android.R.string.yes;
    int iNo = android.R.string.no;
    // Only the review message swaps the standard yes/no captions for the rate-now and rate-later
    // captions.
    if( boxID == R.string.review_message )
    {
      iYes = R.string.rate_it_now;
      iNo = R.string.rate_it_later;
    }
    
    return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
        .setPositiveButton(iYes, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            // Passes back the box ID so the listener knows which question was answered.
            mListener.onYes(boxID);
          }
        }).setNegativeButton(iNo, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            mListener.onNo(boxID);
          }
        }).create();
  }
}
