/*
 * Runs the screen where the user builds a print cart from photo and product source pages, then
 * picks pickup or delivery and moves on to size selection or store search. Source pages send
 * photos or products through mAddToCartPublishProcessor; each emission toggles that item in the
 * shared order's list and refreshes the horizontal cart strip, the title and the button layout.
 * Pressing pickup or delivery runs a chain of gift, delivery-only and promo checks, then
 * checkCart, checkPrintServiceData and decideFlow. The cart is saved by a background worker in
 * onStop and reloaded in onCreate, and a broadcast rebuilds the cart view once the reload
 * finishes.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jakewharton.rxbinding2.view.RxView;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.promo.MessageView;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.PhotoKitActivity;
import com.zenvatia.printicularandroid.screen.choosesize.ChooseSizeActivity;
import com.zenvatia.printicularandroid.screen.settings.view.SettingsActivity;
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity;
import com.zenvatia.printicularandroid.screen.zoomedcart.ZoomedCartActivity;
import com.zenvatia.printicularandroid.service.ordersaver.OrderRetainerWorker;
import com.zenvatia.printicularandroid.settings.CountrySettings;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnResolver;
import com.zenvatia.printicularandroid.settings.PrintServiceSettings;
import com.zenvatia.printicularandroid.ui.ButtonInflater;
import com.zenvatia.printicularandroid.ui.MyBounceInterpolator;
import com.zenvatia.printicularandroid.ui.PromoDialogViewHolder;
import com.zenvatia.printicularandroid.ui.Transitionable;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.FirebaseSettings;
import com.zenvatia.printicularandroid.util.FirstTimeDialogUtils;
import com.zenvatia.printicularandroid.util.FixedProductUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.SpecialProductValidator;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.processors.PublishProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import moe.banana.jsonapi2.ArrayDocument;

import timber.log.Timber;

/**
 * Besides the activity lifecycle, this listens to tab changes, handles cart item clicks, lets
 * pages switch tabs through changeSource and receives remote config updates.
 */
public class AddPhotosActivity extends PhotoKitActivity implements TabLayout.OnTabSelectedListener,
        CartRvAdapter.CartItemOnClickListener, SourceTabChanger, Transitionable {

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources can be used by the compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Views from here to mTxCartTitle are filled by ButterKnife.bind in onCreate, so they are null
     * until setContentView and bind have both run.
     */
    @BindView(R.id.viewpager)
    ViewPager2 mViewpager;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(com.galvaren.paymentsdk.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_cart)
    RecyclerView mRvCart;
    @BindView(R.id.tv_empty_cart_message)
    TextView mTvEmptyCartMessage;
    @BindView(R.id.cl_root)
    ConstraintLayout mClRoot;
    @BindView(R.id.btn_delivery)
    Button mBtnDelivery;
    @BindView(R.id.cl_pick_up_button)
    ConstraintLayout mClPickUpButton;
    @BindView(com.galvaren.printaphotie.R.id.iv_pick_up_logo)
    ImageView mIvPickUpLogo;
    @BindView(com.galvaren.printaphotie.R.id.tv_store_name_in_btn)
    TextView mTvStoreNameInBtn;
    @BindView(com.galvaren.printaphotie.R.id.tv_pick_up_text)
    TextView mTvPickUpText;
    @BindView(R.id.tx_cart_title)
    TextView mTxCartTitle;
    /**
     * Replaced with a new adapter every time initRvCart runs, so other code must not keep its own
     * reference to an old adapter.
     */
    CartRvAdapter mCartRvAdapter;

    /**
     * Taken from sPrinticularOrder in onCreate and taken again in onResume; cart changes on this
     * screen are made directly on this list.
     */
    private List<OrderItem> mOrderItems;
    /**
     * Order of source pages; a tab or page position indexes this list, and it can be replaced when
     * remote config adds the gifts source.
     */
    private List<EnumSourceType> mEnumSourceTypes;
    /**
     * Allows one delayed button bounce per resume; startButtonBounce clears it and onResume sets
     * it again.
     */
    private boolean mDisplayButtonAnimation = true;
    /**
     * Pages push Photo or Product objects here; addRvCartSubscription turns each one into an add
     * or a remove on the cart.
     */
    private PublishProcessor<Object> mAddToCartPublishProcessor;
    /**
     * Created in onResume; every push is debounced and ends in animateButtonPositions, so it must
     * exist before updatePickupButtonOverlay is called.
     */
    private PublishProcessor<Boolean> animateButtonProcessor;
    /**
     * Emits the source type of a tab the user taps again while it is already selected.
     */
    private PublishProcessor<EnumSourceType> mTabReselectedProcessor;
    private SourceContainerAdapter mSourceContainerAdapter;
    /**
     * True for pickup and false for delivery; checkCart and decideFlow read it after
     * checkCartPickup or checkCartDelivery has set it.
     */
    private boolean isPickupOrder = true;
    private TabLayoutMediator tabLayoutMediator;
    /**
     * Keeps the first-gift dialog to one showing per activity instance.
     */
    private boolean hasShownFirstGiftDialog = false;
    /**
     * True while the delivery button sits at the start and pickup at the end;
     * animateButtonPositions uses it so it only rearranges when the wanted layout differs from the
     * current one.
     */
    private boolean showingDefaultButtonArangement = true;
    /**
     * Registered in loadSavedCart and unregistered in onDestroy; when the saved cart has loaded,
     * it rebuilds the cart strip and redraws the source grids so they match the restored items.
     */
    private final BroadcastReceiver mSavedCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initRvCart();
            refreshFragments();
        }
    };

    /**
     * Order matters: views must be bound before any setup touches them, mOrderItems and the
     * processors must exist before initRvCart and the pages use them, and the receiver is
     * registered inside loadSavedCart before the load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photos);
        ButterKnife.bind(this);
        // Subscribed before initTabLayout runs; the callback uses mSourceContainerAdapter, which
        // initTabLayout creates.
        addFireRemoteConfigProcessorUpdateListener();
        setSupportActionBar(mToolbar);
        mOrderItems = sPrinticularOrder.getOrderItems();
        mAddToCartPublishProcessor = PublishProcessor.create();
        mTabReselectedProcessor = PublishProcessor.create();
        mEnumSourceTypes = EnumSourceType.getSourceTypes(this);
        initRvCart();
        initTabLayout();
        validatePlayServices();
        loadSavedCart();
    }

    /**
     * Runs on every return to the foreground, so button visibility and labels follow any change of
     * country or print service settings made on other screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkIfPickupAndDelivery();
        setButtonState();
        // A new cart subscription is added to mCompositeDisposable on each start.
        addRvCartSubscription();
        updateCartTitle();
    }

    /**
     * Each time the screen leaves the foreground, the current order is handed to the worker to
     * save; onCreate's loadSavedCart reads it back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mTracker.logEvent("Tracking", "user_left_add_photo_screen",
                "A user left AddPhotoScreen (OnStop)", null);
        FirebaseSettings.logAllConfigs(this);
        OrderRetainerWorker.Companion.orderRetainerSave(getApplicationContext());
    }

    /**
     * Reads the order list again, since other screens can change the shared order while this one
     * is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mOrderItems = sPrinticularOrder.getOrderItems();
        mDisplayButtonAnimation = true;
        // Builds a new debounced processor on each resume, before anything below can push to it.
        createButtonAnimationUpdateListener();
        startButtonBounce();
        updateCartPlaceholder();
        // Only one of the promo dialog or the first-time dialog is shown, and the promo dialog has
        // priority.
        if (sPrinticularOrder.shouldShowPromoDialog()){
            showPromoDialog(sPrinticularOrder.getPromo(), true);
        } else if(FirstTimeDialogUtils.INSTANCE.shouldShowShowDialog(this)){
            dialog = FirstTimeDialogUtils.INSTANCE.getDialog(this);
            FirstTimeDialogUtils.INSTANCE.showShowDialog(this, dialog);
        }
        // Called directly, without the one-second debounce, so the buttons match the cart as soon
        // as the screen shows.
        animateButtonPositions();
    }

    /**
     * Only logs a missing or broken Play Services install together with its result code; the
     * screen keeps running either way.
     */
    private void validatePlayServices(){
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playServiceResult = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (playServiceResult != ConnectionResult.SUCCESS){
            mTracker.logError("google_play_services", "User lacks Google Play Services, code: " + playServiceResult);
        }
    }

    /**
     * Shows or hides each order button from the current country's print service settings and picks
     * the matching empty-cart text. If neither pickup nor delivery is available, the message keeps
     * the text it already had.
     */
    private void checkIfPickupAndDelivery() {
        PrintServiceSettings printServiceSettings = GeneralUtils.getCurrentCountry(this).getPrintServiceSettings();
        boolean shouldEnablePickup = printServiceSettings.isPickupAvailable();
        boolean shouldEnableDelivery = printServiceSettings.isDeliveryAvailable();
        if (shouldEnablePickup) {
            mClPickUpButton.setVisibility(View.VISIBLE);
        } else {
            mClPickUpButton.setVisibility(View.GONE);
        }
        if (shouldEnableDelivery) {
            mBtnDelivery.setVisibility(View.VISIBLE);
        } else {
            mBtnDelivery.setVisibility(View.GONE);
        }

        if (shouldEnablePickup && shouldEnableDelivery) {
            mTvEmptyCartMessage.setText(R.string.empty_cart_message);
        } else if (shouldEnablePickup) {
            mTvEmptyCartMessage.setText(R.string.empty_cart_message_pickup_only);
        } else if (shouldEnableDelivery) {
            mTvEmptyCartMessage.setText(R.string.empty_cart_message_delivery_only);
        }
    }

    /**
     * ButtonInflater sets up the order buttons' look; each click then starts its own check chain.
     * The subscriptions go into mCompositeDisposable together with the others.
     */
    private void setButtonState() {
        ButtonInflater.setOrderButtons(this, mTracker, sPrinticularOrder, mClPickUpButton, mBtnDelivery, mTvPickUpText, mIvPickUpLogo, mTvStoreNameInBtn, true);
        mCompositeDisposable.add(RxView.clicks(mClPickUpButton).subscribe(unused -> pickupSelected()));
        mCompositeDisposable.add(RxView.clicks(mBtnDelivery).subscribe(unused -> deliverySelected()));
    }

    /**
     * The adapter is only told to redraw when the cart has items; an empty cart just shows the
     * placeholder text.
     */
    private void updateCartPlaceholder() {
        if (mOrderItems.size() == 0) {
            mTvEmptyCartMessage.setVisibility(View.VISIBLE);
        } else {
            mCartRvAdapter.notifyDataSetChanged();
            mTvEmptyCartMessage.setVisibility(View.GONE);
        }
    }

    private void updateCartTitle() {
        // The cart size fills the string's format argument, for example three items give the title
        // with 3 in it.
        mTxCartTitle.setText(getString(R.string.cart_title, mOrderItems.size()));
    }

    /**
     * Goes through the debounce, so a quick run of adds and removes within one second causes a
     * single layout animation.
     */
    private void updatePickupButtonOverlay(){
        animateButtonProcessor.onNext(true);
    }

    /**
     * Switches between two button layouts. The default puts delivery at the start and pickup at
     * the end with pickup fully opaque. The delivery-only layout swaps them and dims pickup to 0.6
     * alpha. For example, when the first delivery-only product enters the cart, the first call
     * swaps the buttons and sets the flag to false; later calls with the same cart state leave the
     * constraints unchanged and do not touch alpha, because fadeAmount stays 0.
     */
    private void animateButtonPositions(){
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints, so when neither branch matches, applying the set
        // changes nothing.
        constraintSet.clone(mClRoot);

        boolean shouldShowDeliveryOnlyArangement = sPrinticularOrder.hasDeliveryOnlyProduct();
        float fadeAmount = 0.0f;
        if (!shouldShowDeliveryOnlyArangement &&  !showingDefaultButtonArangement){
            constraintSet.connect(R.id.cl_pick_up_button, ConstraintSet.START, R.id.btn_delivery, ConstraintSet.END);
            constraintSet.connect(R.id.cl_pick_up_button, ConstraintSet.END, R.id.cl_root, ConstraintSet.END);
            constraintSet.connect(R.id.btn_delivery, ConstraintSet.END, R.id.cl_pick_up_button, ConstraintSet.START);
            constraintSet.connect(R.id.btn_delivery, ConstraintSet.START, R.id.cl_root, ConstraintSet.START);
            fadeAmount = 1.0f;
            showingDefaultButtonArangement = true;
        } else if (shouldShowDeliveryOnlyArangement && showingDefaultButtonArangement){
            constraintSet.connect(R.id.cl_pick_up_button, ConstraintSet.END, R.id.btn_delivery, ConstraintSet.START);
            constraintSet.connect(R.id.cl_pick_up_button, ConstraintSet.START, R.id.cl_root, ConstraintSet.START);
            constraintSet.connect(R.id.btn_delivery, ConstraintSet.START, R.id.cl_pick_up_button, ConstraintSet.END);
            constraintSet.connect(R.id.btn_delivery, ConstraintSet.END, R.id.cl_root, ConstraintSet.END);
            fadeAmount = 0.6f;
            showingDefaultButtonArangement = false;
        }
        // Must run before applyTo so the constraint change is animated rather than applied at
        // once.
        TransitionManager.beginDelayedTransition(mClRoot);
        constraintSet.applyTo(mClRoot);
        // Zero means no layout change, so the button's current alpha is left as it is.
        if (fadeAmount != 0.0f){
            mClPickUpButton.setAlpha(fadeAmount);
        }
    }

    /**
     * Each push waits until one second has passed with no further push, then rearranges the
     * buttons on the main thread.
     */
    private void createButtonAnimationUpdateListener() {
        animateButtonProcessor = PublishProcessor.create();
        Disposable disposable = animateButtonProcessor
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(shouldAnimate ->{
                   animateButtonPositions();
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Links the pager to the tab strip, gives each tab a custom view with its label and icons, and
     * reports page views to the tracker. It also starts the gift tab bounce when the gifts source
     * is listed.
     */
    private void initTabLayout() {
        mSourceContainerAdapter = new SourceContainerAdapter(this, mEnumSourceTypes);
        mViewpager.setAdapter(mSourceContainerAdapter);
        // The limit is the number of EnumSourceType constants, so pages stay created while the
        // user swipes between them.
        mViewpager.setOffscreenPageLimit(EnumSourceType.values().length);
        mViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTracker.logEvent("Tab", "source_viewed", mSourceContainerAdapter.getPageTitle(position).toString(), null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The two true arguments turn on automatic tab rebuilds when the adapter changes and
        // smooth scrolling when a tab is tapped.
        tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewpager, true, true, (tab, position) -> {
            EnumSourceType  enumSourceType = mEnumSourceTypes.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_tab_layout, mTabLayout, false);
            TextView textView = view.findViewById(R.id.tab_title);
            // A constant such as SOME_SOURCE is shown as "SOME SOURCE".
            textView.setText(enumSourceType.name().replaceAll("_", " "));
            // Source icon on top and a down arrow on the end; setTabStateAlbumShowed and
            // setTabStateAlbumHid swap only that arrow.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, enumSourceType.getIcRes(), R.drawable.ic_menu_down, 0);
            tab.setCustomView(view);
        });

        // With a single page the tab is laid out in fixed mode rather than the scrollable mode.
        if (mViewpager.getAdapter() != null && mViewpager.getAdapter().getItemCount() == 1){
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Attached after the tab mode is set, so the tabs it creates use that mode.
        tabLayoutMediator.attach();
        mTabLayout.addOnTabSelectedListener(this);
        if (mEnumSourceTypes.contains(EnumSourceType.GIFTS)){
            animateGiftTab();
        }
    }

    /**
     * Unregisters the receiver that loadSavedCart registered in onCreate, so the two calls stay
     * paired over the activity's life.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mSavedCartReceiver);
        super.onDestroy();
    }

    /**
     * The cart saved when the user last left this screen comes back, and the work's completion
     * broadcast rebuilds the cart view.
     */
    private void loadSavedCart() {
        IntentFilter filter = new IntentFilter(OrderRetainerWorker.ACTION_COMPLETE);
        // From API 33 a runtime receiver has to state whether it is exported; this broadcast comes
        // from inside the app, so it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSavedCartReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mSavedCartReceiver, filter);
        }
        // Started after registration so that a quick completion broadcast still reaches the
        // receiver.
        OrderRetainerWorker.Companion.orderRetainerLoad(getApplicationContext());
    }

    /**
     * Builds a new adapter over the current mOrderItems and scrolls to the newest item at the end.
     * The placeholder is made INVISIBLE here when there are items, while updateCartPlaceholder
     * uses GONE.
     */
    private void initRvCart() {
        mCartRvAdapter = new CartRvAdapter(mOrderItems, this);
        mRvCart.setAdapter(mCartRvAdapter);
        mRvCart.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvCart.setHasFixedSize(true);
        if (mOrderItems.size() > 0) {
            mRvCart.scrollToPosition(mOrderItems.size() - 1);
            mTvEmptyCartMessage.setVisibility(View.INVISIBLE);
        } else {
            mTvEmptyCartMessage.setVisibility(View.VISIBLE);
        }
        updateCartTitle();
    }

    /**
     * Clears the list in place, so the cart strip, the source grids and the button layout are all
     * rebuilt from the empty list.
     */
    private void clearCart() {
        mOrderItems.clear();
        initRvCart();
        refreshFragments();
        updatePickupButtonOverlay();
    }

    /**
     * Finds the photo and product grid fragments among those the fragment manager holds and
     * redraws any whose adapter already exists, so their views follow cart changes made here.
     */
    private void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PhotoGridFragment) {
                PhotoGridFragment photoGridFragment = (PhotoGridFragment) fragment;
                if (photoGridFragment.mThumbnailRvAdapter != null) {
                    photoGridFragment.mThumbnailRvAdapter.notifyDataSetChanged();
                }
            } else if (fragment instanceof ProductGridFragment){
                ProductGridFragment productGridFragment = (ProductGridFragment) fragment;
                if (productGridFragment.productRvAdapter != null){
                    productGridFragment.productRvAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles every emission as a toggle. A photo already in the cart, found with
     * GeneralUtils.isTheSamePhoto, is removed; any other photo is added. A product is removed when
     * some order item has exactly one line item holding an equal product, and added otherwise. So
     * sending the same photo twice adds it and then removes it again.
     */
    private void addRvCartSubscription() {
        Disposable disposable = mAddToCartPublishProcessor.observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (o instanceof Photo) {
                Photo photo = (Photo) o;
                for (OrderItem orderItem : mOrderItems) {
                    if (GeneralUtils.isTheSamePhoto(photo, orderItem)) {
                        // The index is found and the item removed inside the for-each, and the
                        // method returns at once; going on with the loop after the removal would
                        // break the iterator.
                        int index = mOrderItems.indexOf(orderItem);
                        mOrderItems.remove(index);
                        mCartRvAdapter.notifyItemRemoved(index);
                        updateCartTitle();
                        updateCartPlaceholder();
                        updatePickupButtonOverlay();
                        return;
                    }
                }
                mOrderItems.add(new OrderItem(photo));
                mCartRvAdapter.notifyItemInserted(mOrderItems.size() - 1);
                mRvCart.smoothScrollToPosition(mOrderItems.size() - 1);
                updateCartTitle();
                // Designer print photos skip the full image download; every other added photo
                // starts one.
                if (photo.getSourceTypeEnum() != SourceTypeEnum.DESIGNER_PRINTS){
                    downloadFullImageToDisk(photo);
                }
            } else if (o instanceof Product) {
                Product product = (Product) o;
                for (OrderItem orderItem : mOrderItems) {
                    List<LineItem> lineItems = orderItem.getLineItems();
                    if (lineItems.size() == 1 && product.equals(lineItems.get(0).getProduct())){
                        int index = mOrderItems.indexOf(orderItem);
                        mOrderItems.remove(index);
                        mCartRvAdapter.notifyItemRemoved(index);
                        updateCartTitle();
                        updateCartPlaceholder();
                        updatePickupButtonOverlay();
                        return;
                    }
                }
                OrderItem orderItem = new OrderItem(product);
                // The first-gift dialog is checked before the item is added, and shows only once
                // per instance.
                if (FixedProductUtils.Companion.isGiftOrderItem(orderItem)){
                    showAddedFirstGiftDialog();
                }
                mOrderItems.add(orderItem);
                mCartRvAdapter.notifyItemInserted(mOrderItems.size() - 1);
                mRvCart.smoothScrollToPosition(mOrderItems.size() - 1);
                updateCartTitle();
                updatePickupButtonOverlay();
            }
            // Reached only after an add, because each removal returns early; a size of 1 here
            // means the cart has just gone from empty to one item.
            if (mOrderItems.size() == 1) {
                updateCartPlaceholder();
                mTracker.logEvent("Photo", "added_first_photo_to_cart"
                        , "An user added the first photo to the cart", null);
            }
            updatePickupButtonOverlay();
            // Only bounces if the flag set in onResume is still true, so this is at most once per
            // resume.
            startButtonBounce();
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Downloads the full image into Glide's file cache and stores that file's URI on the photo.
     * When the photo has no usable size, it reads the dimensions from the file's header without
     * decoding the pixels. Both listener methods return false, so Glide keeps its own handling of
     * the result.
     */
    private void downloadFullImageToDisk(@NonNull Photo photo){
        GlideApp.with(this)
                .download(photo.getUri())
                .addListener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        Timber.e("Failed to download full image with Glide");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        Timber.i("Downloaded full image with Glide");
                        photo.setLocalFileUriString(Uri.fromFile(resource).toString());
                        if (photo.getWidth() <= 0 || photo.getHeight() <= 0){
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(resource.getPath(), options);
                            photo.setWidth(options.outWidth);
                            photo.setHeight(options.outHeight);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Waits five seconds after the first item appears in a resumed screen, then bounces the
     * delivery button if the cart has a delivery-only product and the pickup button otherwise. The
     * observer is added to mCompositeDisposable so it can be cancelled along with the others.
     */
    private void startButtonBounce() {
        if (mOrderItems.size() > 0 && mDisplayButtonAnimation) {
            mDisplayButtonAnimation = false;
            DisposableCompletableObserver animationObserver =
                    new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            View view = sPrinticularOrder.hasDeliveryOnlyProduct() ? mBtnDelivery : mClPickUpButton;
                            animateView(view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    };

            Completable.complete()
                    .delay(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(animationObserver);

            mCompositeDisposable.add(animationObserver);
        }
    }

    /**
     * Loads the bounce animation and gives it the custom interpolator; views that are not visible
     * are not animated.
     */
    private void animateView(View view) {
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.button_bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        anim.setInterpolator(interpolator);
        if (view.getVisibility() == View.VISIBLE){
            view.startAnimation(anim);
        }
    }

    /**
     * Bounces the gifts tab five seconds after the call and then every thirty seconds. The tab
     * index is looked up again on each tick because the source list can change.
     */
    private void animateGiftTab() {
        if (!EnumSourceType.getSourceTypes(this).contains(EnumSourceType.GIFTS)) return;

        Disposable disposable = Flowable
                .interval(5, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    int index = EnumSourceType.getSourceTypes(this).indexOf(EnumSourceType.GIFTS);
                    TabLayout.Tab tab = mTabLayout.getTabAt(index);
                    View view = tab.getCustomView();
                    if (view != null) {
                        animateView(view);
                    }
                }, Throwable::printStackTrace);

        mCompositeDisposable.add(disposable);
    }

    @Override
    protected String getAnalyticsName() {
        return "AddPhotoScreen";
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //Do nothing
    }

    @Override
    protected boolean isAppDataReady() {
        return true;
    }

    @Override
    protected void revertToFirstScreen() {
        //Do nothing
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mTracker.logEvent("Tab", "selected_a_tab", mEnumSourceTypes.get(tab.getPosition()).toString(), null);
    }

    /**
     * Sends the source to subscribers of getTabReselectedProcessor before logging the reselection.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        mTabReselectedProcessor.onNext(mEnumSourceTypes.get(tab.getPosition()));
        mTracker.logEvent("Tab", "reselected_a_tab", mEnumSourceTypes.get(tab.getPosition()).toString(), null);
    }

    /**
     * Swaps the tab's end icon to the up arrow, leaving the source icon as it is.
     */
    void setTabStateAlbumShowed(EnumSourceType enumSourceType) {
        View view = mTabLayout.getTabAt(mEnumSourceTypes.indexOf(enumSourceType)).getCustomView();
        TextView textView = view.findViewById(R.id.tab_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, enumSourceType.getIcRes(), R.drawable.ic_menu_up, 0);
    }

    /**
     * Does the reverse of setTabStateAlbumShowed, and returns without change when the tab layout,
     * the source list, the tab or its custom view is not there yet.
     */
    void setTabStateAlbumHid(EnumSourceType enumSourceType) {
        if (mTabLayout == null || mEnumSourceTypes==null) return;
        if (mTabLayout.getTabAt(mEnumSourceTypes.indexOf(enumSourceType)) == null) return;
        View view = mTabLayout.getTabAt(mEnumSourceTypes.indexOf(enumSourceType)).getCustomView();
        if (view == null) return;
        TextView textView = view.findViewById(R.id.tab_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, enumSourceType.getIcRes(), R.drawable.ic_menu_down, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Both handled items still go on to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_clear_cart) {
            clearCart();
        }
        return super.onOptionsItemSelected(item);
    }

    public PublishProcessor<Object> getAddToCartPublishProcessor() {
        return mAddToCartPublishProcessor;
    }

    public PublishProcessor<EnumSourceType> getTabReselectedProcessor() {
        return mTabReselectedProcessor;
    }

    /**
     * Rebuilds the source list if it is null or empty, then switches pages inside a post so the
     * change runs after the current message on the main thread.
     */
    @Override
    public void changeSource(EnumSourceType enumSourceType) {
        if (mEnumSourceTypes == null || mEnumSourceTypes.isEmpty()){
            mEnumSourceTypes = EnumSourceType.getSourceTypes(this);
        }
        int index = mEnumSourceTypes.indexOf(enumSourceType);
        mViewpager.post(() -> mViewpager.setCurrentItem(index));
    }

    /**
     * Pickup chain: a cart with gifts first offers to remove them; otherwise delivery-only items
     * or a promo pickup warning can stop it; only when neither fires does it go straight to
     * checkCartPickup.
     */
    private void pickupSelected() {
        mTracker.logEvent("ORDER", "clicked_pickup", getAnalyticsName() + ": an user clicked pickup btn", null);
        if (shouldShowRemoveGiftDialog()){
            showRemoveGiftsDialog();
        } else if (!shouldDisplayPickupWarning()) {
            checkCartPickup();
        }
    }

    /**
     * Clears any chosen print service so the pickup flow picks one again, then marks the order as
     * pickup.
     */
    private void checkCartPickup(){
        sPrinticularOrder.setPrintService(null);
        isPickupOrder = true;
        checkCart();
    }

    /**
     * Returns true when it has shown a dialog that stops the pickup chain. Any delivery-only item
     * stops it with an information dialog. An active promo with a pickup warning message shows
     * that warning, and confirming it dismisses the dialog and continues through checkCartPickup.
     */
    private boolean shouldDisplayPickupWarning(){
        for (OrderItem orderItem : mOrderItems) {
            if (orderItem.isDeliveryOnly()){
                new MaterialDialog.Builder(this)
                        .title(R.string.delivery_only_title)
                        .content(R.string.delivery_only_message)
                        .positiveText(R.string.btn_ok)
                        .show();
                return true;
            }
        }

        if ((sPrinticularOrder.getPromo() != null) && promoUtils.shouldEnablePromo(this, sPrinticularOrder.getPromo()) &&
                (sPrinticularOrder.getPromo().getPickupWarning() != null) && (sPrinticularOrder.getPromo().getPickupWarning().getMessageView() != null)) {
            Promo promo = sPrinticularOrder.getPromo();
            MessageView messageView = promo.getPickupWarning().getMessageView();
            displayPromoWarningDialog(promo, messageView, v -> {
                dialog.dismiss();
                checkCartPickup();
            });
            return true;
        }
        return false;
    }

    private void showAddedFirstGiftDialog(){
        if (hasShownFirstGiftDialog) return;

        hasShownFirstGiftDialog = true;
        new MaterialDialog.Builder(this)
                .title(R.string.delivery_only_title)
                .content(R.string.delivery_only_message)
                .positiveText(R.string.btn_ok)
                .show();
    }

    /**
     * False as soon as the cart holds a gift item. Otherwise true only when the country allows
     * gifts and the remote source order lists the gifts source.
     */
    private boolean shouldShowGiftAddOnDialog(){
        for (OrderItem orderItem : mOrderItems) {
            if (FixedProductUtils.Companion.isGiftOrderItem(orderItem)){
                return false;
            }
        }
        List<String> sourceOrder = FirebaseSettings.getOrderOfPhotoSources(this);
        PrintServiceSettings printServiceSettings =  GeneralUtils.getCurrentCountry(this).getPrintServiceSettings();
        return printServiceSettings.isGiftEnabled()
                && sourceOrder != null
                && sourceOrder.contains(EnumSourceType.GIFTS.toString());
    }

    /**
     * Moves the pager to the gifts page before asking. "Later" continues the delivery chain
     * through the promo delivery warning; "yes please" has no callback, so the dialog closes and
     * the user stays on the gifts page.
     */
    private void showGiftAddOnDialog(){
        mViewpager.setCurrentItem(mEnumSourceTypes.indexOf(EnumSourceType.GIFTS));
        new MaterialDialog.Builder(this)
                .title(R.string.delivery_add_on_title)
                .content(R.string.delivery_add_on_message)
                .positiveText(R.string.later)
                .onPositive((dialog1, which) -> {
                    if (!shouldDisplayDeliveryWarning()) {
                        checkCartDelivery();
                    }
                })
                .negativeText(R.string.yes_please)
                .show();
    }

    /**
     * True when any item in the cart is a gift order item.
     */
    private boolean shouldShowRemoveGiftDialog(){
        boolean hasGift = false;
        for (OrderItem orderItem : mOrderItems) {
            if (FixedProductUtils.Companion.isGiftOrderItem(orderItem)){
                hasGift = true;
            }
        }
        return hasGift;
    }

    /**
     * Offers to remove gifts or to switch to delivery. Removing gifts takes out every gift item,
     * rebuilds the buttons, cart and grids, then continues with checkCartPickup directly, without
     * the pickup warnings. If every item was a product order item before the removal, it shows the
     * no-items dialog instead. Choosing delivery calls checkCartDelivery without the delivery
     * warning.
     */
    private void showRemoveGiftsDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.gifts_sent_by_mail_title)
                .content(R.string.gifts_sent_by_mail_message)
                .positiveText(R.string.remove_gifts)
                .onPositive((dialog1, which) -> {
                    // Worked out before the gifts are removed, so it reflects the whole cart as it
                    // was.
                    boolean onlyProduct = true;
                    for (OrderItem orderItem : mOrderItems) {
                        if (!orderItem.isProductOrderItem()){
                            onlyProduct = false;
                        }
                    }
                    List<OrderItem> giftOrderItems = new ArrayList<>();
                    for (OrderItem orderItem : mOrderItems) {
                        if (FixedProductUtils.Companion.isGiftOrderItem(orderItem)){
                            giftOrderItems.add(orderItem);
                        }
                    }
                    mOrderItems.removeAll(giftOrderItems);
                    animateButtonPositions();
                    initRvCart();
                    refreshFragments();
                    if (!onlyProduct){
                        checkCartPickup();
                    } else {
                        showNoItemsInCartDialog();
                    }
                })
                .negativeText(R.string.choose_delivery)
                .onNegative((dialog1, which) -> checkCartDelivery())
                .show();
    }

    private void showNoItemsInCartDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.no_items_in_cart_title)
                .content(R.string.no_items_in_cart_message)
                .positiveText(R.string.btn_ok)
                .show();
    }

    /**
     * Delivery chain: the gift add-on offer comes first; otherwise a promo delivery warning can
     * stop it, and only then does checkCartDelivery run.
     */
    private void deliverySelected() {
        mTracker.logEvent("ORDER", "clicked_delivery", getAnalyticsName() + ": an user clicked delivery btn", null);
        if (shouldShowGiftAddOnDialog()){
            showGiftAddOnDialog();
        } else if (!shouldDisplayDeliveryWarning()) {
            checkCartDelivery();
        }
    }

    /**
     * Clears any chosen store, since delivery uses none, then marks the order as delivery.
     */
    private void checkCartDelivery(){
        sPrinticularOrder.setStore(null, false);
        isPickupOrder = false;
        checkCart();
    }

    /**
     * Returns true when an active promo has a delivery warning message and the dialog was shown;
     * confirming it continues through checkCartDelivery.
     */
    private boolean shouldDisplayDeliveryWarning(){
        if ((sPrinticularOrder.getPromo() != null) && promoUtils.shouldEnablePromo(this, sPrinticularOrder.getPromo()) &&
                (sPrinticularOrder.getPromo().getDeliveryWarning() != null) && (sPrinticularOrder.getPromo().getDeliveryWarning().getMessageView() != null)) {
            Promo promo = sPrinticularOrder.getPromo();
            MessageView messageView = promo.getDeliveryWarning().getMessageView();
            displayPromoWarningDialog(promo, messageView, v -> {
                dialog.dismiss();
                checkCartDelivery();
            });
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable promo warning with a transparent background, where dismiss simply
     * closes and confirm runs the given listener. The dialog field is replaced, so the listeners
     * that call dialog.dismiss close this dialog.
     */
    private void displayPromoWarningDialog(Promo promo, MessageView messageView, View.OnClickListener onConfirmationClicked){
        PromoDialogViewHolder promoDialogViewHolder = new PromoDialogViewHolder();
        promoDialogViewHolder.initWarningDialog(this, promo, messageView, view -> dialog.dismiss(),onConfirmationClicked);
        dialog = new MaterialDialog.Builder(this)
                .customView(promoDialogViewHolder.getView(), false)
                .backgroundColorRes(R.color.colorTransparent)
                .cancelable(false)
                .build();
        dialog.show();
    }

    /**
     * An empty or null cart stops with a snackbar. A pickup order in a country without pickup asks
     * for another country first. Every other case goes on to load print services.
     */
    private void checkCart() {
        if (mOrderItems == null || mOrderItems.size() <= 0) {
            ErrorUtils.displaySnackBar(mClPickUpButton, R.string.error_cart_empty);
            mTracker.logError("proceed_with_empty_cart", getAnalyticsName() + ": an user clicked print-to btn with empty cart");
        } else if (!GeneralUtils.getCurrentCountry(this).getPrintServiceSettings().isPickupAvailable() && isPickupOrder) {
            showPickupCountryDialog();
        } else {
            checkPrintServiceData();
        }
    }

    /**
     * The chosen position indexes countrySettingsList directly, so the names must be built in the
     * list's order. The choice is saved as the current country before print services are checked.
     */
    private void showPickupCountryDialog() {
        List<CountrySettings> countrySettingsList = PickupDeliveryBtnResolver.getPickupCountries();
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_pickup_country)
                .items(PickupDeliveryBtnResolver.getCountryNames(this, countrySettingsList))
                .itemsCallback((dialog, itemView, position, text) -> {
                    CountrySettings countrySettings = countrySettingsList.get(position);
                    GeneralUtils.saveCountryInfo(this, countrySettings.getCountryInfo().getCountryCode());
                    mTracker.logEvent("ORDER", "selected_country_from_pickup_dialog"
                            , countrySettings.getCountryInfo().getCountryCode(), null);
                    checkPrintServiceData();
                })
                .show();
    }

    /**
     * Stops when there is no network. Print services already held by the order are reused;
     * otherwise they are fetched behind a progress dialog, and both the success and failure paths
     * dismiss it.
     */
    private void checkPrintServiceData() {
        if (!ErrorUtils.checkNetworkAndDisplayErrorDialogIfNeeded(this)) {
            mTracker.logError("network_not_available", getAnalyticsName());
            return;
        }

        List<PrintService> availablePrintServices = sPrinticularOrder.getAvailablePrintServices(this);
        if (availablePrintServices == null || availablePrintServices.size() <= 0) {
            showProgressDialog();
            getSdk().getPrintServices("null", new PrinticularCallback<ArrayDocument<PrintService>>() {
                @Override
                public void onSuccess(ArrayDocument<PrintService> printServices) {
                    SpecialProductValidator specialProductValidator = new SpecialProductValidator((PrinticularApplication) getApplication());
                    specialProductValidator.checkSpecialProductAvailability();
                    sPrinticularOrder.setAvailablePrintServices(printServices);
                    dismissDialog();
                    ClientPrintServiceUtils.setAvailableClientPrintServices(printServices.getIncluded(), sPrinticularOrder);
                    decideFlow();
                }

                @Override
                public void onFailure(PrinticularSdkError sdkError) {
                    dismissDialog();
                    ErrorUtils.displayGeneralErrorDialog(AddPhotosActivity.this, sdkError.getMsg());
                    mTracker.logError("failed_to_get_print_services", getAnalyticsName() + ": " + sdkError.getCode() + ", " + sdkError.getMsg());
                }
            });
        } else {
            decideFlow();
        }
    }

    /**
     * Pickup with a single retailer goes straight to size selection with the preferred pickup
     * service; pickup with several retailers goes to store search; delivery goes to size selection
     * with the delivery service. When the wanted service is missing from the available list, a
     * snackbar is shown and the error is logged.
     */
    private void decideFlow() {
        PrintServiceSettings printServiceSettings = GeneralUtils.getPrintServiceSettings(this);

        if (isPickupOrder) {
            if (GeneralUtils.isSingleRetailer(this)) {
                for (PrintService printService : sPrinticularOrder.getAvailablePrintServices(this)) {
                    // The numeric setting is turned into a string and compared ignoring case, so
                    // an id of 42 matches a service whose id is "42".
                    if (printService.getId().equalsIgnoreCase(String.valueOf(printServiceSettings.getPreferredPickupPrintServiceId()))) {
                        removeOrderDetailsIfNotApplicable(printService);
                        sPrinticularOrder.setPrintService(printService);
                        goToNextScreen(ChooseSizeActivity.class);
                        return;
                    }
                }
                ErrorUtils.displaySnackBar(mClPickUpButton, R.string.error_pickup_not_available);
                mTracker.logError("pickup_not_available", String.valueOf(printServiceSettings.getPreferredPickupPrintServiceId()));
            } else {
                goToNextScreen(StoreSearchActivity.class);
            }
        } else {
            int preferredDeliveryPrintServiceId = printServiceSettings.getDeliveryPrintServiceId();
            for (PrintService printService : sPrinticularOrder.getAvailablePrintServices(this)) {
                if (printService.getId().equalsIgnoreCase(String.valueOf(preferredDeliveryPrintServiceId))) {
                    removeOrderDetailsIfNotApplicable(printService);
                    sPrinticularOrder.setPrintService(printService);
                    goToNextScreen(ChooseSizeActivity.class);
                    return;
                }
            }
            ErrorUtils.displaySnackBar(mClPickUpButton, R.string.error_delivery_not_available);
            mTracker.logError("delivery_not_available", String.valueOf(preferredDeliveryPrintServiceId));
        }
    }

    /**
     * Opens the given screen and leaves this one on the back stack.
     */
    private void goToNextScreen(Class goOrder) {
        Intent intent = new Intent(this, goOrder);
        startActivity(intent);
        mTracker.logEvent("ORDER", "go_to_second_screen", "go to next screen from AddPhotosScreen", null);
    }

    /**
     * The tapped position goes in the extra so the zoom screen can open at that item; the flag
     * keeps the zoom screen off the back stack once the user leaves it.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, ZoomedCartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("com.galvaren.printaphotie.imagelocation", position);
        startActivity(intent);
    }

    /**
     * When remote config updates, the new source list is adopted only if it includes the gifts
     * source; then the pager adapter gets it and the gift tab bounce starts. Other updates leave
     * the current pages as they are.
     */
    public void addFireRemoteConfigProcessorUpdateListener(){
        Disposable disposable = ((PrinticularApplication) this.getApplication())
                .addRemoteConfigProcessorListener(updatePerformed -> {
                   List<EnumSourceType> newEnumSourceTypes = EnumSourceType.getSourceTypes(this);
                   if (newEnumSourceTypes.contains(EnumSourceType.GIFTS)){
                       mEnumSourceTypes = newEnumSourceTypes;
                       mSourceContainerAdapter.setEnumSourceTypes(newEnumSourceTypes);
                       animateGiftTab();
                   }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Resets the order, keeping its photos, when a different print service was already set. On the
     * pickup path checkCartPickup has just cleared the service, so this reset only applies when
     * the previous choice is still set, as on the delivery path.
     */
    private void removeOrderDetailsIfNotApplicable(PrintService printService){
        if ((sPrinticularOrder.getPrintService() != null) && (!sPrinticularOrder.getPrintService().getId().equals(printService.getId()))){
            sPrinticularOrder.resetAndKeepPhotos();
        }
    }
}
