/*
 * Fills the chooser's list rows from TefFileModel items and reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the child views are looked up once per inflated row. An
 * iconId of 0 marks a folder row; any other value is the drawable shown for a file row.
 */
package org.belriren.core.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.belriren.core.R;

/**
 * Binds the file chooser rows to the file_row layout: folder rows show the folder icon and their
 * name, file rows show their type icon, name, date and title.
 */
public class TefFileAdapter extends ArrayAdapter<TefFileModel> {

  public TefFileAdapter(Context context, ArrayList<TefFileModel> data) {

    super(context, R.layout.file_row, data);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    ViewHolder holder;

    // A null convertView means no recycled row is available, so a new row is inflated and its
    // holder is attached.
    if (row == null) {

      LayoutInflater inflater = LayoutInflater.from(getContext());
      row = inflater.inflate(R.layout.file_row, parent, false);

      holder = new ViewHolder();
      holder.icon = (ImageView) row.findViewById(R.id.file_icon);
      holder.name = (TextView) row.findViewById(R.id.file_name);
      holder.date = (TextView) row.findViewById(R.id.file_date);
      holder.desc = (TextView) row.findViewById(R.id.file_desc);
      row.setTag(holder);
    }
    else {

      holder = (ViewHolder) row.getTag();
    }

    TefFileModel model = getItem(position);

    // Both branches set every view and its visibility because a recycled row may come from the
    // other kind, for example a file row reused for a folder would otherwise still show its date.
    if (model.iconId == 0) {

      holder.icon.setImageResource(R.drawable.folder);
      holder.name.setText(model.fileName);
      holder.date.setText("");
      holder.desc.setText("");
      holder.date.setVisibility(View.GONE);
      holder.desc.setVisibility(View.GONE);
    }
    else {

      holder.icon.setImageResource(model.iconId);
      holder.name.setText(model.fileName);
      holder.date.setText(model.fileDate);
      holder.desc.setText(model.fileDesc);
      holder.date.setVisibility(View.VISIBLE);
      holder.desc.setVisibility(View.VISIBLE);
    }
    return row;
  }

  static class ViewHolder {

    ImageView icon;
    TextView name;
    TextView date;
    TextView desc;
  }
}
