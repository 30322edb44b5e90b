/*
 * Maps a screen-level source choice to a photo Source by switching on its inner source type, and
 * builds a new instance on every call.
 */
package com.zenvatia.printicularandroid.util;

import com.zenvatia.photokit.models.Source;
import com.zenvatia.photokit.source.DesignerPrintsSource;
import com.zenvatia.photokit.source.DropboxSource;
import com.zenvatia.photokit.source.FacebookSource;
import com.zenvatia.photokit.source.GooglePhotosSource;
import com.zenvatia.photokit.source.InstagramSource;
import com.zenvatia.photokit.source.LocalSource;
import com.zenvatia.photokit.source.TwitterSource;
import com.zenvatia.printicularandroid.screen.addphotos.EnumSourceType;

public class PhotoKitUtils {

    public static Source getSource(EnumSourceType sourceType) {

        Source source = null;
        switch (sourceType.getSourceType()) {
            case FACEBOOK:
                source = new FacebookSource();
                break;
            case INSTAGRAM:
                source = new InstagramSource();
                break;
            case GOOGLE:
                source = new GooglePhotosSource();
                break;
            case TWITTER:
                source = new TwitterSource();
                break;
            case DESIGNER_PRINTS:
                source = new DesignerPrintsSource();
                break;
            case DROPBOX:
                // Dropbox needs a client name and a version string; the name equals the one
                // GeneralUtils.getPrinticularClientName builds.
                source = new DropboxSource("PrintaPhotie - Android", "1.4.0");
                break;
            // Any type without its own case gets a LocalSource, so the result is never null.
            default:
                source = new LocalSource();
        }

        return source;
    }
}
