/*
 * Holds one location reading (position, accuracy, motion and sensor fields) as an immutable record
 * that kotlinx.serialization can encode and decode.
 */
package com.fenmelio.appconsent.core.model.api

import kotlinx.serialization.Serializable

/**
 * Because id defaults to 0, decoded input may leave it out, while every other property is required
 * and non-null.
 */
@Serializable
internal data class Location(
    val id: Long = 0,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val altitude: Double,
    val accelerometer: String,
    val collectionMethod: String,
    val locationSetting: String,
    val horizontalAccuracy: Float,
    val verticalAccuracy: Float,
    val bearing: Float,
    val speed: Float
)
