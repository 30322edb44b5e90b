// Stand-in for the country picker library (com.mukesh.countrypicker, not served here), written from the callers in this project.
package com.mukesh.countrypicker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country by ISO 3166 code, named in the default locale.
 */
public class Country {
    private final String code;
    private final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Every ISO country java.util.Locale knows, in code order.
     */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
        return countries;
    }

    public static class NameComparator implements Comparator<Country> {
        @Override
        public int compare(Country first, Country second) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }
}
