package com.valtezo.hdwallpapers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valtezo.hdwallpapers.R
import com.valtezo.hdwallpapers.beans.CategoryModel

import java.util.ArrayList

/**
 * Call the HomeAdapter
 */
class HomeAdapter(private var categoryArrayList: ArrayList<CategoryModel>,
                  private val onImageClick: OnImageClick):RecyclerView.Adapter<HomeAdapter.HomeHolder>() {
    interface OnImageClick {
        /**
         * Only the index is passed, so the caller must read the category from its own list in the
         * same order.
         */
        fun onImageClick(position: Int)
    }

    inner class HomeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in adapter_home, or assigning a null to these non-null properties
         * throws.
         */
        val ivWallpapers: AppCompatImageView = itemView.findViewById(R.id.ivWallpapers)
        val tvCategoryName: AppCompatTextView = itemView.findViewById(R.id.tvCategoryName)
    }
    //ToDo to inflate the view related to the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeHolder {
        //ToDo Var v for layout inflate
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_home, parent, false)
        //ToDo Return to home holder
        return HomeHolder(v)
    }

    //ToDo Here we mainly initialize all our required view and set the values based on our need
    override fun onBindViewHolder(holder: HomeHolder, position: Int) {
        val categoryModel: CategoryModel = categoryArrayList[position]
        Glide.with(holder.itemView.context).load(categoryModel.cat_image).into(holder.ivWallpapers)
        // A null cat_name leaves the text empty.
        holder.tvCategoryName.text = categoryModel.cat_name
        holder.itemView.setOnClickListener {
            onImageClick.onImageClick(position)
        }
    }

    //ToDo override a method with return type of arraylist size
    override fun getItemCount(): Int {
        return categoryArrayList.size
    }
}
