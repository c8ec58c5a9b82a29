/*
 * An EditText that applies bold, italic and underline as one-character spans and keeps up to three
 * optional toggle controls in step with the text. A control's checked state reaches the text in
 * two ways: the fire*Clicked methods add or remove its style over the current selection, and the
 * private text watcher styles each newly inserted character. The other direction runs through
 * onSelectionChanged, which reads the spans under a selection, or the character just before a
 * collapsed caret, and sets each control checked or unchecked. Controls are attached through the
 * setters, and any of them may stay null, in which case that style is skipped everywhere.
 */
package com.syrano.homebridge.components.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class RichEditor extends EditText {
    /**
     * The three controls are optional; each stays null until its setter is called, and every read
     * of them is guarded by a null check.
     */
    private BoldTextStyleControl boldTextStyleControl;
    private ItalicTextStyleControl italicTextStyleControl;
    private UnderlineTextStyleControl underlineTextStyleControl;

    /**
     * Registered on this view by createEditTextWatcher, which each constructor calls; it styles
     * inserted text to match the checked controls.
     */
    private EditTextWatcher editTextWatcher;

    public RichEditor(Context context) {
        super(context);
        createEditTextWatcher();
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        createEditTextWatcher();
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createEditTextWatcher();
    }

    private void addBoldToSelectedText(){
        addStyleToSelectedText(Typeface.BOLD);
    }

    private void addItalicToSelectedText(){
        addStyleToSelectedText(Typeface.ITALIC);
    }

    /**
     * Gives each selected character its own StyleSpan instead of one span over the whole range, so
     * removal and selectionHasStyle can work character by character. Characters that already carry
     * the style are skipped: with "abc" selected and only "a" bold, new spans go on "b" and "c"
     * only.
     */
    private void addStyleToSelectedText(int typeFaceStyle) {
        OrderedSelRange sel = getOrderedSelRange();
        // A collapsed caret has no characters to style, so nothing is done.
        if (sel.nothingSelected()) return;

        for (int spanFrom = sel.selStart; spanFrom < sel.selEnd; spanFrom++){
            int spanTo = spanFrom + 1;
            if (selectionHasStyle(spanFrom, spanTo, typeFaceStyle)) continue;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted next to this character from growing
            // into the span; the text watcher styles new text itself.
            getEditableText().setSpan(new StyleSpan(typeFaceStyle), spanFrom, spanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same per-character scheme as addStyleToSelectedText, using UnderlineSpan.
     */
    private void addUnderlineToSelectedText() {
        OrderedSelRange sel = getOrderedSelRange();
        if (sel.nothingSelected()) return;

        for (int spanFrom = sel.selStart; spanFrom < sel.selEnd; spanFrom++){
            int spanTo = spanFrom + 1;
            getEditableText().setSpan(new UnderlineSpan(), spanFrom, spanTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The null check makes sure the watcher is registered at most once per instance.
     */
    private void createEditTextWatcher() {
        if (editTextWatcher == null) {
            editTextWatcher = new EditTextWatcher();
            addTextChangedListener(editTextWatcher);
        }
    }

    /**
     * Selection start can be greater than end when the user selects backward; swapping gives a
     * range that the loops can walk upward. Example: start 7, end 3 becomes selStart 3, selEnd 7.
     */
    private OrderedSelRange getOrderedSelRange() {
        int uOrderedSelStartPos = getSelectionStart(), uOrderedSelEndPos = getSelectionEnd();
        if (uOrderedSelStartPos > uOrderedSelEndPos) {
            int temp = uOrderedSelEndPos;
            uOrderedSelEndPos = uOrderedSelStartPos;
            uOrderedSelStartPos = temp;
        }
        OrderedSelRange sel = new OrderedSelRange();
        sel.selStart = uOrderedSelStartPos;
        sel.selEnd = uOrderedSelEndPos;

        return sel;
    }

    private boolean isCaretInTheBeginning(int uOrderedSelStartPos, int uOrderedSelEndPos) {
        return uOrderedSelStartPos == 0 && uOrderedSelEndPos == 0;
    }

    /**
     * True for a collapsed caret past position 0, so start - 1 is at least 0 and
     * onSelectionChanged has a preceding character to inspect.
     */
    private boolean isCaretInTheMiddleOrInTheEnd(int uOrderedSelStartPos, int uOrderedSelEndPos) {
        return uOrderedSelStartPos != 0 && uOrderedSelStartPos == uOrderedSelEndPos;
    }

    private boolean isSomeTextSelected(int uOrderedSelStartPos, int uOrderedSelEndPos) {
        return uOrderedSelStartPos != uOrderedSelEndPos;
    }

    private void removeBoldFromSelectedText(){
        removeStyleFromSelectedText(Typeface.BOLD);
    }

    private void removeItalicFromSelectedText() {
        removeStyleFromSelectedText(Typeface.ITALIC);
    }

    /**
     * Removes at most one StyleSpan whose style equals typeFaceStyle exactly from each selected
     * character; spans of other styles on the same character stay.
     */
    private void removeStyleFromSelectedText(int typeFaceStyle) {
        OrderedSelRange sel = getOrderedSelRange();
        if (sel.nothingSelected()) return;

        for (int spanFrom = sel.selStart; spanFrom < sel.selEnd; spanFrom++){
            int spanTo = spanFrom + 1;
            StyleSpan[] spans = getEditableText().getSpans(spanFrom, spanTo, StyleSpan.class);
            if (spans == null) break;
            if (spans.length == 0) return;

            for (StyleSpan span : spans) {
                if (span.getStyle() == typeFaceStyle) {
                    getEditableText().removeSpan(span);
                    break;
                }
            }
        }
    }

    /**
     * Removes every UnderlineSpan found on each selected character.
     */
    private void removeUnderlineFromSelectedText() {
        OrderedSelRange sel = getOrderedSelRange();
        if (sel.nothingSelected()) return;

        for (int spanFrom = sel.selStart; spanFrom < sel.selEnd; spanFrom++){
            int spanTo = spanFrom + 1;
            UnderlineSpan[] spans = getEditableText().getSpans(spanFrom, spanTo, UnderlineSpan.class);
            if (spans == null) break;
            if (spans.length == 0) return;

            for (UnderlineSpan span : spans) {
                getEditableText().removeSpan(span);
            }
        }
    }

    /**
     * True only when every character in [start, end) has a StyleSpan whose style equals
     * typeFaceStyle exactly. Example: "abc" with bold on "a" and "b", range 0..3: at i = 2 no bold
     * span is found and the method returns false. An empty range returns true because the loop
     * never runs.
     */
    private boolean selectionHasStyle(int uOrderedSelStartPos, int uOrderedSelEndPos, int typeFaceStyle) {
        boolean isSpanPresence = false;
        for (int i = uOrderedSelStartPos; i < uOrderedSelEndPos; i++){
            StyleSpan[] spans = getEditableText().getSpans(i, i + 1, StyleSpan.class);
            if (spans == null) return false;
            if (spans.length == 0) return false;

            for (StyleSpan span : spans) {
                if (span.getStyle() == typeFaceStyle) {
                    isSpanPresence = true;
                    break;
                }
            }

            if (!isSpanPresence) return false;
            // Reset so the next character must show the style on its own.
            isSpanPresence = false;
        }

        return true;
    }

    /**
     * Like selectionHasStyle, but any UnderlineSpan on a character counts.
     */
    private boolean selectionHasUnderline(int uOrderedSelStartPos, int uOrderedSelEndPos) {
        for (int i = uOrderedSelStartPos; i < uOrderedSelEndPos; i++){
            UnderlineSpan[] spans = getEditableText().getSpans(i, i + 1, UnderlineSpan.class);
            if (spans == null || spans.length == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the control's current state, so it has to run after the control has changed: checked
     * adds bold to the selection, unchecked removes it. With no control set, the call does
     * nothing.
     */
    public void fireBoldClicked() {
        if (boldTextStyleControl != null) {
            if (boldTextStyleControl.isChecked()) {
                addBoldToSelectedText();
            } else {
                removeBoldFromSelectedText();
            }
        }
    }

    public void fireItalicClicked() {
        if (italicTextStyleControl != null) {
            if (italicTextStyleControl.isChecked()) {
                addItalicToSelectedText();
            } else {
                removeItalicFromSelectedText();
            }
        }
    }

    public void fireUnderlineClicked() {
        if (underlineTextStyleControl != null) {
            if (underlineTextStyleControl.isChecked()) {
                addUnderlineToSelectedText();
            } else {
                removeUnderlineFromSelectedText();
            }
        }
    }

    /**
     * Android calls this whenever the selection moves. A range selection marks a control checked
     * only if all of its characters carry that style; a collapsed caret copies the style of the
     * character before it, so the watcher continues that formatting in typed text; a caret at 0
     * clears all three controls.
     */
    @Override
    protected void onSelectionChanged(int uOrderedSelStartPos, int uOrderedSelEndPos) {
        if (isSomeTextSelected(uOrderedSelStartPos, uOrderedSelEndPos)) {
            //правильное расположение границ выделения: от uOrderedSelStartPos до uOrderedSelEndPos
            if (uOrderedSelStartPos > uOrderedSelEndPos) {
                int temp = uOrderedSelEndPos;
                uOrderedSelEndPos = uOrderedSelStartPos;
                uOrderedSelStartPos = temp;
            }
            if (boldTextStyleControl != null) {
                if (selectionHasStyle(uOrderedSelStartPos, uOrderedSelEndPos, Typeface.BOLD)) {
                    boldTextStyleControl.setChecked(true);
                } else {
                    boldTextStyleControl.setChecked(false);
                }
            }

            if (italicTextStyleControl != null) {
                if (selectionHasStyle(uOrderedSelStartPos, uOrderedSelEndPos, Typeface.ITALIC)) {
                    italicTextStyleControl.setChecked(true);
                } else {
                    italicTextStyleControl.setChecked(false);
                }
            }

            if (underlineTextStyleControl != null) {
                if (!selectionHasUnderline(uOrderedSelStartPos, uOrderedSelEndPos)) {
                    underlineTextStyleControl.setChecked(false);
                } else {
                    underlineTextStyleControl.setChecked(true);
                }
            }
        } else {
            // Tests the one-character range [start - 1, start). Example: a caret at 4 checks the
            // character at index 3.
            if (isCaretInTheMiddleOrInTheEnd(uOrderedSelStartPos, uOrderedSelEndPos)) {
                if (boldTextStyleControl != null) {
                    if (selectionHasStyle(uOrderedSelStartPos - 1, uOrderedSelStartPos, Typeface.BOLD)) {
                        boldTextStyleControl.setChecked(true);
                    } else {
                        boldTextStyleControl.setChecked(false);
                    }
                }

                if (italicTextStyleControl != null) {
                    if (selectionHasStyle(uOrderedSelStartPos - 1, uOrderedSelStartPos, Typeface.ITALIC)) {
                        italicTextStyleControl.setChecked(true);
                    } else {
                        italicTextStyleControl.setChecked(false);
                    }
                }

                if (underlineTextStyleControl != null) {
                    if (!selectionHasUnderline(uOrderedSelStartPos - 1, uOrderedSelStartPos)) {
                        underlineTextStyleControl.setChecked(false);
                    } else {
                        underlineTextStyleControl.setChecked(true);
                    }
                }
            } else { //размещение курсора в начале
                // Position 0 has no preceding character to copy from, so every control is cleared.
                if (isCaretInTheBeginning(uOrderedSelStartPos, uOrderedSelEndPos)) {
                    if (boldTextStyleControl != null) { boldTextStyleControl.setChecked(false); }

                    if (italicTextStyleControl != null) { italicTextStyleControl.setChecked(false); }

                    if (underlineTextStyleControl != null) { underlineTextStyleControl.setChecked(false); }
                }
            }
        }

        // Super receives the ordered bounds after the swap.
        super.onSelectionChanged(uOrderedSelStartPos, uOrderedSelEndPos);
    }

    public void setBoldTextStyleControl(BoldTextStyleControl boldTextStyleControl) {
        this.boldTextStyleControl = boldTextStyleControl;
    }

    public void setItalicTextStyleControl(ItalicTextStyleControl italicTextStyleControl) {
        this.italicTextStyleControl = italicTextStyleControl;
    }

    public void setUnderlineTextStyleControl(UnderlineTextStyleControl underlineTextStyleControl) {
        this.underlineTextStyleControl = underlineTextStyleControl;
    }

    /**
     * Styles text as it is inserted, following each control's checked state at that moment.
     */
    private final class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // при удалении символов новых символов для стилизации нет
            if (count <= 0) return;
            // The count new characters begin at start, and each gets its own one-character span
            // for every checked control. Example: pasting "hi" at 5 gives count 2 and spans over
            // 5..6 and 6..7.
            for (int i = start; i < start + count; i++) {
                if (boldTextStyleControl != null && boldTextStyleControl.isChecked()) {
                    getEditableText().setSpan(new StyleSpan(Typeface.BOLD), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (italicTextStyleControl != null && italicTextStyleControl.isChecked()) {
                    getEditableText().setSpan(new StyleSpan(Typeface.ITALIC), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (underlineTextStyleControl != null && underlineTextStyleControl.isChecked()) {
                    getEditableText().setSpan(new UnderlineSpan(), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * After getOrderedSelRange, selStart is never greater than selEnd; equal values mean a caret
     * with nothing selected.
     */
    private final class OrderedSelRange {
        int selStart;
        int selEnd;

        boolean nothingSelected() {
            return selStart == selEnd;
        }
    }
}
