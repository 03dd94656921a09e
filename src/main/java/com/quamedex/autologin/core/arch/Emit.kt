package com.quamedex.autologin.core.arch

import kotlinx.coroutines.flow.MutableSharedFlow

/** Emits one event to a flow that carries lists of events. */
suspend fun <T> emit(flow: MutableSharedFlow<List<T>>, event: T) = flow.emit(listOf(event))
