/*
 * Builds a collapsible filter panel with four rows of tappable tabs (tags, serialization status,
 * sort order, payment type), each row a FlexboxLayout filled from a list of names. Every
 * constructor inflates the same layout into this view, looks up the rows and the collapsible
 * container, collapses it without animation, hooks the expand button, then builds the three fixed
 * name lists from string resources. No tab exists until setTagData runs; it rebuilds all four rows
 * and gives each tab a click listener that holds the tab and this panel. The setXSelected methods
 * store the chosen index in the matching result field and restyle that row, and the xResultName
 * getters read the names back by those indices. Two panels can be linked to each other through
 * attachToParent.
 */
package com.garrero.app.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.garrero.app.R
import com.garrero.app.util.AnimUtil

import com.lib.libcommon.util.getString as getResString
import com.lib.libcommon.util.hide as gone
import com.lib.libcommon.util.invisible
import com.lib.libcommon.util.onClick
import com.lib.libcommon.util.setSize
import com.lib.libcommon.util.show as visible
class MangaSortView : FrameLayout {
    private var root: View
    private val inflater: LayoutInflater

    private lateinit var typeFlex: FlexboxLayout
    private lateinit var statFlex: FlexboxLayout
    private lateinit var sortFlex: FlexboxLayout
    private lateinit var payFlex: FlexboxLayout

    private lateinit var hideContainer: View
    private lateinit var expandButton: View
    private lateinit var expandText: TextView
    private lateinit var arrowIcon: ImageView

    /**
     * Filled in each constructor from string resources with three entries, so statResult must stay
     * in 0..2 for statResultName to work.
     */
    val statNames: List<String>

    /**
     * sortNames and payNames hold three resource strings each; payNames reuses the stat_all string
     * as its first entry.
     */
    val sortNames: List<String>
    val payNames: List<String>
    /**
     * Selected index per row, starting at 0; these are public and never range-checked, so they may
     * hold any value that was assigned.
     */
    var tagResult: Int = 0
    var statResult: Int = 0
    var sortResult: Int = 0
    var payResult: Int = 0
    /**
     * Readable from outside but changed only by setExpanded and the constructors.
     */
    var expanded = true
        private set
    var tagLabel = "作品标签"
    var tagList = ArrayList<String>()
    var tagViews = ArrayList<View>()
    var statLabel: String = "连载状态"
    var statViews = ArrayList<View>()
    var sortLabel: String = "排序类型"
    var sortViews = ArrayList<View>()
    var payLabel: String = "付费类型"
    var payViews = ArrayList<View>()
    /**
     * Plain index lookups: an index outside 0..2 throws IndexOutOfBoundsException.
     */
    val payResultName: String
        get() = payNames[payResult]

    val sortResultName: String
        get() = sortNames[sortResult]

    val statResultName: String
        get() = statNames[statResult]

    /**
     * tagResult defaults to 0, so this throws until setTagData has supplied at least one name.
     */
    val tagResultName: String
        get() = tagList[tagResult]

    /**
     * Carries all four selected indices together in one call.
     */
    interface OnSelectChangedListener {
        fun onChange(tagResult: Int, statResult: Int, sortResult: Int, payResult: Int)
    }

    internal var onSelectChangedListener: OnSelectChangedListener? = null

    /**
     * Peer panel set by attachToParent; this class only stores it.
     */
    internal var parentSortView: MangaSortView? = null

    /**
     * Each of the four constructors runs the same steps. Inflating with this as parent attaches
     * the layout and returns this view, so root is the panel itself. expanded is set true first so
     * that setExpanded(false, false) passes its equality guard and the container starts collapsed
     * with a zero-length animation.
     */
    constructor(context: Context) : super(context) {
        inflater = LayoutInflater.from(context)
        expanded = true

        root = inflater.inflate(R.layout.view_sort, this)
        root.isClickable = true
        root.setOnTouchListener(TouchConsumer.instance)

        typeFlex = root.findViewById(R.id.flexType)
        statFlex = root.findViewById(R.id.flexStat)
        sortFlex = root.findViewById(R.id.flexSort)
        payFlex = root.findViewById(R.id.flexPay)

        hideContainer = root.findViewById(R.id.hideRoot)
        expandButton = root.findViewById(R.id.expandRoot)
        expandText = root.findViewById(R.id.txtExpand)
        arrowIcon = root.findViewById(R.id.iconArrow)

        setExpanded(false, false)

        expandButton.onClick(0L, MangaSortExpandClickListener(this))

        // The name lists are built after the views are set up; they are read later, by setTagData
        // and the name getters.
        statNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.stat_serialized), context.getString(R.string.stat_completed))
        sortNames = listOf(context.getString(R.string.sort_hot), context.getString(R.string.sort_update), context.getString(R.string.sort_add))
        payNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.text_free), context.getString(R.string.text_paid))
    }

    /**
     * Same steps as the single-argument constructor, with the XML attributes passed on to
     * FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflater = LayoutInflater.from(context)
        expanded = true

        root = inflater.inflate(R.layout.view_sort, this)
        root.isClickable = true
        root.setOnTouchListener(TouchConsumer.instance)

        typeFlex = root.findViewById(R.id.flexType)
        statFlex = root.findViewById(R.id.flexStat)
        sortFlex = root.findViewById(R.id.flexSort)
        payFlex = root.findViewById(R.id.flexPay)

        hideContainer = root.findViewById(R.id.hideRoot)
        expandButton = root.findViewById(R.id.expandRoot)
        expandText = root.findViewById(R.id.txtExpand)
        arrowIcon = root.findViewById(R.id.iconArrow)

        setExpanded(false, false)

        expandButton.onClick(0L, MangaSortExpandClickListener(this))

        statNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.stat_serialized), context.getString(R.string.stat_completed))
        sortNames = listOf(context.getString(R.string.sort_hot), context.getString(R.string.sort_update), context.getString(R.string.sort_add))
        payNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.text_free), context.getString(R.string.text_paid))
    }

    /**
     * Same steps again, also passing the default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflater = LayoutInflater.from(context)
        expanded = true

        root = inflater.inflate(R.layout.view_sort, this)
        root.isClickable = true
        root.setOnTouchListener(TouchConsumer.instance)

        typeFlex = root.findViewById(R.id.flexType)
        statFlex = root.findViewById(R.id.flexStat)
        sortFlex = root.findViewById(R.id.flexSort)
        payFlex = root.findViewById(R.id.flexPay)

        hideContainer = root.findViewById(R.id.hideRoot)
        expandButton = root.findViewById(R.id.expandRoot)
        expandText = root.findViewById(R.id.txtExpand)
        arrowIcon = root.findViewById(R.id.iconArrow)

        setExpanded(false, false)

        expandButton.onClick(0L, MangaSortExpandClickListener(this))

        statNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.stat_serialized), context.getString(R.string.stat_completed))
        sortNames = listOf(context.getString(R.string.sort_hot), context.getString(R.string.sort_update), context.getString(R.string.sort_add))
        payNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.text_free), context.getString(R.string.text_paid))
    }

    /**
     * Same steps again, also passing the default style resource.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflater = LayoutInflater.from(context)
        expanded = true

        root = inflater.inflate(R.layout.view_sort, this)
        root.isClickable = true
        root.setOnTouchListener(TouchConsumer.instance)

        typeFlex = root.findViewById(R.id.flexType)
        statFlex = root.findViewById(R.id.flexStat)
        sortFlex = root.findViewById(R.id.flexSort)
        payFlex = root.findViewById(R.id.flexPay)

        hideContainer = root.findViewById(R.id.hideRoot)
        expandButton = root.findViewById(R.id.expandRoot)
        expandText = root.findViewById(R.id.txtExpand)
        arrowIcon = root.findViewById(R.id.iconArrow)

        setExpanded(false, false)

        expandButton.onClick(0L, MangaSortExpandClickListener(this))

        statNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.stat_serialized), context.getString(R.string.stat_completed))
        sortNames = listOf(context.getString(R.string.sort_hot), context.getString(R.string.sort_update), context.getString(R.string.sort_add))
        payNames = listOf(context.getString(R.string.stat_all), context.getString(R.string.text_free), context.getString(R.string.text_paid))
    }

    fun setOnSelectChangedListener(listener: OnSelectChangedListener) {
        onSelectChangedListener = listener
    }

    /**
     * Links two panels both ways: a.attachToParent(b, false) sets a.parentSortView to b, then
     * calls b.attachToParent(a, true), which sets b.parentSortView to a and stops because isFollow
     * is true. Calling with isFollow true links only one way.
     */
    fun attachToParent(parent: MangaSortView, isFollow: Boolean) {
        parentSortView = parent

        if (!isFollow) {
            parent.attachToParent(this, true)
        }
    }

    /**
     * Returns at once when the state is unchanged, so repeated calls do not restart animations.
     * Collapsing animates hideContainer from its current height down to 1 and hides it in the end
     * callback. Expanding shows the container first, grows it from 1 to twice the sort row's
     * height, then resets its height to WRAP_CONTENT.
     */
    fun setExpanded(newState: Boolean, isAnim: Boolean) {
        if (expanded == newState) {
            return
        }

        expanded = newState

        // For example, setExpanded(false, false) gives a length of 0, so the collapse has no
        // visible animation.
        val animLength = if (isAnim) {
            200L
        } else {
            0L
        }

        // One tint colour is used for both arrow icons.
        val color = context.resources.getColor(R.color.text_dark)

        val newIcon: Drawable?

        if (!newState) {
            val anim = AnimUtil(hideContainer, animLength)
            anim.animateHeight(hideContainer.height, 1)
            anim.startAnimations(object : AnimUtil.AnimEndListener {
                override fun animEnd() {
                    hideContainer.gone()
                }
            })

            expandText.text = getResString(R.string.text_sort_collapse)
            // mutate() gives this drawable its own state, so setTint does not recolour other
            // drawables loaded from the same resource.
            newIcon = context.getDrawable(R.drawable.ic_arrow_down)?.apply { mutate() }?.apply { setTint(color) }
        } else {
            hideContainer.visible()
            val fixedItems = 2
            // Example: with the sort row 40 px tall, the container animates up to 80 px; this
            // fixed two-row target only holds until the end callback switches to WRAP_CONTENT.
            val heightLimit = sortFlex.height * fixedItems

            // Expanding always animates, regardless of isAnim
            val anim = AnimUtil(hideContainer, 200L)
            anim.animateHeight(1, heightLimit)
            anim.startAnimations(object : AnimUtil.AnimEndListener {
                override fun animEnd() {
                    hideContainer.setSize(height = ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            })

            expandText.text = getResString(R.string.text_sort_expand)
            newIcon = context.getDrawable(R.drawable.ic_triangle)?.apply { mutate() }?.apply { setTint(color) }
        }

        // getDrawable can return null, in which case the arrow image is cleared.
        arrowIcon.setImageDrawable(newIcon)
    }

    /**
     * The four tab stylers only recolour the tabName text, and two of them also change
     * selectedLine. Tag tabs use Selected and UnselectedHideLine, while the other rows use Normal
     * and Unselected.
     */
    fun setTabNormal(tabRoot: View) {
        val txt = tabRoot.findViewById<TextView>(R.id.tabName)

        txt.setTextColor(context.resources.getColor(R.color.colorPrimary))
    }

    fun setTabSelected(tabRoot: View) {
        val txt = tabRoot.findViewById<TextView>(R.id.tabName)
        val line = tabRoot.findViewById<View>(R.id.selectedLine)

        txt.setTextColor(context.resources.getColor(R.color.white))
        line.visible()
    }

    fun setTabUnselected(tabRoot: View) {
        val txt = tabRoot.findViewById<TextView>(R.id.tabName)

        txt.setTextColor(context.resources.getColor(R.color.text_gray))
    }

    fun setTabUnselectedHideLine(tabRoot: View) {
        val txt = tabRoot.findViewById<TextView>(R.id.tabName)
        val line = tabRoot.findViewById<View>(R.id.selectedLine)

        txt.setTextColor(context.resources.getColor(R.color.text_gray))
        line.invisible()
    }

    /**
     * Rebuilds all four rows, not only the tags. For each row it clears the FlexboxLayout and its
     * view list, then inflates one tab per name and adds it to both, so list position matches
     * child order. Index 0 gets the chosen style, and each tab gets its index as tag and its row's
     * listener. The result fields keep their values.
     */
    fun setTagData(names: List<String>) {
        tagList.clear()
        tagViews.clear()

        // addAll copies the elements, so later changes to the caller's list do not affect tagList.
        tagList.addAll(names)

        typeFlex.removeAllViews()
        tagViews.clear()
        for ((index, name) in tagList.withIndex()) {
            // With a null parent, the layout params of the tab layout's root are not applied;
            // addView gives the tab the FlexboxLayout's default params.
            val tab = inflater.inflate(R.layout.view_mangasort_normal_tab, null)
            typeFlex.addView(tab)
            tagViews.add(tab)

            val txt = tab.findViewById<TextView>(R.id.tabName)

            txt.text = name

            if (index == 0) {
                setTabSelected(tab)
            } else {
                setTabUnselectedHideLine(tab)
            }

            // The position is stored as the view tag; the listener is built with the tab and this
            // panel.
            tab.tag = index

            tab.onClick(onClickListener = MangaSortTagClickListener(tab, this))
        }

        statFlex.removeAllViews()
        statViews.clear()
        for ((index, name) in statNames.withIndex()) {
            // Status, sort and pay rows use the special tab layout and the Normal and Unselected
            // styling.
            val tab = inflater.inflate(R.layout.view_mangasort_special_tab, null)
            statFlex.addView(tab)
            statViews.add(tab)

            val txt = tab.findViewById<TextView>(R.id.tabName)

            txt.text = name

            if (index == 0) {
                setTabNormal(tab)
            } else {
                setTabUnselected(tab)
            }

            tab.tag = index

            tab.onClick(onClickListener = MangaSortStatClickListener(tab, this))
        }

        sortFlex.removeAllViews()
        sortViews.clear()
        for ((index, name) in sortNames.withIndex()) {
            val tab = inflater.inflate(R.layout.view_mangasort_special_tab, null)
            sortFlex.addView(tab)
            sortViews.add(tab)

            val txt = tab.findViewById<TextView>(R.id.tabName)

            txt.text = name

            if (index == 0) {
                setTabNormal(tab)
            } else {
                setTabUnselected(tab)
            }

            tab.tag = index

            tab.onClick(onClickListener = MangaSortOrderClickListener(tab, this))
        }

        payFlex.removeAllViews()
        payViews.clear()
        for ((index, name) in payNames.withIndex()) {
            val tab = inflater.inflate(R.layout.view_mangasort_special_tab, null)
            payFlex.addView(tab)
            payViews.add(tab)

            val txt = tab.findViewById<TextView>(R.id.tabName)

            txt.text = name

            if (index == 0) {
                setTabNormal(tab)
            } else {
                setTabUnselected(tab)
            }

            tab.tag = index

            tab.onClick(onClickListener = MangaSortPayClickListener(tab, this))
        }
    }

    /**
     * Stores index without a range check, then restyles every tag tab. An out-of-range index
     * leaves every tab unselected, and tagResultName then throws.
     */
    fun setTagSelected(index: Int) {
        tagResult = index

        for ((i, view) in tagViews.withIndex()) {
            if (i == index) {
                setTabSelected(view)
            } else {
                setTabUnselectedHideLine(view)
            }
        }
    }

    /**
     * Same pattern as setTagSelected for the status row, using Normal and Unselected, which only
     * recolour the text.
     */
    fun setStatSelected(index: Int) {
        statResult = index

        for ((i, view) in statViews.withIndex()) {
            if (i == index) {
                setTabNormal(view)
            } else {
                setTabUnselected(view)
            }
        }
    }

    /**
     * Same pattern for the sort row; an index outside 0..2 makes sortResultName throw.
     */
    fun setSortSelected(index: Int) {
        sortResult = index

        for ((i, view) in sortViews.withIndex()) {
            if (i == index) {
                setTabNormal(view)
            } else {
                setTabUnselected(view)
            }
        }
    }

    /**
     * Same pattern for the pay row; an index outside 0..2 makes payResultName throw.
     */
    fun setPaySelected(index: Int) {
        payResult = index

        for ((i, view) in payViews.withIndex()) {
            if (i == index) {
                setTabNormal(view)
            } else {
                setTabUnselected(view)
            }
        }
    }
}
