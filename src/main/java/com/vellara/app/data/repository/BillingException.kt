/*
 * An exception that carries an AuthError and uses that error's message as its own.
 */
package com.vellara.app.data.repository

class BillingException(val error: AuthError) : Exception(error.message)
