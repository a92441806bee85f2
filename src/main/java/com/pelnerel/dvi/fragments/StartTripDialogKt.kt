package com.pelnerel.dvi.fragments
