package com.teltelio.Utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lays the typed characters into a mask where '#' takes one character and anything else is
 * written as it is; "#-####-####" turns "123456789" into "1-2345-6789". A literal is added only
 * before a following character, and characters beyond the mask are dropped.
 */
public class MaskWatcher implements TextWatcher {
    private String mask;
    private boolean running = false;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (running)
            return;
        String literals = mask.replace("#", "");
        StringBuilder input = new StringBuilder();
        for (char c : editable.toString().toCharArray()) {
            if (literals.indexOf(c) < 0)
                input.append(c);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0, j = 0; i < mask.length() && j < input.length(); i++)
            text.append(mask.charAt(i) == '#' ? input.charAt(j++) : mask.charAt(i));
        if (!text.toString().equals(editable.toString())) {
            running = true;
            editable.replace(0, editable.length(), text);
            running = false;
        }
    }
}
