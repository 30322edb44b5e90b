package com.zenvatia.printicularandroid.service.ordersaver

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.zenvatia.printicularandroid.PrinticularApplication
import com.zenvatia.printicularandroid.model.OrderItem

import io.reactivex.Single

/**
 * Worker to perform operations on the ordered pictures.
 */
class OrderRetainerWorker(appContext: Context, workerParams: WorkerParameters) : RxWorker(appContext, workerParams) {

    companion object {

        const val ACTION_LOAD_CART = "com.zenvatia.printicularandroid.service.ordersaver.action_load"
        const val ACTION_SAVE_CART = "com.zenvatia.printicularandroid.service.ordersaver.action_save"
        const val ACTION_CLEAR_CART = "com.zenvatia.printicularandroid.service.ordersaver.action_clear"
        const val ACTION_IMAGE_COUNT_KNOWN = "com.zenvatia.printicularandroid.service.ordersaver.action_image_count_known"
        const val ACTION_IMAGE_CHECKED = "com.zenvatia.printicularandroid.service.ordersaver.action_image_checked"
        /**
         * Key under which the action string is stored in the input Data. It is not an action
         * itself.
         */
        const val ACTION_INPUT_KEY = "com.zenvatia.printicularandroid.service.ordersaver.action_input_key"
        const val ACTION_COMPLETE = "com.zenvatia.printicularandroid.service.ordersaver.action_complete"


        /**
         * 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, which is five days.
         */
        const val MAX_RETENTION_TIME_MILLIS = 1000L * 60 * 60 * 24 * 5

        /**
         * Start the ordersaver work to save the current order.
         *
         * @param applicationContext Current activity, service, or broadcast receiver.
         */
        fun orderRetainerSave(applicationContext: Context) {
            startOrderRetainerWork(applicationContext, ACTION_SAVE_CART)
        }

        /**
         * Start the ordersaver work to retrieve the saved order, if any.
         *
         * @param applicationContext Current activity, service, or broadcast receiver.
         */
        fun orderRetainerLoad(applicationContext: Context) {
            startOrderRetainerWork(applicationContext, ACTION_LOAD_CART)
        }

        /**
         * Start the ordersaver work to clear any saved order.
         *
         * @param applicationContext Current activity, service, or broadcast receiver.
         */
        fun orderRetainerClear(applicationContext: Context) {
            startOrderRetainerWork(applicationContext, ACTION_CLEAR_CART)
        }

        /**
         * Prepare the work request for the retainer to perform the given action, and enqueue it with [WorkManager].
         */
        private fun startOrderRetainerWork(applicationContext: Context, action: String) {

            // OneShot work request with input data containing the action to perform
            val workRequest = OneTimeWorkRequest.Builder(OrderRetainerWorker::class.java)
                .setInputData(
                    Data.Builder()
                    .putString(ACTION_INPUT_KEY, action)
                    .build())
                .build()

            // Enqueue the request with work manager
            WorkManager.getInstance(applicationContext)
                .enqueue(workRequest)
        }
    }

    // The order retainer responsible for persisting or loading state
    private lateinit var orderRetainer: OrderRetainer

    /**
     * orderRetainer is assigned here, before save, load or clear can use it. A new instance is
     * built on every run.
     */
    override fun createWork(): Single<Result> {

        // instance of the OrderRetainer for PrefsOrderRetainer implementation
        orderRetainer = PrefsOrderRetainer(
            (applicationContext as PrinticularApplication).analyticsTracker,
            applicationContext.getSharedPreferences("Cart", Context.MODE_PRIVATE))

        // default to a failure result for unknown actions
        var observable = Single.just(Result.failure())

        // switch on the requested action and use the selected observable
        when (inputData.getString(ACTION_INPUT_KEY)) {
            ACTION_LOAD_CART -> { observable = load() }      // load saved orders from disk to the Cart
            ACTION_SAVE_CART -> { observable = save() }      // save the current order to disk
            ACTION_CLEAR_CART -> { observable = clear() }    // clear the existing orders on disk
        }
        return observable
    }

    /**
     * Assemble a [Single] to persist the current order using the order retainer instance.
     *
     * @return An observable that serializes the order and writes it to disk
     */
    @SuppressLint("ApplySharedPref")
    private fun save(): Single<Result> {
        // The order is read when the work runs, not when it was enqueued, so later cart changes
        // are included.
        val printicularOrder = PrinticularApplication.getPrinticularOrder()
        return orderRetainer.saveOrder(printicularOrder)
            .toSingle {
                // on success return success result
                Result.success() }
            .onErrorReturn {
                // on error print the exception and return failure result
                printError(it)
                Result.failure() }
    }

    /**
     * Assemble a [Single] to load the persisted order with the order retainer instance.
     *
     * @return An observable that either retrieves and adds the order items to the current automatically
     * or clears the old order if it is expired.
     */
    @Suppress("CheckResult")
    private fun load(): Single<Result> {
        val now = System.currentTimeMillis()

        // Strict comparison: an order saved exactly 5 days ago is still loaded. One saved 6 days
        // ago (518,400,000 ms) exceeds 432,000,000 and is cleared.
        return if (now - orderRetainer.lastSaveTimestamp > MAX_RETENTION_TIME_MILLIS) {
            // no event has occurred in the max retention time interval, delete any order
            clear()
                .doOnSuccess { sendCompleteBroadcast() }
        } else {
            // An order has been added within the max retention time interval
            orderRetainer.loadOrder(applicationContext)
                // Add the order items to the cart
                .doOnSuccess { setOrderItemsAndComplete(it) }
                // Send the complete broadcast even when loading failed
                .doOnError { sendCompleteBroadcast() }
                // map the result to success result
                .map { Result.success() }
                .onErrorReturn {
                    // on error print the exception and return failure result
                    printError(it)
                    Result.failure() }
        }
    }

    /**
     * Assemble a [Single] to clear any persisted order in the order retainer.
     *
     * @return An observable to clear any persisted order in the order retainer.
     */
    @SuppressLint("ApplySharedPref")
    private fun clear(): Single<Result> {
        return orderRetainer.clearOrder()
            .toSingle {
                // on success return success result
                Result.success() }
            .onErrorReturn {
                // on error print the exception and return failure result
                printError(it)
                Result.failure() }
    }

    /**
     * Adds the list of [OrderItem] objects to the current [PrinticularOrder],
     * skipping items whose original photo is already in the cart.
     *
     * @param orderItems a list of [OrderItem] objects to be added to the current
     * [PrinticularOrder]
     */
    private fun setOrderItemsAndComplete(orderItems: List<OrderItem>) {
        val cartOrderList = PrinticularApplication.getPrinticularOrder().orderItems

        val cleanNewList = mutableListOf<OrderItem>()

        orderItems.forEach { orderItemNew ->
            if (cartOrderList.none { orderItemNew.originalPhoto.id == it.originalPhoto.id }) {
                cleanNewList.add(orderItemNew)
            }
        }

        PrinticularApplication.getPrinticularOrder().orderItems.addAll(cleanNewList)
        sendCompleteBroadcast()
    }

    /**
     * Sends the completion broadcast, to signal that the work has been done.
     */
    private fun sendCompleteBroadcast() {
        // The intent carries only the action. Receivers have to filter on ACTION_COMPLETE.
        val intent = Intent()
        intent.action = ACTION_COMPLETE
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Print the details of any error on the current thread.
     */
    private fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
