/*
 * Gives implementers a coroutine scope whose work runs on the IO dispatcher.
 */
package com.zenvatia.printicularandroid.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

interface BaseCoroutine : CoroutineScope {
    companion object {
        /**
         * Because the job lives in the companion, all implementers share it, and cancelling it
         * cancels their coroutines.
         */
        var job: CompletableJob = Job()
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO
}
