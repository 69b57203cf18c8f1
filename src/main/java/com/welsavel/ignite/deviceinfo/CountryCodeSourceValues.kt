package com.welsavel.ignite.deviceinfo

/** The device's country (ISO code, upper case) and where it was read: "sim", "network", "csc" or "locale". */
data class CountryCodeSourceValues(val countryCode: String?, val countrySource: String?)
