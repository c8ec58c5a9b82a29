/*
 * Layout for one token that needs a child TextView with id name; being selected puts a remove icon
 * at the end of that text.
 */
package com.syrano.homebridge.components.autocompletetoken;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;

/**
 * Default implementation view for token
 */
public class TokenLayout extends LinearLayout {
	public TokenLayout(Context context) {
		super(context);
	}

	public TokenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        TextView name = (TextView) findViewById(R.id.name);
        if (selected) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_remove, 0);
        } else {
            // Deselecting clears every compound drawable on the name view, not just the remove
            // icon.
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
