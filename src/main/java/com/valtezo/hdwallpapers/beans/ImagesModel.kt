package com.valtezo.hdwallpapers.beans

import java.io.Serializable

/**
 * One image of a category. Serializable, as the whole list travels in an Intent extra.
 */
class ImagesModel : Serializable {
    var image_url: String? = null
}
