package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModelProvider

/** The activity's LoginVM, the one getViewModel() returns. */
val BaseLoginFragment.viewModel: LoginVM
    get() = ViewModelProvider(requireActivity())[LoginVM::class.java]

/** Whether the second factor is checked for a client (login type 3). */
val ListPageState.isType3: Boolean
    get() = isType3()
