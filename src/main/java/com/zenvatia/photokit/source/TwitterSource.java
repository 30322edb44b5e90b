package com.zenvatia.photokit.source;

import com.zenvatia.photokit.SourceTypeEnum;

/**
 * Stand-in for the Twitter photo source: sign-in to Twitter is not available here, so the user is
 * never signed in and login refuses with a message.
 */
public class TwitterSource extends SignInStandInSource {

    public TwitterSource() {
        super("Twitter");
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.TWITTER;
    }
}
