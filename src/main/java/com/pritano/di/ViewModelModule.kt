/*
 * Exposes ViewModelFactory as ViewModelProvider.Factory and adds BillingViewModel and
 * DataViewModel to the factory's map; requesting a class with neither an entry here nor a
 * registered subclass makes the factory throw.
 */
package com.pritano.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritano.models.BillingViewModel
import com.pritano.models.DataViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(BillingViewModel::class)
    internal abstract fun bindBillingViewModel(viewModel: BillingViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DataViewModel::class)
    internal abstract fun bindDataViewModel(viewModel: DataViewModel): ViewModel
}
