/*
 * Sets the given language's locale as the JVM default, updates the context's own resources in
 * place and returns a new context built on the same configuration. A null or empty language leaves
 * everything as it was.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleManager {
    /** Switches [context]'s resources to [language] and returns a context for it. */
    fun setNewLocale(context: Context, language: String?): Context {
        if (language.isNullOrEmpty()) return context
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
