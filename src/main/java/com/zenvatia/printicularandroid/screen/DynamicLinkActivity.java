package com.zenvatia.printicularandroid.screen;

import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the screens a link can open. The link the screen was opened with is kept on the order.
 */
public abstract class DynamicLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        if (link != null) {
            sPrinticularOrder.setClickedEventLink(link);
        }
    }
}
