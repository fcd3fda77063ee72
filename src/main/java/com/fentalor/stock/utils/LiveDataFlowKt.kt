package com.fentalor.stock.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

// 该扩展函数用于将 MutableLiveData<T> 以只读的 LiveData<T> 类型暴露。
fun <T> MutableLiveData<T>.asLiveData() = this as LiveData<T>

// 该扩展函数用于将可变的 flow 以只读类型暴露。
fun <T> MutableSharedFlow<T>.asFlow() = this as SharedFlow<T>
