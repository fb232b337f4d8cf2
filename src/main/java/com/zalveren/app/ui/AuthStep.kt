/*
 * Defines three fixed steps, Intro, Login and Signup, as enum constants.
 */
package com.zalveren.app.ui

enum class AuthStep {
    Intro, Login, Signup,
}
