package com.zenvatia.printicularandroid.screen.choosesize;

import android.os.Bundle;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.BaseActivity;

/**
 * Where the user picks a print size for each cart entry, once sPrinticularOrder has its print
 * service. For now the screen opens and shows its toolbar.
 */
public class ChooseSizeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_choose_size);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    protected String getAnalyticsName() {
        return "ChooseSizeScreen";
    }
}
