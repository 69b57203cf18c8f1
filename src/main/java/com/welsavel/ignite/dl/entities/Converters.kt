package com.welsavel.ignite.dl.entities

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores the list columns of Application (TargetApks, ScreenshotUrls) as JSON arrays.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromStringList(list: List<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun toStringList(json: String?): List<String>? =
        json?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
}
