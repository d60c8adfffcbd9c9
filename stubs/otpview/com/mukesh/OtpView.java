// Stand-in for the OTP input library (com.mukesh:otpview), which is not served by the package
// registries this build can reach. It keeps the members the app calls: an EditText that caps its
// length at the item count, can mask its text with a character, and reports the text once it is
// complete.
package com.mukesh;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

public class OtpView extends AppCompatEditText {
    private int itemCount;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets how many characters make a complete OTP; longer input is cut off. */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(itemCount)});
    }

    /** Shows every character as the first char of maskingChar; null shows the plain text. */
    public void setMaskingChar(String maskingChar) {
        setTransformationMethod(maskingChar == null ? null : new MaskTransformation(maskingChar.charAt(0)));
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from the super constructor, before the fields are set: the listener is null
        // then.
        if (otpCompletionListener != null && itemCount > 0 && text.length() == itemCount) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }

    public interface OnOtpCompletionListener {
        void onOtpCompleted(String otp);
    }

    /** Displays the text as repeated mask characters; the text itself is unchanged. */
    private static final class MaskTransformation implements TransformationMethod {
        private final char mask;

        MaskTransformation(char mask) {
            this.mask = mask;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    return mask;
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    char[] masked = new char[end - start];
                    Arrays.fill(masked, mask);
                    return new String(masked);
                }

                @Override
                public String toString() {
                    return subSequence(0, length()).toString();
                }
            };
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }
}
