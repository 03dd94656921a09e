package com.quamedex.autologin.core.cache

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * A preferences DataStore named by its file. DataStore allows one instance per file in a process,
 * so every owner of the same name shares it.
 */
abstract class DataStoreOwner(private val name: String) : IDataStoreOwner {
    override val dataStore: DataStore<Preferences>
        get() = synchronized(stores) {
            stores.getOrPut(name) {
                PreferenceDataStoreFactory.create { context.applicationContext.preferencesDataStoreFile(name) }
            }
        }

    private companion object {
        val stores = mutableMapOf<String, DataStore<Preferences>>()
    }
}
