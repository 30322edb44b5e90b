package com.zenvatia.photokit.source;

import com.zenvatia.photokit.SourceTypeEnum;

/**
 * Stand-in for the Dropbox photo source: sign-in to Dropbox is not available here, so the user is
 * never signed in and login refuses with a message. The client name and version identify the app
 * to Dropbox and have no use without it.
 */
public class DropboxSource extends SignInStandInSource {

    public DropboxSource(String clientName, String version) {
        super("Dropbox");
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.DROPBOX;
    }
}
