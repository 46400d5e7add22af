package com.vellara.app.root

private val PACKAGE_NAME = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

/**
 * True only for an Android package name (two or more dot-separated segments of letters, digits
 * and underscores, each starting with a letter), so nothing else can reach a shell command.
 */
fun isValidPackageName(name: String): Boolean = name.length <= 255 && PACKAGE_NAME.matches(name)
