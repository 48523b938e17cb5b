/*
 * Shows and hides the soft keyboard, and turns an EditText into a masked date field. The mask
 * shapes input into ten characters with slashes at indexes 2 and 5. Gaining focus clears the field
 * and opens the keyboard, and reaching ten characters or losing focus closes it.
 */
package br.gov.zentador.cidadao.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils
{
    public static void showKeyBoard(EditText edt, Context ctx)
    {
        // The field is focused first because the input method service shows the keyboard for the
        // focused view.
        edt.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edt, 0);
    }

    public static void hideKeyboard(EditText edt, Context ctx)
    {
        InputMethodManager keyboard = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context ctx)
    {
        InputMethodManager keyboard = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling is done only while an input method is active, so a keyboard that is already
        // hidden is not opened by the toggle.
        if (keyboard.isActive())
        {
            keyboard.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    public static void addDateMaskEvents(final EditText data, final Context ctx)
    {
        TextWatcher tw = new TextWatcher()
        {
            // Length of the text after the previous pass; it is compared with the current length
            // to tell typing apart from deleting.
            private int tamanhoAnterior = 0;

            @Override
            public void afterTextChanged(Editable s)
            {
                // The mask runs only when the text did not shrink, so a backspace over a slash is
                // not undone at once. Each setText below calls this watcher again before the
                // current pass ends.
                if (data.getText().length() >= tamanhoAnterior)
                {
                    // Typing "1" then "2" gives length 2, and a slash is appended to make "12/";
                    // the same happens at length 5, giving "12/03/".
                    if (s.length() == 2)
                        data.setText(data.getText() + "/");

                    if (s.length() == 5)
                        data.setText(data.getText() + "/");

                    if (s.length() == 10)
                        KeyboardUtils.hideKeyboard(data, ctx);

                    // Input past ten characters, such as a paste, is cut back to the first ten.
                    if (s.length() > 10)
                        data.setText(data.getText().toString().substring(0, 10));

                    // Puts back a slash that is missing at index 2, so pasted "1203" becomes
                    // "12/03".
                    if (data.getText().length() > 2
                            && data.getText().charAt(2) != '/')
                        data.setText(data.getText().toString().substring(0, 2)
                                + "/"
                                + data.getText().toString()
                                        .substring(2, data.getText().length()));

                    if (data.getText().length() > 5
                            && data.getText().charAt(5) != '/')
                        data.setText(data.getText().toString().substring(0, 5)
                                + "/"
                                + data.getText().toString()
                                        .substring(5, data.getText().length()));
                }

                // The length is recorded, and the cursor is moved to the end, because setText puts
                // the cursor at the start.
                tamanhoAnterior = data.getText().length();
                data.setSelection(data.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
        };
        data.addTextChangedListener(tw);
        data.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Clearing the field gives a length of 0, which is below tamanhoAnterior, so
                    // the mask adds nothing and the stored length resets to 0.
                    data.setText("");
                    // The keyboard opens 50 ms later rather than at once, after the focus change
                    // has taken effect.
                    data.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            KeyboardUtils.showKeyBoard(data, ctx);
                        }
                    }, 50);
                }
                else
                {
                    KeyboardUtils.hideKeyboard(data, ctx);
                }
            }
        });
    }
}
