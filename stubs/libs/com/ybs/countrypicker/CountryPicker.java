// Stand-in for the ybs country picker: a dialog listing all countries (English names, dial codes
// from libphonenumber, no flags: resource id 0); a choice is passed to the listener.
package com.ybs.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Builds a titled list dialog of every region libphonenumber supports, sorted by English name
 * through a TreeMap, and reports the choice with a "+" dial code; unlike the ybs picker, it has no
 * search field.
 */
public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        TreeMap<String, String> codes = new TreeMap<>();
        for (String code : Locale.getISOCountries())
            if (util.getSupportedRegions().contains(code))
                codes.put(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code);
        String[] names = codes.keySet().toArray(new String[0]);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("dialogTitle"))
                .setItems(names, (dialog, which) -> {
                    String code = codes.get(names[which]);
                    listener.onSelectCountry(names[which], code, "+" + util.getCountryCodeForRegion(code), 0);
                })
                .create();
    }
}
