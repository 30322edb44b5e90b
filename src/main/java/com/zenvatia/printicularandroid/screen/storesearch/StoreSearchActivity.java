package com.zenvatia.printicularandroid.screen.storesearch;

import android.os.Bundle;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.BaseActivity;

/**
 * Where the user searches for the store to pick the prints up from; the chosen store is kept on
 * sPrinticularOrder. For now the screen opens and shows its toolbar.
 */
public class StoreSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_store_search);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    protected String getAnalyticsName() {
        return "StoreSearchScreen";
    }
}
