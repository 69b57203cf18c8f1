/*
 * Supplies a StateDao when invoked by asking the injector with the common context, again on every
 * call.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.di.CoreInjector

internal class StateDaoGetter(
    private val injector: CoreInjector,
    private val common: AppConsentCommon
) : () -> StateDao {
    override fun invoke(): StateDao {
        return injector.provideStateDao(common.context)
    }
}
