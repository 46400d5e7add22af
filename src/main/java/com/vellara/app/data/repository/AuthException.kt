package com.vellara.app.data.repository

/**
 * Se lanza desde [AuthRepository] ante un fallo de autenticación, con un [AuthError]
 * ya normalizado.
 *
 * @param error error ya traducido.
 */
class AuthException(val error: AuthError) : Exception(error.message)
