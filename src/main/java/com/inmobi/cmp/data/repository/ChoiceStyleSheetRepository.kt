/*
 * Downloads style-sheet.json and turns its colour strings into ARGB ints for ChoiceStyleSheet.
 */
package com.inmobi.cmp.data.repository

import android.graphics.Color
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.data.network.HttpClient

/**
 * Every Int field goes through Color.parseColor, which throws IllegalArgumentException on an
 * unknown colour string and so fails the whole load.
 */
internal class ChoiceStyleSheetRepository(private val baseUrl: String) {
    /** The style sheet gives its colours as strings such as "#1A73E8". */
    fun getStyleSheet(): ChoiceStyleSheet = GsonBuilder()
        .registerTypeAdapter(Int::class.javaObjectType, JsonDeserializer { json, _, _ -> Color.parseColor(json.asString) })
        .create()
        .fromJson(HttpClient.get("${baseUrl}style-sheet.json"), ChoiceStyleSheet::class.java)
}
