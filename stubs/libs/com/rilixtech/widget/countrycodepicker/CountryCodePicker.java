// Stand-in for the rilixtech country-code picker: a view showing the selected country's dial code;
// a tap offers a list of all countries, and a choice is passed to the change listener.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Shows "+" and the dial code of the selected country, which is the first country by name unless
 * the default locale's region is listed; a tap opens a plain list dialog, and unlike the rilixtech
 * picker none of its XML attributes are read.
 */
public class CountryCodePicker extends TextView {
    private final List<Country> countries = Country.getAllCountries();
    private Country selectedCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        select(countries.get(0));
        setCountryForNameCode(Locale.getDefault().getCountry());
        setOnClickListener(v -> {
            String[] items = new String[countries.size()];
            for (int i = 0; i < items.length; i++)
                items[i] = countries.get(i).name + " (+" + countries.get(i).getPhoneCode() + ")";
            new AlertDialog.Builder(getContext()).setItems(items, (dialog, which) -> select(countries.get(which))).show();
        });
    }

    private void select(Country country) {
        selectedCountry = country;
        setText("+" + country.getPhoneCode());
        if (onCountryChangeListener != null) onCountryChangeListener.onCountrySelected(country);
    }

    public void setCountryForNameCode(String nameCode) {
        for (Country country : countries)
            if (country.nameCode.equalsIgnoreCase(nameCode)) select(country);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.onCountryChangeListener = onCountryChangeListener;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selectedCountry.getPhoneCode();
    }
}
