/*
 * Backs an editable folder list: each row shows a folder's colour swatch and name and lets the
 * user recolour it through a colour mixer dialog, rename it by typing, or remove it. Edits go
 * straight into the Folder objects and the list the caller passed in; nothing here writes them to
 * storage.
 */
package com.syrano.homebridge.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.colormixer.ColorMixer;
import com.commonsware.cwac.colormixer.ColorMixerDialog;
import com.syrano.homebridge.R;
import com.syrano.homebridge.database.Folder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

	private final Context context;
	private final List<Folder> folderList;

	public FolderAdapter(Context context, List<Folder> folderList) {
		this.context = context;
		this.folderList = folderList;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int i) {
		return folderList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Position doubles as the id, so ids shift after a removal.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final Folder folder = (Folder) getItem(position);

		// A fresh row is inflated on every call and the recycled view is ignored, so no listener
		// or watcher from another folder stays attached.
		view = LayoutInflater.from(context).inflate(R.layout.fragment_settings_folder_list_item, null);
		TextView colorPreView = (TextView) view.findViewById(R.id.colorPreView);
		EditText nameView = (EditText) view.findViewById(R.id.nameView);
		ImageView colorPickerView = (ImageView) view.findViewById(R.id.colorPickerView);
		ImageView deleteView	= (ImageView) view.findViewById(R.id.deleteView);

		colorPreView.setBackgroundColor(folder.getColor());

		colorPickerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ColorMixerDialog mDialog = new ColorMixerDialog(context, folder.getColor(), new ColorMixer.OnColorChangedListener() {
					@Override
					public void onColorChange(int newColor) {
						folder.setColor(newColor);
						// Rebinds so the swatch shows the new colour.
						notifyDataSetChanged();
					}
				});
				mDialog.setTitle(R.string.pick_a_color);
				mDialog.show();
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the folder from the caller's own list.
				folderList.remove(folder);
				notifyDataSetChanged();
			}
		});

		nameView.setText(folder.getName());

		nameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// Empty text is not written back, so clearing the field keeps the last non-empty
				// name.
				if (!charSequence.toString().isEmpty()) {
					folder.setName(charSequence.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		return view;
	}
}
