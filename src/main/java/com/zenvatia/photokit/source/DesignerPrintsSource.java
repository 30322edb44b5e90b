package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateImage;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Designer prints: the print API's designer product templates, one photo per active template, in
 * the order the server sorts them. They come in a single "All" album. No sign-in is needed.
 */
public class DesignerPrintsSource extends PhotoSource {

    @Override
    public boolean isLoggedIn(@NonNull Context context) {
        return true;
    }

    @Override
    public Completable login(@NonNull Activity activity) {
        return Completable.complete();
    }

    @Override
    public void logOut(@NonNull Context context) {
        // Templates need no sign-in.
    }

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.DESIGNER_PRINTS;
    }

    @Override
    public Observable<List<Album>> loadAlbums(@NonNull Context context) {
        return loadTemplatePhotos(context).map(photos -> {
            PhotoAlbum all = new PhotoAlbum(ALL, ALL);
            all.setInternalPhotos(photos);
            return Collections.singletonList(all);
        });
    }

    @Override
    public Observable<List<Photo>> loadPhotos(@NonNull Context context, @NonNull PhotoAlbum album) {
        return loadTemplatePhotos(context).doOnNext(album::setInternalPhotos);
    }

    /**
     * Emits once, after the last page of templates has arrived.
     */
    private Observable<List<Photo>> loadTemplatePhotos(Context context) {
        return Observable.create(emitter -> PrinticularSDK.shared(context).getTemplates(new Subscriber<List<ProductTemplate>>() {
            private final List<Photo> photos = new ArrayList<>();

            @Override
            public void onSubscribe(Subscription subscription) {
            }

            @Override
            public void onNext(List<ProductTemplate> templates) {
                for (ProductTemplate template : templates) {
                    Photo photo = toPhoto(template);
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                emitter.tryOnError(throwable);
            }

            @Override
            public void onComplete() {
                emitter.onNext(photos);
                emitter.onComplete();
            }
        }, true));
    }

    /**
     * The template's thumbnail is the photo; its preview, when there is one, is what the preview
     * dialog shows. The template comes in one version, its own ratio: the photo itself is the related
     * photo the order matches against product ratios and uploads. Inactive templates and those
     * without a thumbnail give null.
     */
    @Nullable
    private static Photo toPhoto(ProductTemplate template) {
        ProductTemplateImage thumbnail = template.getThumbnail();
        if (!template.isActive() || thumbnail == null || thumbnail.getUrl() == null) {
            return null;
        }
        Photo photo = newPhoto(template.getId(), thumbnail);
        if (template.getPreview() != null) {
            photo.setPreviewUrlString(template.getPreview().getUrl());
        }
        photo.setRelatedPhotos(Collections.singletonList(photo));
        return photo;
    }

    private static Photo newPhoto(String id, ProductTemplateImage image) {
        Uri uri = Uri.parse(image.getUrl());
        Photo photo = new Photo(id, uri, uri, SourceTypeEnum.DESIGNER_PRINTS);
        if (image.getName() != null) {
            photo.setName(image.getName());
        }
        if (image.getWidth() != null && image.getHeight() != null) {
            photo.setWidth(image.getWidth().intValue());
            photo.setHeight(image.getHeight().intValue());
        }
        return photo;
    }
}
