package com.zenvatia.printicularandroid.service.ordersaver

import android.content.Context
import com.zenvatia.printicularandroid.model.OrderItem
import com.zenvatia.printicularandroid.model.PrinticularOrder
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Keeps the order items of the cart between launches.
 */
interface OrderRetainer {

    /**
     * Time of the last save in milliseconds since the epoch, 0 when nothing was saved.
     */
    val lastSaveTimestamp: Long

    fun saveOrder(order: PrinticularOrder): Completable

    /**
     * Emits an empty list when nothing was saved.
     */
    fun loadOrder(context: Context): Single<List<OrderItem>>

    fun clearOrder(): Completable
}
