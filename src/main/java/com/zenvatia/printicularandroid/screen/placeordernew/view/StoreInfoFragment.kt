package com.zenvatia.printicularandroid.screen.placeordernew.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.screen.BaseFragment
import com.zenvatia.printicularandroid.screen.placeordernew.PlaceOrderNewContract
import com.zenvatia.printicularandroid.screen.placeordernew.model.StoreInfoState
import com.zenvatia.printicularandroid.screen.placeordernew.presenter.StoreInfoPresenter
import com.zenvatia.printicularandroid.screen.storesearch.StoreSearchActivity
import com.zenvatia.printicularandroid.util.AddressUtils
import com.zenvatia.printicularandroid.util.GeneralUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class represents the "STORE SELECTED" view of the place order screen. It shows the store
 * information on the selected pick up option and lets the user either choose a store from the search
 * store screen or find their location
 */
class StoreInfoFragment : BaseFragment(), PlaceOrderNewContract.StoreInfoView {
    /** The presenter which injects the information from the model  */
    lateinit var presenter: PlaceOrderNewContract.StoreInfoPresenter
    /** The map view used to display the pick up location  */
    lateinit var mapView: MapView
    /** Whether updateMapView has created the map view, so onDestroyView must release it  */
    private var mapCreated = false

    /** The text view containing the store name  */
    private lateinit var storeNameTextView: TextView

    /** The text view containing the address of the store  */
    private lateinit var addressTextView: TextView

    /** The text view containing the city, state, and postcode of the store  */
    private lateinit var cityTextView: TextView

    /** The text view containing the pick up date and time  */
    private lateinit var pickupInfo: TextView

    /** The text view containing the flag of the store  */
    private lateinit var flagTextView: TextView

    /** Whether the location permission has already been requested  */
    private var requestedLocationPermission: Boolean = false

    /** The image view containing the flag of the store  */
    private lateinit var flagImageView: ImageView

    /** The view that is shown while the system looks for the nearest store  */
    private lateinit var loadingStoreView: View

    /** The view that is shown when the user has not yet selected a store in the place order screen  */
    private lateinit var noStoreView: View

    /**
     * Set through setOrderChangingEventListener and invoked with false after store details are
     * shown.
     */
    override var orderChangingEventOccurredListener: ((Boolean) -> Unit)? = null

    /** The text view that enables the user to choose another store  */
    private lateinit var editTextView: TextView

    /**
     * Creates the view for the store info fragment
     *
     * @param inflater           The LayoutInflater instance
     * @param container          The view group which this activity resides in
     * @param savedInstanceState The saved state of the app
     *
     * @return The view though which the user interacts
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_place_order_store, container, false)

        // Views must exist before subscribe, since presenter callbacks write to them. The
        // presenter must be created first, because it is lateinit.
        initView(view)
        initPresenter()
        presenter.subscribe(this)
        return view
    }

    /**
     * This lifecycle method is called when the class resumes. It shows the selected store, or restores
     * the favourite store, or requests the permission needed to find the nearest store
     */
    override fun onResume() {
        super.onResume()

        // The presenter is subscribed again on every resume because onPause unsubscribes it. The
        // call in onCreateView covers only the first display.
        presenter.subscribe(this)

        val order = PrinticularApplication.getPrinticularOrder()
        // The shared state is overwritten from the order on every resume, so a store chosen on the
        // search screen shows up here when the user comes back.
        StoreInfoState.store = order.store

        if (StoreInfoState.store != null) {
            setSelectedStoreDetails()
            showSelectedStoreView()
            updateMapView()
        } else {
            restoreSelectedStore()

            // restoreSelectedStore sets the store synchronously when a favourite exists, so this
            // check sees it. Delivery orders and users without a favourite still reach the
            // permission request.
            if (StoreInfoState.store == null) {
                requestPermissionForClosestStore()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // This is set whatever the user answers, so the dialog is shown at most once per
            // fragment instance. After that, requestPermissionForClosestStore shows the no-store
            // view instead of searching, even when permission was granted.
            requestedLocationPermission = true
            // grantResults is empty when the request is cancelled, so it is checked before index 0
            // is read.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findNearestStore()
            } else {
                showNoSelectedStoreView()
            }
        }
    }

    /**
     * This method is called when the fragment is paused. It ensures that the presenter no longer
     * depends on this view to load information
     */
    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onDestroyView() {
        // MapView may be destroyed only after its onCreate, which updateMapView calls.
        if (mapCreated) mapView.onDestroy()
        mapCreated = false
        super.onDestroyView()
    }

    /**
     * Initializes the view of the fragment
     *
     * @param view is the view used to obtain the layout resources from
     */
    private fun initView(view: View) {
        // The whole no-store panel acts as a button that opens store search.
        noStoreView = view.findViewById(R.id.include_no_store) as View
        noStoreView.setOnClickListener {
            goToStoreSearchScreen()
        }

        loadingStoreView = view.findViewById(R.id.include_finding_store) as View

        storeNameTextView = view.findViewById(R.id.tv_store_name) as TextView
        flagTextView = view.findViewById(R.id.tv_flag) as TextView
        flagImageView = view.findViewById(R.id.iv_flag) as ImageView
        editTextView = view.findViewById(R.id.tv_edit) as TextView
        addressTextView = view.findViewById(R.id.tv_address) as TextView
        cityTextView = view.findViewById(R.id.tv_city_state_n_post) as TextView
        pickupInfo = view.findViewById(R.id.tv_pickup_info) as TextView
        mapView = view.findViewById(R.id.map_view) as MapView
        editTextView.setOnClickListener {
            goToStoreSearchScreen()
        }
    }

    /**
     * This method is used to create the presenter for this class. It injects the presenter with:
     *      - The print service settings for the application
     *      - The current order being placed by the user
     *      - The instance of the printicular SDK for Android
     */
    private fun initPresenter() {
        val printicularSDK = sdk
        val order = PrinticularApplication.getPrinticularOrder()
        val printServiceSettings =
            GeneralUtils.getPrintServiceSettings(context!!)
        // The presenter gets the order instance read at creation time.
        presenter = StoreInfoPresenter(printicularSDK, order, printServiceSettings)
    }

    /**
     * Makes the selected store view visible
     */
    override fun showSelectedStoreView() {
        // All view changes are posted to the main dispatcher so the presenter may call these
        // methods from any thread.
        launch(Dispatchers.Main) {
            // pickupInfo is left alone here. It becomes visible only once one of the
            // setPickUpString methods fills it.
            storeNameTextView.visibility = View.VISIBLE
            editTextView.visibility = View.VISIBLE
            addressTextView.visibility = View.VISIBLE
            cityTextView.visibility = View.VISIBLE
            mapView.visibility = View.VISIBLE
            flagTextView.visibility = View.VISIBLE
            flagImageView.visibility = View.VISIBLE

            // The selected, loading and no-store layouts are mutually exclusive. Each show method
            // sets all three.
            loadingStoreView.visibility = View.GONE
            noStoreView.visibility = View.GONE
        }
    }

    /**
     * Displays the view that is shown when no store has been selected
     */
    override fun showNoSelectedStoreView() {
        launch(Dispatchers.Main) {
            storeNameTextView.visibility = View.GONE
            flagTextView.visibility = View.GONE
            editTextView.visibility = View.GONE
            addressTextView.visibility = View.GONE
            cityTextView.visibility = View.GONE
            pickupInfo.visibility = View.GONE
            mapView.visibility = View.GONE
            flagTextView.visibility = View.GONE
            flagImageView.visibility = View.GONE

            loadingStoreView.visibility = View.GONE
            noStoreView.visibility = View.VISIBLE
        }
    }

    /**
     * Displays the view while the app is looking for the nearest pick up store within range
     */
    override fun showStoreLoadingView() {
        launch(Dispatchers.Main) {
            storeNameTextView.visibility = View.GONE
            flagTextView.visibility = View.GONE
            editTextView.visibility = View.GONE
            addressTextView.visibility = View.GONE
            cityTextView.visibility = View.GONE
            pickupInfo.visibility = View.GONE
            mapView.visibility = View.GONE
            flagTextView.visibility = View.GONE
            flagImageView.visibility = View.GONE

            loadingStoreView.visibility = View.VISIBLE
            noStoreView.visibility = View.GONE
        }
    }

    /**
     * Restores the favourite pickup store the user had previously selected.
     * Delivery orders are skipped
     */
    override fun restoreSelectedStore() {
        val order = PrinticularApplication.getPrinticularOrder()

        val service = order.printService

        if (service.isDelivery) {
            return
        }

        val storedStore = GeneralUtils.getFavouriteStore(context!!)

        if (storedStore != null) {
            launch {
                val lat = storedStore.latitude?.toDouble() ?: 0.0
                val lng = storedStore.longitude?.toDouble() ?: 0.0
                // This path passes false, while the device-location path in findNearestStore
                // passes true.
                presenter.getNearestStore(lat, lng, false)
            }
            // The favourite is stored right away, before the launched lookup finishes, so the
            // caller's null check already sees a store.
            StoreInfoState.store = storedStore
        }
    }

    /**
     * This method is used to request permission to determine the closest store
     * from the user's location
     */
    override fun requestPermissionForClosestStore() {
        val order = PrinticularApplication.getPrinticularOrder()
        val service = order.printService

        /* If the order is pick up and the user has not yet requested permission... check the user's permission */
        if (service.isPickup) {
            val permissionToCheck = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            // The method returns after requesting so that no search starts before the answer
            // arrives in onRequestPermissionsResult.
            if (permissionToCheck != PackageManager.PERMISSION_GRANTED && !requestedLocationPermission) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    LOCATION_PERMISSION_CODE
                )
                return
            }
        }

        /* Update the layout based on whether permission has already been requested */
        if (requestedLocationPermission)
            showNoSelectedStoreView()
        else
            findNearestStore()
    }

    /**
     * This method finds the nearest pick up store near the user's current location
     */
    override fun findNearestStore() {
        val order = PrinticularApplication.getPrinticularOrder()
        val service = order.printService

        if (service.isPickup) {
            val permissionToCheck = ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            /* If the order is pick up and there's permission, get the user's current location and attempt to get a store */
            if (permissionToCheck == PackageManager.PERMISSION_GRANTED) {
                val client =
                    LocationServices.getFusedLocationProviderClient(activity!!)
                // lastLocation yields null when no fix is cached. That case and a failed task both
                // end in the no-store view.
                client.lastLocation.addOnSuccessListener { location ->
                    if (location != null) {
                        launch {
                            presenter.getNearestStore(
                                location.latitude,
                                location.longitude,
                                true
                            )
                        }
                    } else {
                        showNoSelectedStoreView()
                    }
                }.addOnFailureListener {
                    showNoSelectedStoreView()
                }
                return
            }
        }

        /* If none of the above came to pass, finally show that there is no store selected */
        showNoSelectedStoreView()
    }

    /**
     * This method sets the details of the currently selected store. Details include the name,
     * the address, the store's city, state, and postcode, the pickup information and tags
     */
    override fun setSelectedStoreDetails() {
        launch(Dispatchers.Main) {
            // If no store is set, nothing changes and the listener is not invoked.
            StoreInfoState.store?.let { store ->
                storeNameTextView.text = store.name
                addressTextView.text = store.address
                cityTextView.text = AddressUtils.getStoreCityStatePostCodeString(store)

                // Without an attached context, the pickup info and the flag are left as they were.
                context?.let {
                    val lang = GeneralUtils.getCurrentLocale(it)
                    presenter.parsePickupInformation(store, lang)
                    val storedStore =
                        GeneralUtils.getFavouriteStore(context!!)
                    // The favourite flag takes precedence over the nearest flag when the store is
                    // both.
                    if (storedStore != null && store.id == storedStore.id) {
                        setFlagAsFavourite()
                    } else {
                        val order = PrinticularApplication.getPrinticularOrder()

                        if (order.isCurrentStoreNearest) {
                            setFlagAsNearest()
                        } else {
                            flagImageView.visibility = View.GONE
                            flagTextView.visibility = View.GONE
                        }
                    }
                }

                // Runs with false after every details update.
                orderChangingEventOccurredListener?.invoke(false)
            }
        }
    }

    /**
     * The method changes the flag text to nearest
     */
    override fun setFlagAsNearest() {
        launch(Dispatchers.Main) {
            flagTextView.visibility = View.VISIBLE
            flagImageView.visibility = View.VISIBLE
            flagTextView.text = getString(R.string.tag_nearest)
        }
    }

    /**
     * The method changes the flag text to favourite
     */
    override fun setFlagAsFavourite() {
        launch(Dispatchers.Main) {
            flagTextView.visibility = View.VISIBLE
            flagImageView.visibility = View.VISIBLE
            flagTextView.text = getString(R.string.tag_favourite)
        }
    }

    /**
     * The method sets up the display of the map with the pickup info as selected by the user
     */
    override fun updateMapView() {
        launch(Dispatchers.Main) {
            mapView.apply {
                // MapView needs its lifecycle calls forwarded before it draws. They are repeated,
                // with no saved state, on each update. onDestroyView releases the map.
                onCreate(null)
                onResume()
                mapCreated = true

                getMapAsync { googleMap ->
                    StoreInfoState.store?.let { store ->
                        val latitude = store.latitude?.toDoubleOrNull() ?: 0.0
                        val longitude = store.longitude?.toDoubleOrNull() ?: 0.0

                        val latLng = LatLng(latitude, longitude)

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_VALUE))

                        val markerOptions =
                            MarkerOptions().position(latLng).title(store.storeType ?: "")
                                .snippet(store.address)
                                .icon(BitmapDescriptorFactory.defaultMarker())
                        googleMap.addMarker(markerOptions)

                        // The map is a static preview. Gestures are off, so only taps can do
                        // anything.
                        googleMap.uiSettings.setAllGesturesEnabled(false)

                        if (GeneralUtils.isSingleRetailer(this.context)) {
                            googleMap.setOnMarkerClickListener {
                                goToStoreSearchScreen()

                                // Returning true consumes the marker tap, so the map's default
                                // marker handling does not also run.
                                true
                            }

                            googleMap.setOnMapClickListener {
                                goToStoreSearchScreen()
                            }
                        } else {
                            // The same map is reused across updates, so listeners from an earlier
                            // single-retailer call are cleared here.
                            googleMap.setOnMarkerClickListener(null)
                            googleMap.setOnMapClickListener(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * This method sets the pickup date and time as an HTML object
     *
     * @param time of pick up
     */
    override fun setPickUpStringAsToday(time: String) {
        // Unlike the show methods, this one touches views directly, so it must be called on the
        // main thread. The date and time are formatted into the resource before the HTML is
        // parsed.
        val pickUpString = Html.fromHtml(
            getString(
                R.string.pickup_date,
                getString(R.string.today),
                time
            )
        )
        pickupInfo.text = pickUpString
        pickupInfo.visibility = View.VISIBLE
    }

    /**
     * This method sets the pickup date and time as an HTML object
     *
     * @param time of pick up
     */
    override fun setPickUpStringAsTomorrow(time: String) {
        // Tomorrow uses pickup_date_new, while today uses pickup_date.
        val pickUpString = Html.fromHtml(
            getString(
                R.string.pickup_date_new,
                getString(R.string.tomorrow),
                time
            )
        )
        pickupInfo.text = pickUpString
        pickupInfo.visibility = View.VISIBLE
    }

    /**
     * This method sets the default pickup date and time as an HTML object
     *
     * @param date of pick up
     * @param time of pick up
     */
    override fun setPickUpStringAsDefault(date: String, time: String) {
        val pickUpString = Html.fromHtml(
            getString(
                R.string.pickup_date_new,
                date, time
            )
        )
        pickupInfo.text = pickUpString
        pickupInfo.visibility = View.VISIBLE
    }

    /**
     * The search screen is started without a result. The chosen store is read back from the order
     * in onResume.
     */
    fun goToStoreSearchScreen() {
        val intent = Intent(context, StoreSearchActivity::class.java)
        startActivity(intent)
    }

    override fun setOrderChangingEventListener(unit: (Boolean) -> Unit) {
        orderChangingEventOccurredListener = unit
    }

    override fun updateViews(showErrors: Boolean) {}

    companion object {
        /**
         * A map zoom level, where a larger value means closer.
         */
        private const val DEFAULT_ZOOM_VALUE = 16.0f
        /**
         * Used only to match the answer in onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_CODE = 123
    }
}
