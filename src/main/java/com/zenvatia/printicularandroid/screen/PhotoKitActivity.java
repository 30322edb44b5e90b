package com.zenvatia.printicularandroid.screen;

/**
 * Base of the screens that can sign in to photo sources (the source tabs and the settings). The
 * sign-in sources of this build refuse at once, so no sign-in result comes back to handle here.
 */
public abstract class PhotoKitActivity extends DynamicLinkActivity {
}
