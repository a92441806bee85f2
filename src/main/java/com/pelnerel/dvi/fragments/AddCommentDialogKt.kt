@file:JvmName("AddCommentDialogKt")

package com.pelnerel.dvi.fragments

/**
 * These keys are file-private, so only code in this file can see them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
