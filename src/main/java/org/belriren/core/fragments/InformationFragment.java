/*
 * Shows the fields of one InformationModel in a dialog: tempo, title, subtitle, comments, notes,
 * file name, file info and an optional URL. The model is held in a static field set by
 * setSettings, which must be called before the view is created. If no model has been set, the
 * layout's own texts remain. The cancel button dismisses the dialog, and a long press shows the
 * view's content description as a toast.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.core.R;
import org.belriren.core.custom.InformationModel;
import org.belriren.custom.CompatibilityUtil;

public class InformationFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener
{
  private TextView tv;
  private ImageButton mCancelButton;
  /**
   * Static, so one model is shared by all instances and survives the fragment being recreated.
   */
  private static InformationModel sInfo;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.info_fragment, container, false);
    CompatibilityUtil.configureDialogFeatures(getDialog(), true);
    
    mCancelButton = (ImageButton)view.findViewById(R.id.information_cancel);
    mCancelButton.setOnClickListener(this);

    if( sInfo != null )
    {
      tv = (TextView)view.findViewById(R.id.info_tempo_value);
      // Concatenating with an empty string turns the numeric tempo into text.
      tv.setText(""+sInfo.tempo);
      tv = (TextView)view.findViewById(R.id.title_tv);
      tv.setText(sInfo.title);
      tv = (TextView)view.findViewById(R.id.subtitle_tv);
      tv.setText(sInfo.subTitle);
      tv = (TextView)view.findViewById(R.id.comments_tv);
      tv.setText(sInfo.comments);
      tv = (TextView)view.findViewById(R.id.notice_tv);
      tv.setText(sInfo.notes);
      tv = (TextView)view.findViewById(R.id.filename_tv);
      tv.setText(sInfo.fileName + "\n");
      tv = (TextView)view.findViewById(R.id.fileInfo);
      tv.setText(sInfo.fileInfo);
      // The URL row is filled only when the URL exists and is longer than six characters. A
      // six-character value leaves that row untouched.
      if( (sInfo.url != null) && (sInfo.url.length() > 6) )
      {
        tv = (TextView)view.findViewById(R.id.url_tv);
        tv.setText(sInfo.url + "\n");
      }
    }

    return view;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    CompatibilityUtil.configureDialog(getDialog(), mCancelButton, 400, Gravity.CENTER);
  }

  public void setSettings(InformationModel item)
  {
    sInfo = item;
  }

  @Override
  public boolean onLongClick(View btn) // Info Buttons
  {
    String toast = (String) btn.getContentDescription();
    Toast popup = Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT);
    popup.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
    popup.show();
    // Returning true consumes the long press, so the click handler does not also run.
    return true;
  }

  @Override
  public void onClick(View v)
  {
    if( v == mCancelButton )
    {
      getDialog().dismiss();
    }
  }
}
