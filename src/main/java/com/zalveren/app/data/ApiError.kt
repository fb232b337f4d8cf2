package com.zalveren.app.data

/**
 * [code] is the HTTP status, or 0 when no response could be read.
 * [message] is a user-facing string.
 */
class ApiError(message: String, val code: Int) : Exception(message)
