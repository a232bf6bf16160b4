/*
 * Contract for anything that can show or hide a progress indicator on request.
 */
package com.pritano.interfaces

interface ProgressProvider {
    fun toggleProgress(show: Boolean)
}
