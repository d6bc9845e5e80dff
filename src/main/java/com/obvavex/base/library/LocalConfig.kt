/*
 * Typed get and save wrappers over one private SharedPreferences file, named at construction and
 * replaceable later. Each save uses apply, so the write to disk happens in the background while
 * reads in the same process see the new value at once.
 */
package com.obvavex.base.library

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地存储，基于名为spName的SharedPreferences
 */
open class LocalConfig(spName: String) {

    /**
     * Private mode keeps the file readable only by this app.
     */
    private var sp: SharedPreferences = Contexts.context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    /**
     * 切换到名为spName的存储
     */
    fun transferSharedPreferences(spName: String) {
        // Later reads and writes use the new file; nothing is copied from the old one.
        sp = Contexts.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * A stored null falls back to def.
     */
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun saveString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun saveBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    @JvmOverloads
    fun getLong(key: String, def: Long = 0L): Long = sp.getLong(key, def)

    fun saveLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun getInteger(key: String, def: Int): Int = sp.getInt(key, def)

    fun saveInteger(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun getFloat(key: String, def: Float): Float = sp.getFloat(key, def)

    fun saveFloat(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

}
