package com.fenmelio.appconsent.core.model

/** Same constants as the configuration's Configuration.ConsentableType. */
enum class ConsentableType {
    PURPOSE,
    SPECIAL_PURPOSE,
    FEATURE,
    SPECIAL_FEATURE,
    EXTRA_PURPOSE,
    GEOLOC_ADS,
    GEOLOC_MARKET
}
