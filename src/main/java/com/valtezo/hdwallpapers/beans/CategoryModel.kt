/*
 * Holds one category's id, image source and display name, all nullable.
 */
package com.valtezo.hdwallpapers.beans

class CategoryModel {
    var cat_id: String? = null
    var cat_image: String? = null
    var cat_name: String? = null
}
