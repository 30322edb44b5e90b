package com.zenvatia.photokit.source;

import com.zenvatia.photokit.SourceTypeEnum;

/**
 * Stand-in for the Facebook photo source: sign-in to Facebook is not available here, so the user is
 * never signed in and login refuses with a message.
 */
public class FacebookSource extends SignInStandInSource {

    public FacebookSource() {
        super("Facebook");
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.FACEBOOK;
    }
}
