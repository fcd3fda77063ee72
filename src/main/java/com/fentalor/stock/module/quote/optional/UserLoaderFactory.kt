/*
 * A function object that returns a new UserLoader on each call, used as the lazy initializer.
 */
package com.fentalor.stock.module.quote.optional

import com.yx.basic.model.http.api.user.UserLoader

object UserLoaderFactory : () -> UserLoader {
    override fun invoke(): UserLoader = UserLoader()
}
