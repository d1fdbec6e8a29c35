// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves:
// the app only shows a picture in it, so a plain ImageView does that work.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
