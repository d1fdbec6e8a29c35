package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps an activity's base context so its resources use the chosen language ("en", "in").
 * Without a language the context is wrapped unchanged.
 */
class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String?): ContextWrapper {
            if (language.isNullOrEmpty()) return MyContextWrapper(context)
            val locale = Locale(language)
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return MyContextWrapper(context.createConfigurationContext(config))
        }
    }
}
