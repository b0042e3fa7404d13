/*
 * Carries a failure message; deleteSavedOption wraps the server's error string in it.
 */
package com.payu.base.models

class ErrorResponse(var errorMessage: String? = null)
