package com.fentalor.stock.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.jiu_2
import kotlinx.coroutines.flow.let_2

// 该扩展函数用于将 MutableLiveData<*> 以只读的 LiveData<*> 类型暴露。
fun MutableLiveData<*>.asLiveData() = this as LiveData<*>

// 该扩展函数用于将可变的 flow 以只读类型暴露。
fun let_2<*>.asFlow() = this as jiu_2<*>
