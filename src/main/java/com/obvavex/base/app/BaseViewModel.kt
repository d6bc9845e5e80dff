/*
 * Turns a suspending request block into a sequence of BaseResponse states: a start state, then the
 * wrapped result, an empty state or a failure. One fire overload returns a new LiveData built on
 * the given dispatcher. The other writes the same states into a MutableLiveData owned by the
 * caller, from viewModelScope.
 */
package com.obvavex.base.app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.obvavex.base.library.Contexts
import com.obvavex.base.network.BaseResponse
import com.obvavex.base.network.EmptyResponse
import com.obvavex.base.network.FailureResponse
import com.obvavex.base.network.RequestException
import com.obvavex.base.network.StartResponse
import com.obvavex.base.network.SuccessResponse
import com.obvavex.base.network.handleException
import com.obvavex.base.util.CommUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    fun startLoading(){
        Contexts.startLoading()
    }

    fun stopLoading(){
        Contexts.stopLoading()
    }

    fun showToast(value: String?) {
        value?.run {
            CommUtil.showToast(this)
        }
    }

    /**
     * Emits StartResponse before running block. A result whose isSuccess() is false becomes a
     * FailureResponse built from a RequestException, and one that fails isNotEmpty() becomes
     * EmptyResponse. Anything thrown inside runCatching goes through handleException.
     */
    protected fun <T : Any> fire(
        context: CoroutineContext = Dispatchers.IO,
        block: suspend () -> T?
    ): LiveData<BaseResponse<T>> = liveData<BaseResponse<T>>(context) {
        val result = runCatching {
            emit(StartResponse())
            return@runCatching SuccessResponse(block())
        }
        if (result.isSuccess) {
            val response = result.getOrThrow()
            if(!response.isSuccess()){
                emit(FailureResponse(RequestException(response).handleException()))
                // Returning here ends the builder, so exactly one final state follows the start
                // state.
                return@liveData
            }
            if (!response.isNotEmpty()) {
                emit(EmptyResponse())
                return@liveData
            }
            emit(response)
        }
        result.exceptionOrNull()?.let {
            emit(FailureResponse(it.handleException()))
        }
    }

    protected fun <T:Any> fire(
        liveData: MutableLiveData<BaseResponse<T>>,
        block: suspend () -> T?
    ) {
        // viewModelScope runs on the main dispatcher, which setting LiveData.value requires; block
        // also runs there unless it switches context itself.
        viewModelScope.launch {
            val result = runCatching {
                liveData.value = StartResponse()
                return@runCatching SuccessResponse(block())
            }
            if (result.isSuccess) {
                val response = result.getOrThrow()
                if(!response.isSuccess()){
                    liveData.value = (FailureResponse(RequestException(response).handleException()))
                    return@launch
                }
                liveData.value = (if (!response.isNotEmpty()) EmptyResponse() else response)
            }
            result.exceptionOrNull()?.let {
                liveData.value = (FailureResponse(it.handleException()))
            }
        }
    }
}
