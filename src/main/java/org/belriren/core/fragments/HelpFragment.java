/*
 * Shows either an about page or a help page from the app's assets in a WebView. One button toggles
 * between the two pages. A rating button sends "rating" to the target fragment. The current page
 * is kept in a static field, so the choice carries over to later instances of the dialog.
 * setBrowserFile loads the chosen asset through readText and, for the about page, inserts the app
 * version and Android release into the HTML first. A long press on either button shows its content
 * description as a toast.
 */
package org.belriren.core.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.belriren.core.R;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;

public class HelpFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener
{
  public interface OnHelpChangedListener
  {
    void onHelpChanged(String choice);
  }

  /**
   * 0 selects the about page and any other value selects help. The field is static, so it outlives
   * this fragment instance.
   */
  private static int iScreen;

  private OnHelpChangedListener listener;
  private int aboutResID;
  private int helpResID;

  private WebView mBrowser = null;
  private Button mBtnHelp = null;
  private ImageButton mBtnRating = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    aboutResID = getArguments().getInt("aboutResID");
    helpResID = getArguments().getInt("helpResID");

    try
    {
      listener = (OnHelpChangedListener) getTargetFragment();
    }
    catch (ClassCastException ex)
    {
      throw new ClassCastException("Calling Fragment must implement OnHelpChangedListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.help_fragment, container, true);
    CompatibilityUtil.configureDialogFeatures(getDialog(), true);
    
    String myName = CompatibilityUtil.getMyAppName();
    TextView text = (TextView)view.findViewById(R.id.hp_title1);
    text.setText(myName);

    mBrowser = (WebView)view.findViewById(R.id.webkit_id);
    mBtnHelp = (Button) view.findViewById(R.id.btn_help);
    mBtnHelp.setOnClickListener(this);
    mBtnHelp.setOnLongClickListener(this);
    setBrowserFile();

    mBtnRating = (ImageButton) view.findViewById(R.id.btn_rating);
    mBtnRating.setOnClickListener(this);
    mBtnRating.setOnLongClickListener(this);

    return view;
  }

  private void setBrowserFile()
  {
    String htmlText;

    if( iScreen == 0 )
    {
      // Adds a "b_" prefix to the asset name only when both flags hold. For example, "about.html"
      // becomes "b_about.html".
      String fName = (CompatibilityUtil.bTEFpad && (CompatibilityUtil.iDemo == 0)) ? "b_" : ""; 
      fName += getActivity().getString(aboutResID);
      htmlText = readText(fName);
      String insert = " - 1997-2025</b>" + "<br />" + "v" + Constants.appVersion +  
        " (Android " + android.os.Build.VERSION.RELEASE + ")";
      // The replacement only takes effect when the asset contains that exact year-range marker;
      // otherwise the page loads unchanged.
      String aboutHtml = htmlText.replace("<br>1997-2025</b>", insert);
      // Uses the asset folder as the base URL, so relative references in the page resolve to other
      // assets.
      mBrowser.loadDataWithBaseURL("file:///android_asset/", aboutHtml, "text/html", "UTF-8", null);
      // The button is captioned with the other page, because pressing it toggles to that page.
      mBtnHelp.setText(getActivity().getString(R.string.help)); // with iScreen the opposite caption
    }
    else
    {
      htmlText = readText(getActivity().getString(helpResID));
      mBrowser.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "UTF-8", null);
      mBtnHelp.setText(getActivity().getString(R.string.about)); // with iScreen the opposite caption
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    CompatibilityUtil.configureDialog(getDialog(), null, 420, Gravity.BOTTOM | Gravity.RIGHT);
  }

  /**
   * Reads the asset one byte at a time into memory and decodes it with the platform default
   * charset. If the file cannot be opened or read, it returns a short "not found" text instead,
   * which the WebView then displays.
   */
  private String readText(String fileName)
  {
    InputStream input;
    ByteArrayOutputStream output;

    try
    {
      input = getActivity().getAssets().open(fileName);

      output = new ByteArrayOutputStream();

      int v = input.read();
      while( v != -1 )
      {
        output.write(v);
        v = input.read();
      }
      input.close();
    }
    catch( IOException e )
    {
      return "HTML file " + fileName + " not found!";
    }
    return output.toString();
  }

  @Override
  public boolean onLongClick(View btn) // ALL Buttons
  {
    // A null or empty description shows no toast. Returning true consumes the long press, so no
    // click follows it.
    String toast = (String) btn.getContentDescription();
    if( (toast != null) && !toast.isEmpty() )
    {
      Toast popup = Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT);
      popup.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
      popup.show();
    }
    return true;
  }

  @Override
  public void onClick(View btn)
  {
    if( btn == mBtnHelp )
    {
      // XOR with 1 flips between 0 and 1 (0, then 1, then 0), and the page is reloaded to match.
      iScreen ^= 1; // reverse
      setBrowserFile();
    }
    else if( btn == mBtnRating )
    {
      listener.onHelpChanged("rating");
    }
  }
}
