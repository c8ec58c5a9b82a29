/*
 * Labelled, growing list of recipient entry rows built in code. After the layout is bound,
 * afterViews adds a first row. Each row holds an AutoCompleteTextView, an add button that appends
 * a new row, and a remove button that deletes its own row. The text fields are kept in
 * autoCompleteTextViews in the order their rows are added, and each removal takes its field out
 * again.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.InternetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.component_contact_auto_list)
public class ContactAutoCompleteListView extends RelativeLayout
{
	/**
	 * Holds the text field of each row currently in itemsView; the remove listener keeps this list
	 * in step with the layout.
	 */
	private List<AutoCompleteTextView> autoCompleteTextViews;

	@ViewById(R.id.itemsView)
	public LinearLayout itemsView;

	@ViewById(R.id.labelView)
	public TextView labelView;

	public ContactAutoCompleteListView(Context context, AttributeSet attribSet)
	{
		super(context, attribSet);

		autoCompleteTextViews = new ArrayList<AutoCompleteTextView>();
	}

	public void setLabel(String label)
	{
		labelView.setText(label);
	}

	/**
	 * Next id to hand out, shared by every instance and every thread.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static int  generateViewId() {
		// Lock-free loop: read the counter, compute its successor, and retry if another thread
		// changed it in between, so no id is handed out twice before rollover. Example: at
		// 0x00FFFFFF the call returns 0x00FFFFFF and resets the counter to 1.
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	@AfterViews
	public void afterViews()
	{
		addItemView(true);
	}

	public InternetAddress[] getAddresses()
	{
		return null;
	}

	public void addItemView(final boolean firstItemView)
	{
		final RelativeLayout item = new RelativeLayout(getContext());
		item.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Add removable auto complete textfield
		final AutoCompleteTextView itemAutoComplete = new AutoCompleteTextView(getContext());
		// Each child gets a fresh id because the RelativeLayout rules below anchor siblings by id.
		itemAutoComplete.setId(generateViewId());

		final ImageView addItemButton = new ImageView(getContext());
		addItemButton.setId(generateViewId());

		final ImageView removeItemButton = new ImageView(getContext());
		removeItemButton.setId(generateViewId());

		final LayoutParams editLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE; together with LEFT_OF, the field stretches from the row's
		// left edge up to the add button.
		editLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		editLayoutParams.addRule(RelativeLayout.LEFT_OF, addItemButton.getId());
		itemAutoComplete.setLayoutParams(editLayoutParams);

		addItemButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addItemView(false);
			}
		});
		final LayoutParams addButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, removeItemButton.getId());
		// With alignWithParent, when the remove button is GONE on the first row, the add button
		// aligns to the row's right edge in place of the missing anchor.
		addButtonLayoutParams.alignWithParent = true;
		addItemButton.setLayoutParams(addButtonLayoutParams);
		addItemButton.setImageResource(R.drawable.ic_content_new);
		addItemButton.setBackgroundResource(R.drawable.image_button_selector);
		addItemButton.setClickable(true);

		removeItemButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener captured this row's field and container, so it removes exactly its
				// own row and nothing else.
				autoCompleteTextViews.remove(itemAutoComplete);
				itemsView.removeView(item);
			}
		});
		final LayoutParams deleteButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		removeItemButton.setLayoutParams(deleteButtonLayoutParams);
		removeItemButton.setImageResource(R.drawable.ic_navigation_cancel);
		removeItemButton.setBackgroundResource(R.drawable.image_button_selector);
		removeItemButton.setClickable(true);

		// Hide the first item view delete button
		if (firstItemView)
		{
			removeItemButton.setVisibility(View.GONE);
		}

		item.addView(removeItemButton);
		item.addView(addItemButton);
		item.addView(itemAutoComplete);
		// The field is recorded before the row is shown, keeping the list order the same as the
		// on-screen order.
		autoCompleteTextViews.add(itemAutoComplete);
		itemsView.addView(item);
		itemsView.invalidate();
	}

}
