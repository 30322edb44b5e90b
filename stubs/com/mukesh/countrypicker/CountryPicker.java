// Stand-in for the country picker library (com.mukesh.countrypicker, not served here), written from the callers in this project.
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing country names. Choosing one calls the listener with its name and code; this
 * stand-in knows no dialling codes or flags, so those arrive as "" and 0.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "title";

    private List<Country> mCountries = new ArrayList<>();
    private CountryPickerListener mListener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        mCountries = new ArrayList<>(countries);
    }

    public void setListener(CountryPickerListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(requireArguments().getString(ARG_TITLE));
        }
        List<String> names = new ArrayList<>();
        for (Country country : mCountries) {
            names.add(country.getName());
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Country country = mCountries.get(position);
            if (mListener != null) {
                mListener.onSelectCountry(country.getName(), country.getCode(), "", 0);
            }
        });
        return listView;
    }
}
