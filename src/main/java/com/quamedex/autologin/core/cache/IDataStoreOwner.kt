/*
 * Gives implementers DataStore preference helpers: wiping all data, checking and removing keys,
 * and typed reads that fall back to a default. Every read goes through updateData with an
 * unchanged copy and takes the snapshot it returns. All helpers except clearAll are suspend
 * functions; clearAll wraps its edit in runBlocking.
 */
package com.quamedex.autologin.core.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking

interface IDataStoreOwner {
    val dataStore: DataStore<Preferences>
    val context: Context

    /**
     * 清除所有缓存数据
     */
    @Throws(InterruptedException::class)
    fun clearAll() {
        // Blocks the calling thread until the clearing edit completes.
        runBlocking { dataStore.edit { ds -> ds.clear() } }
    }

    /**
     * keyTransform turns the raw name into a typed key, for example booleanPreferencesKey.
     */
    suspend fun <V> containsKey(prefKey: String, keyTransform: (key: String) -> Preferences.Key<V>): Boolean {
        return dataStore.updateData { it.toMutablePreferences() }.contains(keyTransform(prefKey))
    }

    suspend fun <V> removeKey(prefKey: String, keyTransform: (key: String) -> Preferences.Key<V>) {
        dataStore.edit { preferences ->
            if (preferences.contains(keyTransform(prefKey))) {
                // The contains check only skips removing an absent key; keyTransform runs again to
                // build the same key.
                preferences.remove(keyTransform(prefKey))
            }
        }
    }
    suspend fun stringValue(prefKey: String, defaultValue: String = ""): String {
        return dataStore.updateData { it.toMutablePreferences() }[stringPreferencesKey(prefKey)] ?: defaultValue
    }

    /**
     * A missing key yields defaultValue, so intValue("count") returns 0 when nothing is stored.
     */
    suspend fun intValue(prefKey: String, defaultValue: Int = 0): Int {
        return dataStore.updateData { it.toMutablePreferences() }[intPreferencesKey(prefKey)] ?: defaultValue
    }

    suspend fun booleanValue(prefKey: String, defaultValue: Boolean = false): Boolean {
        return dataStore.updateData { it.toMutablePreferences() }[booleanPreferencesKey(prefKey)] ?: defaultValue
    }

}
