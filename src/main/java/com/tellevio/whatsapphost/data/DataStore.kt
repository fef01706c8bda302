package com.tellevio.whatsapphost.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences file, read and written by [TokenStore]. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "whatsapphost")
