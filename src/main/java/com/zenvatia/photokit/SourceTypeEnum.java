package com.zenvatia.photokit;

/**
 * The source a photo comes from.
 */
public enum SourceTypeEnum {
    LOCAL,
    FACEBOOK,
    INSTAGRAM,
    GOOGLE,
    TWITTER,
    DESIGNER_PRINTS,
    DROPBOX
}
