/*
 * Binds PrintModuleModel entries to rows that show a module name with notation and tablature
 * checkboxes. Rows are inflated once and reused through a ViewHolder kept as the row tag, and each
 * bind tags both checkboxes with the current position. A click on either box copies both boxes'
 * states into the model at that position and passes them to
 * PrintOptionsFragment.onModuleCheckboxChanged.
 */
package org.belriren.core.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.belriren.core.R;
import org.belriren.core.fragments.PrintOptionsFragment;

public class ModuleListAdapter extends ArrayAdapter<PrintModuleModel> implements View.OnClickListener {

  Context context;
  int layoutResourceId;
  ArrayList<PrintModuleModel> data = new ArrayList<PrintModuleModel>();
  PrintOptionsFragment mDialog;

  public ModuleListAdapter(Context context, PrintOptionsFragment dlg, ListView listView, int layoutResourceId, ArrayList<PrintModuleModel> data) {

    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.data = data;
    this.mDialog = dlg;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    ViewHolder holder;

    if (row == null) {

      // To change the look of the list the layout of convertView needs to be
      // changed.
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(layoutResourceId, null);

      holder = new ViewHolder();

      holder.mModuleNameText = (TextView) row.findViewById(R.id.module_name);

      holder.mNotationCheckbox = (CheckBox) row.findViewById(R.id.module_notation_checkbox);
      // The adapter itself is the click listener for both boxes; it is attached only when the row
      // is inflated.
      holder.mNotationCheckbox.setOnClickListener(this);

      holder.mTablatureCheckbox = (CheckBox) row.findViewById(R.id.module_tablature_checkbox);
      holder.mTablatureCheckbox.setOnClickListener(this);

      row.setTag(holder);
    }
    else {

      holder = (ViewHolder) row.getTag();
    }
    // Refreshing the tags on every bind keeps recycled checkboxes pointing at the entry they now
    // display.
    holder.mNotationCheckbox.setTag(Integer.valueOf(position));
    holder.mTablatureCheckbox.setTag(Integer.valueOf(position));

    PrintModuleModel model = data.get(position);
    holder.mModuleNameText.setText(model.moduleName);
    // setChecked does not trigger onClick, so binding a row never reports a change to the dialog.
    holder.mNotationCheckbox.setChecked(model.notationChecked);
    holder.mTablatureCheckbox.setChecked(model.tablatureChecked);

    return row;
  }

  static class ViewHolder {

    protected TextView mModuleNameText;
    protected CheckBox mNotationCheckbox;
    protected CheckBox mTablatureCheckbox;
  }

  @Override
  public void onClick(View view) {

    // Each checkbox must sit three levels below the row root, a RelativeLayout whose tag is the
    // ViewHolder; changing that nesting breaks the lookup.
    RelativeLayout rl = (RelativeLayout) view.getParent().getParent().getParent();
    ViewHolder holder = (ViewHolder) rl.getTag();

    Integer position = (Integer) view.getTag();

    PrintModuleModel mod = data.get(position);
    // Both flags are read from the holder rather than only the clicked box, so the model matches
    // the whole row; e.g. ticking tablature while notation is already set sends (position, true,
    // true).
    mod.notationChecked = holder.mNotationCheckbox.isChecked();
    mod.tablatureChecked = holder.mTablatureCheckbox.isChecked();
    mDialog.onModuleCheckboxChanged(position, mod.notationChecked, mod.tablatureChecked);
  }
}
