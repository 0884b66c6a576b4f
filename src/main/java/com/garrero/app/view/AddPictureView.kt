/*
 * Shows a wrapping row of square, rounded picture tiles, ending with an "add" tile while fewer
 * than maxCount pictures are held. Pictures come from two lists: uploaded PicBean entries in
 * urlList take the first display positions, and local file paths in pathList follow them.
 * isUploaded and getListPosition map a tile index into the right list. refresh() rebinds tiles to
 * this combined list, inflating tiles through addItemView when short and dropping trailing tiles
 * when in excess, so it must run after every list change. onClick finds the tapped tile by child
 * index and routes delete taps to list removal and image taps to the client callbacks set through
 * the setters.
 */
package com.garrero.app.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.facebook.drawee.generic.RoundingParams
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.lib.framework.utils.ToastUtil
import com.garrero.app.R
import com.garrero.app.partGeneral.bean.PicBean

import com.lib.libcommon.util.dp as dp2px
import com.lib.libcommon.util.dp2pxF
import com.lib.libcommon.util.getString
import com.lib.libcommon.util.hide
import com.lib.libcommon.util.inflate
import com.lib.libcommon.util.margin
import com.lib.libcommon.util.setSize
import com.lib.libcommon.util.show
import app.view.util.holder.PictureItemHolder

import java.io.File

/**
 * 动态添加图片列表视图
 */
class AddPictureView : FlexboxLayout, View.OnClickListener {

    /**
     * Kept only so the constructor can read the styled attributes.
     */
    private var attributes: AttributeSet? = null

    // 视图支持的最大图片张数
    var maxCount = 6

    // 添加图片按钮的图标
    private var addIconResId: Int = -1

    // 图片未加载前展示的占位图
    private var placeholderResId: Int = -1
    // 图片加载失败时展示的图
    private var backgroundResId: Int = -1

    // 外部图片地址
    private val pathList: MutableList<String> = ArrayList()
    /**
     * Uploaded pictures, always shown before local paths, so tile i with i < urlList.size shows
     * urlList[i]; callers that change this list directly must call refresh().
     */
    val urlList: MutableList<PicBean> = ArrayList()

    /**
     * 图片Item的View引用列表
     * 每个图片块都有一个Item
     * Item是重复使用的，附加的图片会变更Item所在的位置
     */
    private val itemViews: MutableList<PictureItemHolder> = ArrayList()

    // 添加图片后的回调
    var afterImgAddedListener: View.OnClickListener? = null
    // 图片被点击的回调
    private var imageClickListener: (picPath : String, position : Int, isUploaded : Boolean) -> Unit = { _, _, _ -> }
    // 添加新图片被点击的回调，可以在这个回调里跳转到相册或网络url提交
    private var addClickListener: (withImageCount: Int) -> Unit = {}

    // 图片框圆角
    private var cornerRadius: Float = 0f
    // 图片框尺寸px
    private var itemSize: Float = 0f
    // 列表图片间的间距px
    private var itemSpacing: Float = 0f


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Without attrs, the fields keep their initial values: radius, size and spacing 0, resource
     * ids -1.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attributes = attrs

        // 测量方向
        flexDirection = FlexDirection.ROW
        // 子项的换行方式
        flexWrap = FlexWrap.WRAP
        // 子项的对齐基准， 作用于 justify_content
        justifyContent = JustifyContent.FLEX_START

        attributes?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.AddPictureView)
            maxCount = a.getInteger(R.styleable.AddPictureView_apMaxCount, maxCount)
            cornerRadius = a.getDimension(R.styleable.AddPictureView_apCornerRadius, dp2pxF(8))
            itemSize = a.getDimension(R.styleable.AddPictureView_apItemSize, dp2pxF(49))
            // Spacing is the attribute minus 3dp, clamped at zero; the default 8dp gives 5dp.
            itemSpacing = a.getDimension(R.styleable.AddPictureView_apItemSpacing, dp2pxF(8)) - dp2pxF(3)
            if (itemSpacing < 0) {
                itemSpacing = 0f
            }
            addIconResId = a.getResourceId(R.styleable.AddPictureView_apAddIcon, 2131623961)
            placeholderResId = a.getResourceId(R.styleable.AddPictureView_apPlaceholder, 2131623991)
            backgroundResId = a.getResourceId(R.styleable.AddPictureView_apItemBackground, 2131623991)
            a.recycle()
        }

        // 首次初始化，先去掉所谓的预览样式所添加的子项
        removeAllViews()

        /**
         * 预设第一项添加图片的图标
         * 其它刷新图片后再通过 addItemView() 或删除动态补齐展示样式
         */
        addItemView().run {
            // No pictures exist yet, so the single tile is the add tile, without a delete marker.
            this.deleteView.hide()
            this.image.setImageURI("res://mipmap/$addIconResId")
        }
    }

    /**
     * Appends the inflated tile both as the last child and to itemViews, so child index and
     * itemViews index stay equal. It then applies rounded corners, failure and placeholder
     * drawables and the itemSize square, and routes image and delete clicks to onClick. The holder
     * is returned so a caller can turn it into the add tile.
     */
    fun addItemView() : PictureItemHolder {
        val item = context.inflate(2131493007)
        addView(item)
        PictureItemHolder(item).apply holder@{
            margin(container, end = dp2px(itemSpacing))

            itemViews.add(this)
            val cr = cornerRadius
            // 应用圆角框
            this.hierarchy.apply {
                // Reuses the holder's existing RoundingParams when present, otherwise creates one.
                roundingParams =
                    (roundingParams ?: RoundingParams()).apply {
                        setCornersRadius(cr)
                    }
            }
            this.image.apply {
                hierarchy = this@holder.hierarchy
            }
            // 加载失败图
            this.hierarchy.apply {
                setFailureImage(image.context.getDrawable(backgroundResId))
            }
            this.image.apply {
                hierarchy = this@holder.hierarchy
            }
            // 默认图
            this.hierarchy.apply {
                setPlaceholderImage(image.context.getDrawable(placeholderResId))
            }
            this.image.apply {
                hierarchy = this@holder.hierarchy
            }

            // 控制尺寸
            image.setSize(itemSize.toInt(), itemSize.toInt())

            image.setOnClickListener(this@AddPictureView)
            deleteView.setOnClickListener(this@AddPictureView)
        }.let {
            return it
        }
    }

    /**
     * 刷新图片
     */
    fun refresh() {
        // max is min(size, maxCount); with 8 pictures and a cap of 6, only the first 6 combined
        // entries get tiles.
        var max = size
        if (size >= maxCount) {
            max = maxCount
        } else if (size < maxCount) {
            max = size
        }

        (0 until max).forEach {
            // 图片框不足时补齐
            if (it >= itemViews.size) {
                // Tiles are added one per missing index, so itemViews grows to exactly it + 1.
                addItemView()
            }
            // 添加图片操作是要添加到指定的图片框(Item)里，
            if (isUploaded(it)) {
                // With 2 uploaded and 3 local pictures, tiles 0 and 1 load URLs, and tile 2 loads
                // pathList[0], since getListPosition(2) is 0.
                itemViews[it].image.setImageURI(Uri.parse(urlList[getListPosition(it)].url))
            } else {
                val file = File(pathList[getListPosition(it)])
                itemViews[it].image.setImageURI(Uri.fromFile(file))
            }
            // 在图片上展示删除的标识
            itemViews[it].deleteView.show()
            // The tag stores the tile index; onClick itself finds the tile through indexOfChild.
            itemViews[it].deleteView.tag = it
        }

        /**
         * 还有添加图片的空间，必有一个预览的样式的添加内容
         */
        if (max < maxCount) {
            // 图片未达到最大数量，而列表又没有数据的情况，要补齐至尾个空位
            if (itemViews.size < max + 1) {
                // Needed when every existing tile already holds a picture, so there is room for
                // one more add tile.
                addItemView()
            }
            itemViews.last().run {
                this.deleteView.hide()
                this.image.setImageURI("res://mipmap/$addIconResId")
            }
        }

        // 未达到最大数量，动态容器视图应有的数量为，图片数+1
        var destContainerCount = if (max < maxCount) max + 1 else max
        // The target is max + 1 tiles below the cap and max at the cap: 3 pictures with a cap of 6
        // keep 4 tiles, 6 pictures keep 6 with no add tile. Trailing tiles leave both the layout
        // and itemViews so their indices stay aligned.
        while (destContainerCount < itemViews.size) {
            // 对不需要的图片框进行昭告天下删除
            removeView(itemViews[itemViews.size - 1].container)
            itemViews.removeAt(itemViews.size - 1)
        }
    }

    override fun onClick(v: View) {
        // Image and delete views sit two levels below the tile root; the cast throws if that root
        // is not a RelativeLayout.
        val itemView = v.parent.parent as RelativeLayout
        // 点击的是本视图下的项
        val p = indexOfChild(itemView)

        when (v.id) {
            // 删除本张图片
            R.id.delete -> {
                // Delete taps on tiles past the picture list are ignored.
                if (p < 0 || p >= size) {
                    return
                }
                // 删除图片
                if (size != 0 && p <= size - 1 && p >= 0) {
                    if (isUploaded(p)) {
                        urlList.removeAt(getListPosition(p))
                    } else {
                        pathList.removeAt(getListPosition(p))
                    }
                    refresh()
                }
                refresh()
            }
            // 点击图片框
            R.id.image -> {
                // Indices below size are pictures. Any other tile is the add tile, whose callback
                // gets the remaining capacity: a cap of 6 with 2 pictures passes 4.
                if (p in 0 until size) {
                    val currentPicUrl = if (isUploaded(p)) {
                        urlList[getListPosition(p)].run { url ?: "" }
                    } else {
                        pathList[getListPosition(p)]
                    }
                    // A null uploaded url is reported as an empty string.
                    imageClickListener.invoke(currentPicUrl, p, isUploaded(p))
                } else {
                    addClickListener.invoke(maxCount - size)
                }
            }
        }
    }

    /**
     * Replaces only the local paths. pathList is cleared first, so size here counts uploaded
     * pictures alone. If those already fill the cap, a toast shows and nothing is added. If the
     * total would pass the cap, a toast shows and only the first maxCount - size paths are kept: 2
     * uploaded, a cap of 6 and 7 paths keep 4. afterImgAddedListener fires only when paths were
     * added.
     */
    fun setAll(path: List<String>) {
        pathList.clear()
        if (!path.isNullOrEmpty()) {
            if (size >= maxCount) {
                ToastUtil.showLong(
                    getString(
                        2131755498,
                        maxCount.toString()
                    )
                )
            } else {
                if (size + path.size > maxCount) {
                    ToastUtil.showLong(
                        getString(
                            2131755498,
                            maxCount.toString()
                        )
                    )
                    (0 until maxCount - size).forEach {
                        pathList.add(path[it])
                    }
                } else {
                    pathList.addAll(path)
                }
                refresh()
                afterImgAddedListener?.onClick(this)
            }
        }
        // Also covers empty input, which leaves only the uploaded tiles.
        refresh()
    }

    /**
     * 图片是否已绑定远程url
     */
    fun isUploaded(index: Int): Boolean {
        // Uploaded pictures occupy indices 0 through urlList.size - 1.
        return index < urlList.size
    }

    /**
     * 当前图列表下标转换为数据列表下标
     */
    fun getListPosition(index: Int): Int {
        // With urlList.size 2, index 1 maps to urlList[1] and index 3 to pathList[1].
        return if (!isUploaded(index)) index - urlList.size else index
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getPathList(): List<String>? {
        return pathList
    }

    /**
     * 列表的图片数量
     */
    val size: Int
        get() {
            // The raw total of both lists; refresh shows at most maxCount of them.
            var count = pathList.size
            count += urlList.size
            return count
        }

    fun getUploadedList(): List<PicBean>? {
        return urlList
    }

    /**
     * The callback receives the number of pictures that can still be added.
     */
    fun setAddClick(add: (withImageCount: Int) -> Unit) {
        addClickListener = add
    }

    fun setAfterImgAdded(afterImgAdded: View.OnClickListener) {
        afterImgAddedListener = afterImgAdded
    }

    fun setImageOnClickListener(listener: (picPath : String, position : Int, isUploaded : Boolean) -> Unit) {
        imageClickListener = listener
    }

}
