// Stand-in for the country picker library (com.mukesh.countrypicker, not served here), written from the callers in this project.
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
