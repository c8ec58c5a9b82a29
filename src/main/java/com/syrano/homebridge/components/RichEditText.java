/*
 * Edit field that adds bold, italic, underline and strikethrough toggles for selected text through
 * a support action mode. setUp sets the text and starts the action mode on a click or on gaining
 * focus and finishes it on losing focus; the actionMode field stops a second mode from being
 * started. Each menu click flips a style flag and calls toggleSelectedTextTagWrap, which wraps the
 * selection in an HTML tag parsed back into spans, or replaces it with plain text when the
 * selection already carries that style.
 */
package com.syrano.homebridge.components;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.syrano.homebridge.R;

public class RichEditText extends EditText {

    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;

    /**
     * Flipped on every click; only boldMode is shown as the menu item's checked state, and none of
     * them decides wrapping, which selectionHasTag does.
     */
    private boolean boldMode = false;
    private boolean italicMode = false;
    private boolean underlineMode = false;
    private boolean strikeThroughMode = false;


    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ActionMode.Callback actionModeCallback() {
        return new ActionMode.Callback() {

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_email_compose_rich, menu);
                return true;
            }

            // The menu needs no update after creation.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                String toggleTagName;
                switch (item.getItemId()) {
                    case R.id.item_bold:
                        toggleTagName = "b";
                        boldMode = !boldMode;
                        mode.getMenu().findItem(R.id.item_bold).setChecked(boldMode);

                        break;
                    case R.id.item_italic:
                        toggleTagName = "i";
                        italicMode = !italicMode;
                        break;
                    case R.id.item_underline:
                        toggleTagName = "u";
                        underlineMode = !underlineMode;
                        break;
                    case R.id.item_strikethrough:
                        toggleTagName = "s";
                        strikeThroughMode = !strikeThroughMode;
                        break;
                    default:
                        // Unknown items are not handled, so nothing is toggled.
                        return false;
                }
                toggleSelectedTextTagWrap(toggleTagName);
                return true;
            }


            public void onDestroyActionMode(ActionMode mode) {
                // Cleared so the next click or focus gain starts a fresh mode.
                actionMode = null;
            }
        };
    }

    public void setUp(final AppCompatActivity activity, String content) {
        setText(content);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click restarts the mode when the user closed it while the field kept focus.
                if (actionMode == null) {
                    actionModeCallback = actionModeCallback();
                    actionMode = activity.startSupportActionMode(actionModeCallback);
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (actionMode != null) {
                        return;
                    }
                    actionModeCallback = actionModeCallback();
                    actionMode = activity.startSupportActionMode(actionModeCallback);
                } else {
                    if (actionMode == null) {
                        return;
                    }
                    // Finishing fires onDestroyActionMode, which also clears the field.
                    actionMode.finish();
                    actionMode = null;
                }

            }
        });
    }

    /**
     * Does nothing without a selection. Wrap or unwrap is decided by whether the selection already
     * carries the style span of the tag. Wrapping inserts styled spans parsed from
     * HTML. Unwrapping inserts the selection as plain text.
     */
    public void toggleSelectedTextTagWrap(String tagName) {
        int selectionStartIndex = this.getSelectionStart();
        int selectionEndIndex = this.getSelectionEnd();
        if (selectionStartIndex != selectionEndIndex) {
            if (selectionHasTag(tagName, selectionStartIndex, selectionEndIndex)) {         //already the tag wrapping
                // Replacing with a plain string drops every span in the selection, not just this
                // tag's; a bold and italic selection unbolded also loses its italics.
                this.getText().replace(selectionStartIndex, selectionEndIndex, this.getText().subSequence(selectionStartIndex, selectionEndIndex).toString()); //unwrap tag
            } else {           //no tag wrapping
                // Escaping keeps selected markup literal: selection "a<b" with tag "b" becomes
                // "<b>a&lt;b</b>", which parses back to a bold "a<b".
                this.getText().replace(selectionStartIndex, selectionEndIndex, Html.fromHtml(wrapTag(Html.escapeHtml(this.getText().subSequence(selectionStartIndex, selectionEndIndex)), tagName))); //wrap in tag
            }
        }
    }

    /**
     * For example wrapTag("x", "b") gives "<b>x</b>"; content is inserted as given, with no
     * escaping.
     */
    public String wrapTag(CharSequence content, String tagName) {
        return ("<" + tagName + ">") + content + ("</" + tagName + ">");
    }

    /**
     * Parses a one-character sample to learn which span class the tag produces, then looks for
     * spans of that class overlapping the range. getSpans returns overlapping spans, so a
     * selection only partly styled counts as tagged.
     */
    private boolean selectionHasTag(String tagName, int start, int end) {
        Spanned tagged = Html.fromHtml(wrapTag("x", tagName));
        for (CharacterStyle tagSpan : tagged.getSpans(0, tagged.length(), CharacterStyle.class)) {
            for (Object span : this.getText().getSpans(start, end, tagSpan.getClass())) {
                // StyleSpans must also match in style, so italic does not count as bold; other
                // span classes match on class alone.
                if (!(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == ((StyleSpan) tagSpan).getStyle()) {
                    return true;
                }
            }
        }
        return false;
    }
}
