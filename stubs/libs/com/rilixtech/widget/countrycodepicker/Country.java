// Stand-in for the rilixtech country-code picker's Country: a region, its name and its dial code
// (from libphonenumber).
package com.rilixtech.widget.countrycodepicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {
    final String nameCode, name;
    private final String phoneCode;

    private Country(String nameCode, int phoneCode) {
        this.nameCode = nameCode;
        this.name = new Locale("", nameCode).getDisplayCountry();
        this.phoneCode = String.valueOf(phoneCode);
    }

    /** Every region that has a dial code, by name. */
    static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String code : Locale.getISOCountries())
            if (util.getSupportedRegions().contains(code)) countries.add(new Country(code, util.getCountryCodeForRegion(code)));
        countries.sort(Comparator.comparing(c -> c.name));
        return countries;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
