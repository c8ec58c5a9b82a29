/*
 * Compound row that shows one attachment's icon, name, size and type. The view fields stay null
 * until AttachmentView_ inflates the layout and binds them, so every method here needs that
 * binding to have run first.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.fragment_email_view_attachment)
public class AttachmentView extends RelativeLayout
{
	@ViewById(R.id.iconView)
	public ImageView iconView;

	@ViewById(R.id.nameView)
	public TextView nameView;

	@ViewById(R.id.sizeView)
	public TextView sizeView;

	@ViewById(R.id.typeView)
	public TextView typeView;

	@ViewById(R.id.deleteView)
	public ImageView deleteView;

	public AttachmentView(Context context)
	{
		super(context);
	}

	public AttachmentView(Context context, AttributeSet attribSet)
	{
		super(context, attribSet);
	}

	public String getFileName()
	{
		// Reads the name back from the label, so it returns whatever setTexts last put there.
		return nameView.getText().toString();
	}

	public void setTexts(String name, String size, String type)
	{
		nameView.setText(name);
		sizeView.setText(size);
		typeView.setText(type);
	}

	public void showDeleteView()
	{
		deleteView.setVisibility(VISIBLE);
	}
}
