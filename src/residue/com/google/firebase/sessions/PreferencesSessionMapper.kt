/*
 * Converts each collected Preferences into a SessionDetails holding just its SESSION_ID entry, or
 * null when that entry is absent, and emits it downstream.
 */
package com.google.firebase.sessions

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

public class PreferencesSessionMapper(
    private val downstream: FlowCollector<SessionDetails>,
    private val sessionDatastore: SessionDatastoreImpl
)   :FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(SessionDetails(value[SessionKeys.SESSION_ID]))
    }
}
