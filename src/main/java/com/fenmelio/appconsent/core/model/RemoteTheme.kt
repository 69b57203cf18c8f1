package com.fenmelio.appconsent.core.model

/**
 * Texts and colours of the notice sent by the consent server.
 * @param texts text key to its localized values (language code to text)
 * @param colors colour key to a colour string such as "#1F6FEB"
 */
data class RemoteTheme(
    val texts: Map<String, Map<String, String>>,
    val colors: Map<String, String>
)
