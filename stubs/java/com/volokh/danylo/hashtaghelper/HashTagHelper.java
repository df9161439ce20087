// Stand-in for hashtag-helper (com.volokh.danylo.hashtaghelper), which is not served: handle()
// colours every "#word" of the TextView's text (now and after each later setText) as a clickable
// span that passes the tag without its "#" to the listener.
package com.volokh.danylo.hashtaghelper;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class HashTagHelper {
    private final int hashTagWordColor;
    private final OnHashTagClickListener onHashTagClickListener;
    private TextView textView;

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.hashTagWordColor = color;
        this.onHashTagClickListener = listener;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (text instanceof Spannable) {
                colorizeHashTags((Spannable) text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void handle(TextView textView) {
        // A second call returns at once and keeps the first TextView, unlike hashtag-helper, which
        // throws a RuntimeException when the helper already holds a TextView.
        if (this.textView != null) {
            return;
        }
        this.textView = textView;
        textView.addTextChangedListener(textWatcher);
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        if (onHashTagClickListener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        if (textView.getText() instanceof Spannable) {
            colorizeHashTags((Spannable) textView.getText());
        }
    }

    private void colorizeHashTags(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        int index = 0;
        while (index < text.length()) {
            if (text.charAt(index) != '#') {
                index++;
                continue;
            }
            int end = index + 1;
            while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                end++;
            }
            if (end > index + 1) {
                text.setSpan(new TagSpan(), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index = end;
        }
    }

    private final class TagSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(hashTagWordColor);
        }

        @Override
        public void onClick(View widget) {
            CharSequence text = ((TextView) widget).getText();
            Spannable spannable = (Spannable) text;
            int start = spannable.getSpanStart(this);
            int end = spannable.getSpanEnd(this);
            if (onHashTagClickListener != null && start >= 0) {
                onHashTagClickListener.onHashTagClicked(text.subSequence(start + 1, end).toString());
            }
        }
    }
}
