/*
 * Holds one vehicle type record; active is a String, not a Boolean.
 */
package com.pelnerel.dvi.models

data class VehicleTypes (
    val id : String,
    val assetId : String,
    val description : String,
    val active : String)
