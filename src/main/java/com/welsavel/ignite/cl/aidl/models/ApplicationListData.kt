/*
 * Groups a list of Application entries into one payload object.
 */
package com.welsavel.ignite.cl.aidl.models

data class ApplicationListData(val applications: List<Application>)
