/*
 * Holds one home banner and derives its accent color. The rgb triple embedded in imageUrl as
 * color=rgb(r,g,b) becomes a hex string and is parsed; if there is none, the R.string.main_color
 * resource is used. The result is cached in the private color field, which getColor fills lazily
 * and setColor overwrites.
 */
package com.garrero.app.partHome.bean

import android.graphics.Color
import com.lib.libcommon.util.ViewUtils
import com.lib.libcommon.bean.BaseBean
import com.garrero.app.MyApplication
import com.garrero.app.R

class BannerBean(
    var imageUrl: String? = null,
    var name: String? = null,
    var comicChapterName: String? = null,
    var viewMethod: Int? = null,
    var id: Int? = null,
    var contentType:Int?=null,
    var content:String?=null,
    var skipUrl:String?=null,
    var comicWorkId:Int?=null,
    var comicWorkName:String?=null,
    var chapterId:Int?=null,
) : BaseBean() {
    private var color:Int?=null

    // Reads the "color=rgb(r,g,b)" part of the image URL, falling back to the main color
    private fun getColorInUrl():Int?{
        // The lookbehind keeps only the digits, so a URL containing color=rgb(12,200,7) yields
        // 12,200,7. A space after a comma prevents any match.
        val regex = "(?<=color=rgb\\()\\d{1,3},\\d{1,3},\\d{1,3}".toRegex()
        val dealColor = regex.find(imageUrl?:"")?.value?.split(",")
        MyApplication.getApp()
        val rgb = if (dealColor?.isNotEmpty() == true && dealColor.size >= 3){
            String.format(String.format("#%02x%02x%02x",
                ViewUtils.parseColorPart(dealColor[0]),
                ViewUtils.parseColorPart(dealColor[1]),
                ViewUtils.parseColorPart(dealColor[2]),
                ))
        } else {
            ViewUtils.getStringRes(R.string.main_color)
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        color = Color.parseColor(rgb)
        return color
    }

    fun getColor():Int{
        if (color == null){
            color = getColorInUrl()?:run {
                MyApplication.getApp()
                Color.parseColor(ViewUtils.getStringRes(R.string.main_color))
            }
        }
        return color!!
    }

    /**
     * A null argument resets the color to the main color resource.
     */
    fun setColor(color: String?){
        MyApplication.getApp()
        this.color = Color.parseColor(color ?: ViewUtils.getStringRes(R.string.main_color))
    }

}
