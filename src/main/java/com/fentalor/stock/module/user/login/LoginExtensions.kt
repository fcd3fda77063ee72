package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModelProvider

/** The activity's LoginVM, the one getViewModel() returns. */
val BaseLoginFragment.viewModel: LoginVM
    get() = ViewModelProvider(requireActivity())[LoginVM::class.java]
