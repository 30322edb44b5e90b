package com.zenvatia.photokit.models.googlephotos;

/**
 * The print quality score of a Google Photos photo.
 */
public enum QualityScore {
    SCORE_UNSPECIFIED,
    HIGH
}
