package com.pelnerel.dvi.fragments.inspection

/**
 * These are the same keys InspectionIssueDialog uses for its arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
