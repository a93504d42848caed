// Stand-in for com.esafirm.imagepicker.model.Image (android-image-picker, not served): a picked
// image and the file path it can be read from.
package com.esafirm.imagepicker.model

data class Image(val name: String, val path: String)
