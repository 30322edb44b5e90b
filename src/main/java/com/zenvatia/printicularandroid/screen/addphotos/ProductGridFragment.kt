/*
 * Shows one tab's products as a grid and lets a tap send a product to the hosting activity's cart
 * stream. Products reach the grid only through a per-view PublishProcessor of Notifications.
 * onResume fills it from fixed product builders chosen by source type, onStart replays a list
 * already shown, and the retry button re-fetches print services and pushes a rebuilt list. The
 * subscriber routes each Notification to an error, empty or list state, switching the progress and
 * retry layouts. The processor and adapter are created in onViewCreated, so the later lifecycle
 * methods rely on that having run first.
 */
package com.zenvatia.printicularandroid.screen.addphotos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvaren.printicularsdk.api.callback.PrinticularCallback
import com.galvaren.printicularsdk.model.PrinticularSdkError
import com.galvaren.printicularsdk.model.jsonapi.PrintService
import com.galvaren.printicularsdk.model.jsonapi.Product
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.model.PrinticularOrder
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.ui.GridSpacingItemDecoration
import com.zenvatia.printicularandroid.ui.ItemClickSupport
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils
import com.zenvatia.printicularandroid.util.ErrorUtils
import com.zenvatia.printicularandroid.util.FixedProductUtils
import com.zenvatia.printicularandroid.util.GeneralUtils
import com.zenvatia.printicularandroid.util.ScreenUtils

import io.reactivex.Notification
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import moe.banana.jsonapi2.ArrayDocument

class ProductGridFragment : BaseFragment(), SourceTabChanger {
    private lateinit var sourceType: EnumSourceType
    private lateinit var productTags: String
    /**
     * Last list shown in the grid. It stays empty until showProductList runs. onResume uses that
     * emptiness to decide whether to load, and taps index into it by adapter position.
     */
    private var productList: List<Product> = listOf()
    /**
     * Created in onViewCreated, so any emission before the view exists would fail on this
     * lateinit.
     */
    private lateinit var productListPublishProcessor: PublishProcessor<Notification<List<Product>>>
    lateinit var productRvAdapter: ProductRvAdapter
    /**
     * Holds the product subscription. clear in onDestroyView disposes it but keeps the container
     * usable, so a recreated view can add a new one.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private val DEFAULT_THUMBNAIL_COLUMN_COUNT = 1
    private val GRID_SPACING = 2f

    companion object {
        const val KEY_SOURCE_TYPE = "ProductGridFragment.KEY_SOURCE_TYPE"
        const val KEY_PRODUCT_TAGS = "ProductGridFragment.KEY_PRODUCT_TAG"
        /**
         * Both values are read back in onCreate; the tag string goes in as Serializable, which
         * String satisfies.
         */
        fun newInstance(sourceType: EnumSourceType, productTagArray: String): ProductGridFragment {
            val args = Bundle()
            args.putSerializable(KEY_SOURCE_TYPE, sourceType)
            args.putSerializable(KEY_PRODUCT_TAGS, productTagArray)
            val fragment = ProductGridFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments!! calls require creation through newInstance; a fragment without arguments
        // throws here.
        sourceType = arguments!![KEY_SOURCE_TYPE] as EnumSourceType
        productTags = arguments!![KEY_PRODUCT_TAGS] as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        return inflater.inflate(R.layout.fragment_product_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each instance has its own processor, so a tab only receives the products of its own
        // category.
        productListPublishProcessor = PublishProcessor.create()
        // The adapter starts from the kept productList, which is empty on the first view but holds
        // the old list when the view is recreated, plus the application order's items.
        productRvAdapter = ProductRvAdapter(productList,
                PrinticularApplication.getPrinticularOrder().orderItems)

        requireView().findViewById<RecyclerView>(R.id.rv_thumbnails).adapter = productRvAdapter
        // thumbnailColumnCount is fixed at 1, so this grid lays out as a single column.
        requireView().findViewById<RecyclerView>(R.id.rv_thumbnails).layoutManager =
                GridLayoutManager(context, thumbnailColumnCount)

        requireView().findViewById<RecyclerView>(R.id.rv_thumbnails).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_thumbnails).addItemDecoration(
                GridSpacingItemDecoration(thumbnailColumnCount,
                        ScreenUtils.getPxFormDp(context, GRID_SPACING),
                        false))

        // observeOn moves every view update to the main thread, whichever thread calls onNext.
        productListPublishProcessor.toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Notification<List<Product>>> {
                    override fun onNext(productsNotification: Notification<List<Product>>) {
                        // value is null for an error Notification, so the error check must come
                        // first.
                        val productList = productsNotification.value
                        if (productsNotification.isOnError)
                            handleGettingProductError(productsNotification.error)
                        else if (productList == null || productList.isEmpty())
                            handleProductEmpty()
                        else
                            showProductList(productList)
                    }

                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    // The shown code only calls onNext and carries errors inside Notification
                    // values, so the stream is not ended by these emitters.
                    override fun onError(throwable: Throwable) {
                        handleGettingProductError(throwable)
                    }

                    override fun onComplete() {

                    }
                })

        ItemClickSupport.addTo(requireView().findViewById(R.id.rv_thumbnails))
                .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        // The index is valid because showProductList sets this field and the
                        // adapter's list together.
                        val product = productList[position]
                        (activity as AddPhotosActivity?)!!.addToCartPublishProcessor.onNext(product)

                        // highlight
                        val currentImageView = v.findViewById<ImageView>(R.id.iv_tick)
                        // Each tap flips the tick; INVISIBLE keeps its layout space, so the cell
                        // does not resize.
                        if (currentImageView.visibility == View.VISIBLE)
                            currentImageView.visibility = View.INVISIBLE
                        else
                            currentImageView.visibility = View.VISIBLE
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // showProgress also hides the retry layout. The replay below is what hides the progress
        // again when a list already exists.
        showProgress()
        productRvAdapter.notifyDataSetChanged()
        if (productList.isNotEmpty()) {
            // post defers the replay to the view's message queue, after the current lifecycle
            // pass.
            requireView().findViewById<RecyclerView>(R.id.rv_thumbnails).post {
                productListPublishProcessor.onNext(Notification.createOnNext(productList))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Loads only when nothing has been shown yet. The context check guards the product getter,
        // which calls context!!.
        if (productList.isEmpty())
            if (context != null)
                productListPublishProcessor.onNext(Notification.createOnNext(product))
    }

    override fun changeSource(sourceType: EnumSourceType) {
        // Tab changes are forwarded to the activity only when it implements SourceTabChanger;
        // otherwise the call does nothing.
        if (activity is SourceTabChanger) {
            (activity as? SourceTabChanger)?.changeSource(sourceType)
        }
    }

    private fun showProductList(productList: List<Product>) {
        hideProgress()
        hideRetryLayout()
        // The field is stored before the adapter update so that click positions match the new
        // rows.
        this.productList = productList
        productRvAdapter.updateList(productList)
    }

    private fun handleProductEmpty() {
        hideProgress()
        displayRetryLayout()
    }

    /**
     * A null throwable still shows the retry layout and logs "null" as the message.
     */
    fun handleGettingProductError(throwable: Throwable?) {
        throwable?.printStackTrace()
        hideProgress()
        displayRetryLayout()
        logError("loading_product_failed",
                ProductGridFragment::class.java.simpleName + ": " + sourceType + " " + throwable?.message)
    }

    private fun displayRetryLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_retry).visibility = View.VISIBLE
        // setOnClickListener replaces the listener each time the retry layout is shown, so
        // repeated failures do not stack handlers.
        requireView().findViewById<Button>(R.id.btn_retry).setOnClickListener {
            if (isNetworkAvailable(it.context)) {
                showProgress()
                sdk.getPrintServices(productTags,
                        object : PrinticularCallback<ArrayDocument<PrintService>> {
                            override fun onSuccess(printServiceArrayDocument: ArrayDocument<PrintService>?) {
                                // The user may have left the screen while the request ran.
                                if (view == null) return
                                printServiceArrayDocument?.let {
                                    // The tab's own services build its list; the app's order
                                    // keeps every print service, which delivery and pickup need.
                                    val tabOrder = PrinticularOrder().apply { setAvailablePrintServices(it) }
                                    // STICKERS, GIFTS and VOUCHER are rebuilt on retry; any other
                                    // type emits an empty list and lands back on the retry layout.
                                    var productList: List<Product> = listOf()
                                    if (sourceType == EnumSourceType.STICKERS) {
                                        productList = FixedProductUtils
                                                .getStickerProducts(context!!,
                                                        tabOrder)
                                    } else if (sourceType == EnumSourceType.GIFTS) {
                                        productList = FixedProductUtils
                                                .getGiftProducts(context!!,
                                                        tabOrder)
                                    } else if (sourceType == EnumSourceType.VOUCHER) {
                                        productList = FixedProductUtils.getVoucherProducts(context!!, tabOrder,
                                                GeneralUtils.getPrintServiceSettings(context!!).deliveryPrintServiceId)
                                    }

                                    // Client print services from the response's included data are
                                    // registered on the tab's own order, not the application's.
                                    ClientPrintServiceUtils.setAvailableClientPrintServices(
                                            printServiceArrayDocument.included, tabOrder)
                                    productListPublishProcessor.onNext(
                                            Notification.createOnNext(productList))
                                }

                            }

                            override fun onFailure(error: PrinticularSdkError) {
                                // Same detached-view guard as onSuccess, so requireView in the
                                // error handler cannot throw.
                                if (view == null) return
                                handleGettingProductError(error)

                                // The snackbar is anchored on the tapped retry button.
                                ErrorUtils.displaySnackBar(it, error.msg)
                            }
                        })
            } else
                ErrorUtils.displaySnackBar(it, R.string.ncd_title)
        }
    }

    private fun hideRetryLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_retry).visibility = View.GONE
    }

    fun showProgress() {
        requireView().findViewById<FrameLayout>(R.id.fl_progress).visibility = View.VISIBLE
        hideRetryLayout()
    }

    private fun hideProgress() {
        requireView().findViewById<FrameLayout>(R.id.fl_progress).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the subscription here stops late emissions from touching views that no longer
        // exist.
        mCompositeDisposable.clear()
    }

    /**
     * Always 1; both the layout manager and the spacing decoration read it, so they agree.
     */
    private val thumbnailColumnCount: Int
        get() = DEFAULT_THUMBNAIL_COLUMN_COUNT

    private val product: List<Product>
        get() = when (sourceType) {
            EnumSourceType.STICKERS -> FixedProductUtils.getStickerProducts(context!!,
                    PrinticularApplication.getPrinticularOrder())

            EnumSourceType.GIFTS -> FixedProductUtils.getGiftProducts(context!!,
                    PrinticularApplication.getPrinticularOrder())

            EnumSourceType.VOUCHER -> FixedProductUtils.getVoucherProducts(context!!,
                    PrinticularApplication.getPrinticularOrder(),
                    GeneralUtils.getPrintServiceSettings(context!!).deliveryPrintServiceId)

            else -> listOf()
        }
}
