/*
 * Collects a source flow in one of two ways, chosen by mode: 0 maps values through
 * PreferencesSessionMapper, and any other value goes through l0_2 with a Predicate. What arg must
 * be depends on mode, and a mismatched arg fails with a cast error only when collect runs.
 */
package com.google.firebase.sessions

import functions.Predicate
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.l0_2

public class TransformingFlow<T>(
    private val source: Flow<T>,
    private val arg: Any,
    private val mode: Int
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        when (mode) {
            0 -> {
                val mappingCollector = PreferencesSessionMapper(
                    collector as FlowCollector<SessionDetails>,
                    arg as SessionDatastoreImpl
                )
                source.collect(mappingCollector as FlowCollector<T>)
            }

            else -> {
                // A fresh flag is made on each collect call, so separate collections share no
                // state.
                val matched = BooleanRef()
                val filteringCollector = l0_2(
                    matched,
                    collector,
                    arg as Predicate<T>
                )

                source.collect(filteringCollector)
            }
        }
    }
}
