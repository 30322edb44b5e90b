/*
 * Shows one photo source's pictures as a selectable thumbnail grid, with a slide-in album list,
 * empty, retry and login placeholders, and a long-press preview. Album choices, retries and
 * onStart all push an Album into one PublishProcessor. The subscriber wired in onCreateView turns
 * each album into a photo load, either cached or from the source and retried on failure, and
 * updates the grid on the main thread. Tapping a photo forwards it to the host AddPhotosActivity's
 * add-to-cart processor and flips its tick. All subscriptions share one CompositeDisposable that
 * onDestroyView clears after unbinding, so the album pipeline exists only while a view does.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;
import com.zenvatia.photokit.models.Source;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.screen.BaseFragment;
import com.zenvatia.printicularandroid.ui.GridSpacingItemDecoration;
import com.zenvatia.printicularandroid.ui.ItemClickSupport;
import com.zenvatia.printicularandroid.ui.PlaceholderView;
import com.zenvatia.printicularandroid.ui.imagepreview.PreviewDialog;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.FirebaseSettings;
import com.zenvatia.printicularandroid.util.PhotoKitUtils;
import com.zenvatia.printicularandroid.util.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import timber.log.Timber;

/**
 * Abstract base for per-source pages; the host activity is cast to AddPhotosActivity in
 * onCreateView and in the click handlers, so any other host makes those casts throw.
 */
public abstract class PhotoGridFragment extends BaseFragment implements SourceTabChanger {

    /**
     * Passed to retry(), so a failing photo load is resubscribed up to 3 more times, 4 attempts in
     * all, before onError reaches handleGetPhotoError.
     */
    static final int RETRY_COUNT = 3;

    /**
     * Argument key holding the EnumSourceType; both onCreate and getThumbnailColumnCount read it,
     * so it must be in the arguments Bundle.
     */
    static final String KEY_SOURCE_TYPE = "PhotoGridFragment.KEY_SOURCE_TYPE";

    /**
     * Gap between grid cells in dp, converted to pixels for GridSpacingItemDecoration in
     * onCreateView.
     */
    private static final float GRID_SPACING = 2; // 2dp
    private static final int DEFAULT_THUMBNAIL_COLUMN_COUNT = 4;
    /**
     * Used instead of the default 4 columns only when the source type is WALL_ART.
     */
    private static final int DESIGNER_PRINT_COLUMN_COUNT = 3;

    @BindView(R.id.cl_root)
    ConstraintLayout mClRoot;
    @BindView(com.galvaren.printaphotie.R.id.rv_thumbnails)
    RecyclerView mRvThumbnails;
    @BindView(R.id.btn_enable)
    Button mBtnEnable;

    @BindView(R.id.cl_local_permission_placeholder)
    ConstraintLayout mClLocalPermissionPlaceholder;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.cl_login_placeholder)
    ConstraintLayout mClLoginPlaceholder;
    @BindView(R.id.tv_source_type)
    TextView mTvSourceType;
    @BindView(R.id.tv_login_msg)
    TextView mTvLoginMsg;

    @BindView(R.id.view_no_items)
    PlaceholderView mViewNoItem;

    @BindView(com.galvaren.printaphotie.R.id.cl_retry)
    ConstraintLayout mClRetry;
    @BindView(com.galvaren.printaphotie.R.id.btn_retry)
    Button mBtnRetry;

    @BindView(R.id.rv_albums)
    RecyclerView mRvAlbums;

    @BindView(com.galvaren.printaphotie.R.id.fl_progress)
    FrameLayout mFlProgress;

    CompositeDisposable mCompositeDisposable;
    /**
     * Single entry point for loading an album: every emitted Album becomes a photo load in the
     * subscriber built in onCreateView, and a PublishProcessor drops anything emitted while no
     * subscriber is attached.
     */
    PublishProcessor<Album> mAlbumPublishProcessor;

    EnumSourceType mSourceType;
    /**
     * Album whose load was most recently subscribed; it decides which results may reach the grid
     * and is re-emitted in onStart.
     */
    private Album mAlbum;
    /**
     * Photos currently shown; the click and preview handlers index into it by adapter position, so
     * it has to match the adapter's list.
     */
    private List<Photo> mPhotos;
    ThumbnailRvAdapter mThumbnailRvAdapter;
    /**
     * Cached albums; when non-empty, getAlbumObservable returns them instead of reloading, and
     * onStart rebuilds the album list from them.
     */
    List<Album> mAlbumList;
    /**
     * Resolved from mSourceType in each onStart; getPhotoObservable and handleGetPhotoError call
     * it, so no load may run before the first onStart.
     */
    PhotoSource mSource;

    private Unbinder mUnbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty so the adapter built in onCreateView has a list before any album loads.
        mPhotos = new ArrayList<>();
        mCompositeDisposable = new CompositeDisposable();
        mAlbumPublishProcessor = PublishProcessor.create();
        // Needs arguments set before creation; the stored value is cast, so it has to be an
        // EnumSourceType.
        mSourceType = (EnumSourceType) getArguments().get(KEY_SOURCE_TYPE);
    }

    @Override
    public void onStart() {
        super.onStart();

        mSource = (PhotoSource) PhotoKitUtils.getSource(mSourceType);

        // Rebinds every thumbnail so each is redrawn against the order items the adapter holds.
        mThumbnailRvAdapter.notifyDataSetChanged();

        if (mAlbumList != null) {
            initRvAlbums();
        }

        if(mAlbum != null){
            // Reloads the last album after a restart; posting to the grid's queue runs the
            // emission on the main thread after onStart has returned and mSource is set.
            mRvThumbnails.post(() -> mAlbumPublishProcessor.onNext(mAlbum));
        }

        // Each start begins with the album list collapsed and the activity's tab state told so.
        hideAlbumList();
    }

    @Override
    public void changeSource(EnumSourceType sourceType) {
        if(getActivity() instanceof SourceTabChanger) {
            ((SourceTabChanger) getActivity()).changeSource(sourceType);
        }
    }

    /**
     * Simple variant: message only, blank title, no source buttons.
     */
    void showNoItemView(int stringId){
        mViewNoItem.setTitle("");
        mViewNoItem.setText(getString(stringId));
        mViewNoItem.setShowButtons(false);
        mViewNoItem.setVisibility(View.VISIBLE);
    }

    void showNoItemView(int titleId, int descriptionId) {
        showNoItemView(titleId, descriptionId, R.drawable.ic_photosource_empty);
    }

    /**
     * Full variant: the left and right buttons switch to the INSTAGRAM and FACEBOOK tabs, logging
     * in first when that source reports no session.
     */
    void showNoItemView(int titleId, int descriptionId, int placeholderId) {
        mViewNoItem.setTitle(getString(titleId));
        mViewNoItem.setText(getString(descriptionId));
        mViewNoItem.setImageResource(placeholderId);

        mViewNoItem.setLeftButtonIcon(R.drawable.ic_photosource_instagram);
        mViewNoItem.setLeftButtonText(EnumSourceType.INSTAGRAM.name());
        mViewNoItem.setLeftButtonOnClickListener(v -> {
            Source source = PhotoKitUtils.getSource(EnumSourceType.INSTAGRAM);
            if (!source.isLoggedIn(getContext())) {
                // A completed login switches tabs; a failure is logged and shown in a snackbar,
                // and the empty error consumer keeps it from being treated as unhandled. Adding
                // the disposable lets onDestroyView cancel a login still pending.
                source.login(getActivity())
                        .doOnError(throwable -> {
                            Timber.e(throwable);
                            ErrorUtils.displaySnackBar(mRvThumbnails, throwable.getMessage());
                        })
                        .doOnComplete(() -> changeSource(EnumSourceType.INSTAGRAM))
                        .doOnSubscribe(disposable -> mCompositeDisposable.add(disposable))
                        .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> { }, throwable -> { /* shown by doOnError */ });
            } else {
                changeSource(EnumSourceType.INSTAGRAM);
            }
        });

        mViewNoItem.setRightButtonIcon(R.drawable.ic_photosource_facebook);
        mViewNoItem.setRightButtonText(EnumSourceType.FACEBOOK.name());
        mViewNoItem.setRightButtonOnClickListener(v -> {
            Source source = PhotoKitUtils.getSource(EnumSourceType.FACEBOOK);
            if (!source.isLoggedIn(getContext())) {
                // Same flow as the left button, for FACEBOOK.
                source.login(getActivity())
                        .doOnError(throwable -> {
                            Timber.e(throwable);
                            ErrorUtils.displaySnackBar(mRvThumbnails, throwable.getMessage());
                        })
                        .doOnComplete(() -> changeSource(EnumSourceType.FACEBOOK))
                        .doOnSubscribe(disposable -> mCompositeDisposable.add(disposable))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> { }, throwable -> { /* shown by doOnError */ });
            } else {
                changeSource(EnumSourceType.FACEBOOK);
            }
        });

        mViewNoItem.setVisibility(View.VISIBLE);
    }

    void hideNoItemText(){
        mViewNoItem.setVisibility(View.GONE);
    }

    void initRvAlbums(){
        // Returns early when views are unbound, as after onDestroyView.
        if (mRvAlbums == null) return;

        // A fresh adapter is built on each call; onStart calls this once per start whenever albums
        // are cached.
        AlbumRvAdapter albumRvAdapter = new AlbumRvAdapter(mAlbumList);
        mRvAlbums.setAdapter(albumRvAdapter);
        mRvAlbums.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvAlbums.setHasFixedSize(true);

        ItemClickSupport.addTo(mRvAlbums)
                .setOnItemClickListener((recyclerView, position, v) -> {
                    Album album = mAlbumList.get(position);
                    // The search album opens a keyword dialog; only non-empty input sets the
                    // keyword and loads it, so blank input or a dismissed dialog loads nothing,
                    // while the list is hidden either way.
                    if("google.search".equals(album.getId())){
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.dialog_google_photos_search_title)
                                .input(R.string.dialog_google_photos_search_hint, 0, (dialog, input) -> {
                                    if (!TextUtils.isEmpty(input)) {
                                        album.setKeyword(input.toString());
                                        mAlbumPublishProcessor.onNext(album);
                                    }
                                })
                                .show();
                    }else{
                        mAlbumPublishProcessor.onNext(album);
                    }
                    hideAlbumList();

                    // Reads the name from mAlbumList at the clicked position again, the same album
                    // handled above.
                    logEvent("Album", "album_opened", "Album Opened: " + mAlbumList.get(position).getName(), null);
                });
    }

    private void toggleAlbumList(){
        // With a null or empty album list, reselecting the tab only keeps the list hidden.
        if(mAlbumList == null || mAlbumList.size() <= 0){
            hideAlbumList();
            return;
        }

        // Animates the visibility change inside the root layout. Example: a reselect while the
        // list is GONE shows it and logs showed_album_list; the next reselect hides it.
        TransitionManager.beginDelayedTransition(mClRoot);
        switch (mRvAlbums.getVisibility()){
            case View.VISIBLE:
                hideAlbumList();
                break;
            case View.INVISIBLE:
            case View.GONE:
                showAlbumList();
                logEvent("Album", "showed_album_list", mSourceType.toString(), null);
                break;
        }
    }

    void showAlbumList(){
        // Skipped when views are unbound; otherwise also records in AddPhotosActivity that this
        // source's album list is open.
        if (mRvAlbums == null) {
            return;
        }
        if(getActivity() instanceof AddPhotosActivity){
            ((AddPhotosActivity)getActivity()).setTabStateAlbumShowed(mSourceType);
        }
        mRvAlbums.setVisibility(View.VISIBLE);
    }

    private void hideAlbumList(){
        // Keeps the activity's tab state in step with the hidden list.
        if(getActivity() instanceof AddPhotosActivity){
            ((AddPhotosActivity)getActivity()).setTabStateAlbumHid(mSourceType);
        }
        mRvAlbums.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The same column count drives the layout manager and the spacing decoration so the gaps
        // line up with the columns.
        int columnCount = getThumbnailColumnCount();

        // The adapter gets the order's items together with the photo list.
        mThumbnailRvAdapter = new ThumbnailRvAdapter(mPhotos, PrinticularApplication.getPrinticularOrder().getOrderItems());
        mRvThumbnails.setAdapter(mThumbnailRvAdapter);
        mRvThumbnails.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        mRvThumbnails.setHasFixedSize(true);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(columnCount, ScreenUtils.getPxFormDp(getContext(), GRID_SPACING), false);
        mRvThumbnails.addItemDecoration(itemDecoration);

        // Subscribed once per view; each emitted album starts a new, independent photo load whose
        // results hop to the main thread.
        mAlbumPublishProcessor
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Album>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Unbounded demand, so the processor never finds this subscriber unready
                        // when an album is pushed.
                        subscription.request(Long.MAX_VALUE);
                        // Cancelled with the view, so a recreated view adds no second subscriber.
                        mCompositeDisposable.add(Disposables.fromSubscription(subscription));
                    }

                    @Override
                    public void onNext(Album album) {
                        // Either the album's held photos or a fresh load, as chosen by
                        // getPhotoObservable.
                        Observable<List<Photo>> getPhotosObservable = getPhotoObservable(album);
                        getPhotosObservable
                                .retry(RETRY_COUNT)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<List<Photo>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // mAlbum is set at subscription time, so a later album
                                        // replaces it even while an earlier load is still running.
                                        mCompositeDisposable.add(d);
                                        showProgress();
                                        mAlbum = album;
                                    }

                                    @Override
                                    public void onNext(List<Photo> photos) {
                                        // Drops results from a superseded load: if album A is
                                        // still loading when album B is subscribed, mAlbum is B
                                        // and A's list is ignored.
                                        if(mAlbum == album) {
                                            hideProgress();
                                            mPhotos = photos;
                                            mThumbnailRvAdapter.updateList(mPhotos);

                                            // A null or empty list shows the simple no-photos
                                            // message; the adapter has already been given the same
                                            // value.
                                            if(photos == null || photos.size() == 0){
                                                showNoItemView(R.string.error_no_photos);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        hideProgress();
                                        // Reached only once all retries have failed.
                                        handleGetPhotoError(e, album);
                                    }

                                    @Override
                                    public void onComplete() {
                                        Timber.i("complete");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        hideProgress();
                        ErrorUtils.displaySnackBar(mBtnLogin, t.getMessage());
                        logError("album_processor_failed", PhotoGridFragment.class.getSimpleName() + ": " + mSourceType.toString() + " " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        ItemClickSupport.addTo(mRvThumbnails)
                .setOnItemClickListener((recyclerView, i, v) -> {
                    // Negative positions are ignored before indexing mPhotos.
                    if(i < 0) {
                        return;
                    }

                    Photo photo = mPhotos.get(i);
                    // A local photo whose file isn't ready is refused with a dialog and an
                    // analytics error instead of being sent to the cart.
                    if(photo.isLocalPhoto() && !photo.isLocalFileReady()){
                        new MaterialDialog.Builder(recyclerView.getContext())
                                .content(R.string.error_invalid_image)
                                .positiveText(R.string.btn_ok)
                                .build()
                                .show();
                        AnalyticsTracker tracker = getTracker();
                        if(tracker != null) {
                            tracker.logError("user_selected_invalid_photo", "The image might be deleted on the user device");
                        }
                        return;
                    }
                    ((AddPhotosActivity)getActivity()).getAddToCartPublishProcessor().onNext(photo);

                    // The tick is flipped directly on the clicked view, without rebinding the
                    // adapter, so the toggle shows at once.
                    ImageView ivTick = (ImageView) v.findViewById(com.galvaren.printaphotie.R.id.iv_tick);
                    if(ivTick.getVisibility() == View.VISIBLE){
                        ivTick.setVisibility(View.INVISIBLE);
                    }else {
                        ivTick.setVisibility(View.VISIBLE);
                    }
                }).setOnItemLongClickListener(((recyclerView, i, v) -> {
                    // Long press opens the preview when it is enabled; false is handed back to
                    // ItemClickSupport.
                    showPreviewDialogIfNeeded(recyclerView, i);
                    return false;
                }));

        // Reselecting this fragment's own tab toggles its album list, and reselects of other
        // sources are ignored; the subscription is disposed with the composite when the view goes.
        Disposable tabReselectedDisposable = ((AddPhotosActivity)getActivity()).getTabReselectedProcessor()
                .subscribe(sourceType -> {
                    if(sourceType.equals(mSourceType)){
                        toggleAlbumList();
                    }
                });
        mCompositeDisposable.add(tabReselectedDisposable);

        return view;
    }

    private void showPreviewDialogIfNeeded(RecyclerView recyclerView, int position){
        // The color string acts as a switch: when it is empty the preview stays off and only the
        // disabled event is logged.
        String backgroundColorString = FirebaseSettings.getPreviewDialogBackgroundColorString(getContext());
        if(TextUtils.isEmpty(backgroundColorString)){
            logEvent("ABtest", "preview_dialog_disabled", "The preview dialog is disabled when the user long clicked", null);
            return;
        }
        // Accepts forms such as #RRGGBB; parseColor throws on a string it cannot parse.
        int backgroundColor = Color.parseColor(backgroundColorString);
        PreviewDialog previewDialog = new PreviewDialog(
                getContext(),
                PrinticularApplication.getPrinticularOrder().getOrderItems(),
                mPhotos,
                position,
                backgroundColor,
                (photo, clickedPosition) -> {
                    ((AddPhotosActivity)getActivity()).getAddToCartPublishProcessor().onNext(photo);
                    // The holder is null when the row is off screen, and the instanceof test then
                    // skips the tick update.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(clickedPosition);
                    if(holder instanceof ThumbnailRvAdapter.ThumbnailViewHolder){
                        ImageView ivTick = ((ThumbnailRvAdapter.ThumbnailViewHolder) holder).mIvTick;
                        if(ivTick.getVisibility() == View.VISIBLE){
                            ivTick.setVisibility(View.INVISIBLE);
                        }else {
                            ivTick.setVisibility(View.VISIBLE);
                        }
                    }
                });
        previewDialog.show();
        // The event name drops the hash, so "#000000" gives preview_dialog_enabled_000000.
        logEvent("ABtest", "preview_dialog_enabled_" + backgroundColorString.replace("#", ""), "The preview dialog is enabled with the " + backgroundColorString + " color background", null);
    }


    private void handleGetPhotoError(Throwable error, Album dataAlbum){
        // Offer a retry when still logged in, otherwise ask the user to log in
        if (mSource.isLoggedIn(getContext())) {
            displayRetryLayout(dataAlbum);
        } else {
            displayLoginPlaceholder();
        }
        // Both outcomes are logged with the source type and the error message.
        logError("loading_photo_failed", PhotoGridFragment.class.getSimpleName() + ": " + mSourceType.toString() + " " + error.getMessage());
    }

    protected void displayRetryLayout(Album dataAlbum) {
        // Each call replaces the button's listener, so retry always re-emits the album that failed
        // most recently.
        mClRetry.setVisibility(View.VISIBLE);
        mBtnRetry.setOnClickListener(v -> mAlbumPublishProcessor.onNext(dataAlbum));
    }

    private void hideRetryLayout() {
        mClRetry.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view. Clearing then cancels the album subscriber and
        // disposes pending loads so their callbacks stop touching the old views.
        mUnbinder.unbind();
        mCompositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void showProgress(){
        // The null check covers calls made after views are unbound; showing progress also hides
        // the no-item and retry overlays so only one state is visible.
        if(mFlProgress != null) {
            mFlProgress.setVisibility(View.VISIBLE);
            hideNoItemText();
            hideRetryLayout();
        }
    }

    void hideProgress(){
        if(mFlProgress != null) {
            mFlProgress.setVisibility(View.GONE);
        }
    }

    void displayLoginPlaceholder(){
        // Local sources never show the login placeholder.
        if(mSourceType == EnumSourceType.LOCAL){
            return;
        }

        // GOOGLE_PHOTOS gets its own message and button styling and returns early; other sources
        // get a generic message formatted with the source name.
        if(mSourceType == EnumSourceType.GOOGLE_PHOTOS && getView() != null) {
            mClLoginPlaceholder.setVisibility(View.VISIBLE);

            mTvSourceType.setText(mSourceType.toString());
            mTvLoginMsg.setText(R.string.login_msg_google_photos);
            mBtnLogin.setText(R.string.btn_login_google_photos);
            mBtnLogin.setBackgroundResource(R.drawable.btn_google_signin_dark);
            return;
        }

        if(getView() != null) {
            mClLoginPlaceholder.setVisibility(View.VISIBLE);

            mTvSourceType.setText(mSourceType.toString());

            Context context = getContext();
            if (context != null) {
                mTvLoginMsg.setText(context.getString(R.string.login_msg, mSourceType.toString()));
            }
        }
    }

    void hideLoginPlaceholder(){
        if(mSourceType == EnumSourceType.LOCAL){
            return;
        }
        if(mClLoginPlaceholder != null) {
            mClLoginPlaceholder.setVisibility(View.GONE);
        }
    }

    Observable<List<Album>> getAlbumObservable(Context context) {
        // A null or empty cache goes to loadAlbums; otherwise the cached list is emitted directly,
        // so once mAlbumList holds 5 albums later calls emit those same 5 without calling the
        // source.
        if (mAlbumList == null || mAlbumList.isEmpty()) {
            return mSource.loadAlbums(context);
        } else {
            return Observable.just(mAlbumList);
        }
    }

    private Observable<List<Photo>> getPhotoObservable(Album album){
        // The cast requires every album passed here to be a PhotoAlbum.
        PhotoAlbum photoAlbum = (PhotoAlbum) album;
        List<Photo> photos = photoAlbum.getInternalPhotos();
        // Reuses photos a valid album already holds; the search album always reloads because its
        // results depend on the keyword set in the dialog.
        if (photos != null && album.isValid() && !"google.search".equals(album.getId())) {
            return Observable.just(photos);
        } else {
            return mSource.loadPhotos(getContext(), photoAlbum);
        }
    }


    protected int getThumbnailColumnCount() {
        // WALL_ART pages get 3 columns, every other source 4.
        if(((EnumSourceType) getArguments().get(KEY_SOURCE_TYPE)).equals(EnumSourceType.WALL_ART)) {
        	return DESIGNER_PRINT_COLUMN_COUNT;
        }else{
        	return DEFAULT_THUMBNAIL_COLUMN_COUNT;
        }
    }
}
