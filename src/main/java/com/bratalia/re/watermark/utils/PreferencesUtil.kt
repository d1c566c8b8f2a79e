/*
 * Stores and reads single values in one private SharedPreferences file, opened lazily on first use
 * through App.instance. getValue picks the typed SharedPreferences getter from the runtime type of
 * the default, and the typed getters cast its result back. saveValue writes one key per call.
 * clear and remove change the stored data in the same way.
 */
package com.bratalia.re.watermark.utils

import android.content.Context
import com.bratalia.re.watermark.App

object PreferencesUtil {

    private const val name = "config"

    /**
     * The file is opened on first access, so App.instance must be set before any read or write;
     * later calls reuse the same instance.
     */
    private val prefs by lazy {
        App.instance!!.applicationContext.getSharedPreferences(
            name, Context.MODE_PRIVATE
        )
    }

    /**
     * The default's type also fixes the type that is read, so reading a key saved as Long with an
     * Int default fails inside SharedPreferences.
     */
    fun getValue(key: String, default: Any): Any {
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is String -> prefs.getString(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }
    }

    fun getString(key: String, default: String = ""): String {
        return getValue(key, default) as String;
    }

    fun getInt(key: String, default: Int = 0): Int {
        return getValue(key, default) as Int;
    }

    fun getLong(key: String, default: Long = 0): Long {
        return getValue(key, default) as Long;
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return getValue(key, default) as Boolean;
    }

    fun getFloat(key: String, default: Float = 0f): Float {
        return getValue(key, default) as Float;
    }

    /**
     * Each call opens its own editor and applies one key; apply() updates memory at once and
     * writes to disk in the background, and any type other than the five listed throws before
     * anything is applied.
     */
    fun <T : Any> saveValue(
        key: String,
        value: T
    ) {
        val editor = prefs.edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is String -> editor.putString(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }.apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

}
