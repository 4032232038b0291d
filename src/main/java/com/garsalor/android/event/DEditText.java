/*
 * An AppCompatAutoCompleteTextView whose input connection turns a soft keyboard's single-character
 * backward delete into a DEL key-down and key-up pair. Key listeners on the view then see that
 * delete as a backspace key event. onCreateInputConnection wraps the default connection in the
 * inner wrapper each time it is called. Other calls pass through to the wrapped connection.
 */
package com.garsalor.android.event;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class DEditText extends AppCompatAutoCompleteTextView {

    public DEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEditText(Context context) {
        super(context);
    }


    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result = true;
            if (beforeLength == 1 && afterLength == 0) {  //monitor the virtual backspace key event And delete key event of BT keyboard
                // Because of &&, the key-up is sent only if the key-down was accepted. For
                // example, deleteSurroundingText(1, 0) becomes two DEL events, while (2, 0) or (1,
                // 1) go straight to the wrapped connection.
                result = this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                  result = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return result;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Passing true for mutable lets the wrapped target be replaced later through setTarget.
        return new ZanyInputConnection(
                super.onCreateInputConnection(outAttrs), true);
    }
}
