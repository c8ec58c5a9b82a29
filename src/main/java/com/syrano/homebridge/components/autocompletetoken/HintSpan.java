/*
 * Gives hint text its own span type, passing font family, style, size and colors straight to
 * TextAppearanceSpan.
 */
package com.syrano.homebridge.components.autocompletetoken;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

/**
 * Text appearance span used for hint text
 */
public class HintSpan extends TextAppearanceSpan {

	public HintSpan(String family, int style, int size, ColorStateList color,
	                ColorStateList linkColor) {
		super(family, style, size, color, linkColor);
	}

}
