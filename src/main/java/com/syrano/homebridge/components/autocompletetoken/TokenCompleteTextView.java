package com.syrano.homebridge.components.autocompletetoken;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Text field whose completed entries become tokens: each object's text, with its separator, is
 * covered by a TokenImageSpan drawing getViewForObject(object). Text typed up to a ',' or ';', or
 * left when the field loses focus, becomes a token too. Deleting any part of a token removes it.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        /** Taps on tokens do nothing. */
        None,
        /** A tap selects a token; a tap on the selected token removes it. */
        Select
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    public class TokenImageSpan extends ViewSpan {
        private final T token;

        public TokenImageSpan(View view, T token, int maxWidth) {
            super(view, maxWidth);
            this.token = token;
        }

        public T getToken() {
            return token;
        }
    }

    private final CharacterTokenizer tokenizer = new CharacterTokenizer(new char[]{',', ';'});
    private TokenListener<T> listener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private boolean allowDuplicates = true;
    private boolean performBestGuess = true;
    private T selectedObject;
    /** Set while this class edits the text itself, so the watcher leaves those edits alone. */
    private boolean internalEdit;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
        addTextChangedListener(new TokenTextWatcher());
    }

    /** Builds the object for text that was typed rather than picked from the adapter. */
    protected abstract T defaultObject(String completionText);

    protected abstract View getViewForObject(T object);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    /** With best guess, typed text becomes the adapter's first suggestion when there is one. */
    public void performBestGuess(boolean guess) {
        this.performBestGuess = guess;
    }

    /** The tokens' objects in text order. */
    public List<T> getObjects() {
        List<T> objects = new ArrayList<>();
        for (TokenImageSpan span : getTokenSpans()) {
            objects.add(span.getToken());
        }
        return objects;
    }

    /** Adds a token after the last one, ahead of any text still being typed. */
    public void addObject(T object) {
        TokenImageSpan[] spans = getTokenSpans();
        int end = spans.length == 0 ? 0 : getText().getSpanEnd(spans[spans.length - 1]);
        insertToken(object, end, end);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = (T) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** Called when a suggestion is picked: the typed text is replaced by the picked object's token. */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        int end = getSelectionEnd();
        insertToken(selectedObject, tokenizer.findTokenStart(getText(), end), end);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            int end = getText().length();
            commitTypedText(tokenizer.findTokenStart(getText(), end), end, end);
            deselectTokens();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        Layout layout = getLayout();
        if (tokenClickStyle == TokenClickStyle.Select && event.getActionMasked() == MotionEvent.ACTION_UP
                && layout != null) {
            // The offset nearest the tap touches the tokens on both sides; the one drawn under it wins.
            int line = layout.getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            float x = event.getX() - getTotalPaddingLeft() + getScrollX();
            int offset = layout.getOffsetForHorizontal(line, x);
            Editable text = getText();
            for (TokenImageSpan span : text.getSpans(offset, offset, TokenImageSpan.class)) {
                int start = text.getSpanStart(span);
                float left = layout.getPrimaryHorizontal(start);
                if (layout.getLineForOffset(start) == line && x >= left && x <= left + span.view.getWidth()) {
                    clickToken(span);
                    return true;
                }
            }
        }
        return handled;
    }

    /** Keeps the cursor out of a token's text, so typing never lands inside one. */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        if (text == null || selStart != selEnd) {
            return;
        }
        for (TokenImageSpan span : text.getSpans(selStart, selEnd, TokenImageSpan.class)) {
            int end = text.getSpanEnd(span);
            if (selStart > text.getSpanStart(span) && selStart < end) {
                setSelection(end);
                return;
            }
        }
    }

    private void clickToken(TokenImageSpan span) {
        if (span.view.isSelected()) {
            removeToken(span);
            return;
        }
        deselectTokens();
        span.view.setSelected(true);
        relayout(span);
    }

    private void deselectTokens() {
        for (TokenImageSpan span : getTokenSpans()) {
            if (span.view.isSelected()) {
                span.view.setSelected(false);
                relayout(span);
            }
        }
    }

    /** Setting the span again makes the text re-measure it after its view changed size. */
    private void relayout(TokenImageSpan span) {
        Editable text = getText();
        text.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        invalidate();
    }

    private TokenImageSpan[] getTokenSpans() {
        final Editable text = getText();
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        Arrays.sort(spans, new Comparator<TokenImageSpan>() {
            @Override
            public int compare(TokenImageSpan a, TokenImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }

    /**
     * Replaces start..end with the object's token. A missing object, or a duplicate when duplicates
     * are not allowed, only drops the replaced text.
     */
    private void insertToken(T object, int start, int end) {
        Editable text = getText();
        internalEdit = true;
        if (object == null || (!allowDuplicates && getObjects().contains(object))) {
            text.delete(start, end);
            internalEdit = false;
            return;
        }
        SpannableStringBuilder token = new SpannableStringBuilder(tokenizer.terminateToken(object.toString()));
        int maxWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        token.setSpan(new TokenImageSpan(getViewForObject(object), object, maxWidth - getPaddingLeft() - getPaddingRight()),
                0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.replace(start, end, token);
        internalEdit = false;
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    /** Turns the typed text start..textEnd into a token that replaces start..end. */
    @SuppressWarnings("unchecked")
    private void commitTypedText(int start, int textEnd, int end) {
        String typed = getText().subSequence(start, textEnd).toString().trim();
        if (typed.isEmpty()) {
            internalEdit = true;
            getText().delete(start, end);
            internalEdit = false;
        } else if (performBestGuess && getAdapter() != null && getAdapter().getCount() > 0) {
            insertToken((T) getAdapter().getItem(0), start, end);
        } else {
            insertToken(defaultObject(typed), start, end);
        }
    }

    private void removeToken(TokenImageSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        if (start >= 0) {
            internalEdit = true;
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.delete(start, end);
            internalEdit = false;
        }
        if (listener != null) {
            listener.onTokenRemoved(span.getToken());
        }
    }

    /** Removes whole tokens the user deleted part of, and makes tokens of text ended by a separator. */
    private class TokenTextWatcher implements TextWatcher {
        private List<TokenImageSpan> touched = new ArrayList<>();
        private int separatorAt = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (internalEdit || count == 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned text = (Spanned) s;
            for (TokenImageSpan span : text.getSpans(start, start + count, TokenImageSpan.class)) {
                if (text.getSpanStart(span) < start + count && text.getSpanEnd(span) > start) {
                    touched.add(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (internalEdit || count == 0) {
                return;
            }
            int last = start + count - 1;
            if (tokenizer.splitChar.contains(s.charAt(last))
                    && ((Spanned) s).getSpans(last, last + 1, TokenImageSpan.class).length == 0) {
                separatorAt = last;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (internalEdit) {
                return;
            }
            List<TokenImageSpan> removed = touched;
            touched = new ArrayList<>();
            int at = separatorAt;
            separatorAt = -1;
            for (TokenImageSpan span : removed) {
                removeToken(span);
            }
            // A removal shifts the text, so a separator typed in the same edit is left as text.
            if (at >= 0 && removed.isEmpty()) {
                commitTypedText(tokenizer.findTokenStart(s, at), at, at + 1);
            }
        }
    }
}
