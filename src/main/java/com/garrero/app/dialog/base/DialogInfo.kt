/*
 * Declares the layout and window size that BaseDialog reads by reflection.
 */
package com.garrero.app.dialog.base

/**
 * Runtime retention is needed because the annotation is read through this::class.annotations.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DialogInfo(
    val layoutId: Int,
    val width: Int,
    val height: Int
)
