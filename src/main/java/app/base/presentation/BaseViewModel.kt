package app.base.presentation

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Holds the view state the fragment renders; states set off the main thread are posted to it.
 */
abstract class BaseViewModel<S : ViewState> : ViewModel() {

    private val mutableState = MutableLiveData<S>()
    val state: LiveData<S> get() = mutableState

    /** Coroutines of this view model, on the main thread, cancelled when it is cleared. */
    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun setState(state: S) {
        if (Looper.myLooper() == Looper.getMainLooper()) mutableState.value = state
        else mutableState.postValue(state)
    }

    fun sendEvent(event: S) = setState(event)

    fun sendSingleEvent(event: S) = setState(event)

    /** An action from the view; rendered as it comes unless [onEvent] is overridden. */
    fun dispatch(event: S) = onEvent(event)

    open fun onEvent(event: S) = setState(event)

    override fun onCleared() {
        viewModelScope.cancel()
    }
}
