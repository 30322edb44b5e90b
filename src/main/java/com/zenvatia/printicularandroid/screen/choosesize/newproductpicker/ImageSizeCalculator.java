package com.zenvatia.printicularandroid.screen.choosesize.newproductpicker;

import com.zenvatia.photokit.models.Photo;

/**
 * Works out the shape of a photo from its upright width and height.
 */
public class ImageSizeCalculator {

    /**
     * Wider than tall; a square photo is not landscape.
     */
    public boolean isLandscapePhoto(Photo photo) {
        return photo.getWidth() > photo.getHeight();
    }
}
