/*
 * Finds an image item's views once, at construction; the !! makes a layout without R.id.image or
 * R.id.delete fail at once, and hierarchy is a new default Drawee hierarchy.
 */
package app.view.util.holder

import android.view.View
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.garrero.app.R

// 添加图片控件中的一项: 图片与删除按钮
class PictureItemHolder(val container: View) {
    val image: SimpleDraweeView = container.findViewById(R.id.image)!!
    val deleteView: View = container.findViewById(R.id.delete)!!
    val hierarchy = GenericDraweeHierarchyBuilder(container.resources).build()
}
