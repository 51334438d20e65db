// Stand-in for renamed library code (Koin's view-model lookup): hands on to the real Koin.
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package ub85cub3c8ub3c8ub3c8ub85cub3c8ub85cuc744.ubcf4ub3c8uc744ub3c8ubcf4ubcf4ub3c8ub3c8uc744.ubcf4ub3c8uc744ub3c8ubcf4ubcf4ub3c8ub3c8uc744.ub3c8ub85cubcf4ub3c8uc744.ub3c8ub3c8ub3c8ub85cuc744ubcf4ub85cub85cub85c.ub3c8ub85cubcf4ub3c8uc744

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> ViewModelStoreOwner.보돈을돈보보돈돈을(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = ViewModelProvider(
    this,
    getViewModelFactory(this, clazz, qualifier, parameters, null, GlobalContext.get().scopeRegistry.rootScope)
).get(clazz.java)
