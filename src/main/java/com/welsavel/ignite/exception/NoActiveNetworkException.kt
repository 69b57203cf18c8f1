/*
 * Exception whose default message reports that there is no internet connection.
 */
package com.welsavel.ignite.exception

class NoActiveNetworkException @JvmOverloads constructor(message: String = "No Internet Connection") :
  Exception(
    message
  )
