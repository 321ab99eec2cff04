package com.valtezo.hdwallpapers.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.beans.ImagesModel

import java.util.ArrayList

/**
 * Call the GridView Adapter
 */
class CatGridAdapter(private var imagesModelArrayList: ArrayList<ImagesModel>,
                     private val onImageClick: OnImageClick) : RecyclerView.Adapter<CatGridAdapter.CatViewHolder>() {
    //ToDo on image click interface
    interface OnImageClick {
        fun onItemImageClick(imagesModel: ImagesModel, position: Int)
    }

    //ToDo for the view holder to get the image and the progress bar for each item
    inner class CatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views must exist in adapter_categories, or assigning a null to these non-null
         * properties throws on creation.
         */
        val ivCategoriesImages: AppCompatImageView = itemView.findViewById(R.id.ivCategoriesImages)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    //ToDo to inflate the view related to the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_categories, parent, false)
        return CatViewHolder(v)
    }

    //ToDo Here we mainly initialize all our required view and set the values based on our need
    override fun onBindViewHolder(holder: CatViewHolder, position: Int) {
        val imagesModel: ImagesModel = imagesModelArrayList[position]

        // DiskCacheStrategy.ALL keeps both the downloaded original and the resized result on disk,
        // so rebinding the same url can skip the network.
        Glide.with(holder.itemView.context)
                .load(imagesModel.image_url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide go on to its normal failure handling; the spinner
                    // is hidden here so it never keeps turning over a failed image.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        holder.progressBar.visibility = View.GONE
                        return false
                    }

                    // Returning false lets Glide put the drawable into the image view itself; this
                    // callback only hides the spinner.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.progressBar.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.ivCategoriesImages)

        // Hands the caller both the model and its index, so it needs no lookup of its own.
        holder.itemView.setOnClickListener {
            onImageClick.onItemImageClick(imagesModel,position)
        }

    }

    //ToDo override a method with return type of arraylist size
    override fun getItemCount(): Int {
        return imagesModelArrayList.size
    }


}
