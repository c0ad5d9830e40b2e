/*
 * Fixed set of five tabs, each carrying a display label.
 */
package com.tellevo.apk.ui.shell

enum class MainTab(val label: String) { Home("Home"), Gigs("Gigs"), Jobs("Jobs"), Messages("Messages"), Profile("Profile") }
