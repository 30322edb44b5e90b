package com.zenvatia.photokit.source;

import com.zenvatia.photokit.SourceTypeEnum;

/**
 * Stand-in for the Instagram photo source: sign-in to Instagram is not available here, so the user is
 * never signed in and login refuses with a message.
 */
public class InstagramSource extends SignInStandInSource {

    public InstagramSource() {
        super("Instagram");
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.INSTAGRAM;
    }
}
