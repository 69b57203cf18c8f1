/*
 * Checks that Gson maps a clickless attribution reply onto Jsnodata. The nested message and params
 * are read, the string "1.5" is read into the float af_cost_value, and the absent code field stays
 * null.
 */
package com.welsavel.ignite.attribution

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClicklessAttributionResponseTest {
    @Test
    fun appsFlyerResponseReadsNestedParamsAndKeepsMissingCodeNull() {
        val json = """{"message":{"packageName":"com.example.game","params":{"pid":"p1","af_cost_value":"1.5"}}}"""
        val data = Gson().fromJson(json, AppsFlyerClicklessAttributionUtils.Jsnodata::class.java)
        assertNull(data.code)
        assertEquals("com.example.game", data.message?.packageName)
        assertEquals("p1", data.message?.params?.pid)
        assertEquals(1.5f, data.message?.params?.af_cost_value)
    }
}
