/*
 * Relays strings from submitToken to collectors of tokenState. MutableSharedFlow with no replay or
 * buffer drops a token emitted while nothing is subscribed.
 */
package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fentalor.stock.utils.asFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DoubleVerifyVM : ViewModel() {

    private val tokenEvents = MutableSharedFlow<String>()

    val tokenState = tokenEvents.asFlow()

    fun submitToken(token: String) {
        viewModelScope.launch {
            tokenEvents.emit(token)
        }
    }
}
