/*
 * Supplies ViewPager pages, one per ImagesModel, each showing that model's image_url in a Fresco
 * SimpleDraweeView with a progress bar while it loads. instantiateItem inflates the page, attaches
 * it and returns the page view itself as the key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.valtezo.hdwallpapers.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.view.SimpleDraweeView
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.beans.ImagesModel

import java.util.ArrayList

/**
 * Call the Pager Adapter
 */
class SingleImageViewPagerAdapter(private var imagesModelArrayList: ArrayList<ImagesModel>): PagerAdapter() {

    private lateinit var draweeView : SimpleDraweeView

    override fun isViewFromObject( view: View, obj: Any): Boolean {
        // Identity comparison works because instantiateItem returns the inflated page view as its
        // key.
        return view === obj
    }

    override fun getCount(): Int {
        return imagesModelArrayList.size
    }

    //ToDo create a view for the full image layout for a particular position
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imagesModel: ImagesModel = imagesModelArrayList[position]
        // attachToRoot is false because the page is added explicitly with addView below.
        val pagerData = LayoutInflater.from(container.context).inflate(R.layout.adapter_fullimage, container, false)
        val uri = Uri.parse(imagesModel.image_url)
        draweeView = pagerData.findViewById<SimpleDraweeView>(R.id.my_image_view)
        draweeView.hierarchy.setProgressBarImage(ProgressBarDrawable())
        draweeView.setImageURI(uri)
        container.addView(pagerData)
        return pagerData
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the page view itself, so the cast matches what instantiateItem returned.
        container.removeView(obj as View)
    }
}
