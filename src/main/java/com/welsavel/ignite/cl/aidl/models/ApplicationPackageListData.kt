/*
 * Groups a list of updatable ApplicationPackage entries into one payload object.
 */
package com.welsavel.ignite.cl.aidl.models

data class ApplicationPackageListData(val packages: List<ApplicationPackage>)
