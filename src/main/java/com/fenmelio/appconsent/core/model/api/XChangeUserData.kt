package com.fenmelio.appconsent.core.model.api

/** User data the host app shares with the exchange service; unstructuredData is free text (the app sends JSON). */
class XChangeUserData private constructor(val unstructuredData: String) {

    class Builder {
        private var unstructuredData: String = ""

        fun unstructuredData(unstructuredData: String): Builder = apply { this.unstructuredData = unstructuredData }

        fun build(): XChangeUserData = XChangeUserData(unstructuredData)
    }
}
