// Stand-in for the CarouselView library (com.synnapps:carouselview), which no registry here serves:
// only the members the app calls. A ViewPager whose pages are ImageViews filled by the ImageListener.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}

fun interface ImageClickListener {
    fun onClick(position: Int)
}

/**
 * Unlike the library's CarouselView, this stub draws no page indicator and never advances pages by
 * itself, so pages change only when the user swipes.
 */
class CarouselView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var imageListener: ImageListener? = null
    private var imageClickListener: ImageClickListener? = null

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var pageCount = 0
        set(value) {
            field = value
            pager.adapter = object : PagerAdapter() {
                override fun getCount() = value
                override fun isViewFromObject(view: View, page: Any) = view === page
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val imageView = ImageView(context)
                    imageListener?.setImageForPosition(position, imageView)
                    imageView.setOnClickListener { imageClickListener?.onClick(position) }
                    container.addView(imageView)
                    return imageView
                }
                override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
            }
        }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun setImageClickListener(listener: ImageClickListener) {
        imageClickListener = listener
    }
}
