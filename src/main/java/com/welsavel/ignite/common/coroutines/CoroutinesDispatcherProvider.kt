package com.welsavel.ignite.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the use cases run on; tests can pass their own.
 */
open class CoroutinesDispatcherProvider(
    open val main: CoroutineDispatcher = Dispatchers.Main,
    open val io: CoroutineDispatcher = Dispatchers.IO,
    open val default: CoroutineDispatcher = Dispatchers.Default,
)
