/*
 * Colours the parts of srcStr that match keywords with the accent colour. split("") breaks the
 * trimmed keywords into single characters, so each character is coloured everywhere it occurs. For
 * example, keywords "ab" in "abca" colours positions 0, 3 and 1. A null or empty srcStr gives an
 * empty result, and missing keywords return the text unstyled.
 */
package text.highlight

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.garrero.app.R
import com.lib.libcommon.util.getColor
/**
 * 高亮搜索关键字
 */
fun highlightKeywords(srcStr: String?, keywords: String?): SpannableString {
    if (srcStr == null || srcStr.isEmpty()) return SpannableString("")
    if (keywords == null || keywords.isEmpty()) return SpannableString(srcStr)

    val spannableString = SpannableString(srcStr)
    val keywordArray = keywords.trim().split("")

    val indexArray = mutableListOf<Int>()
    for (keyword in keywordArray) {
        // Blank pieces are skipped, including spaces and the empty ends that split produces.
        if (keyword.isBlank()) continue

        var indexOf = srcStr.indexOf(keyword)
        if (indexOf != -1) {
            indexArray.add(indexOf)
        }
        while (indexOf != -1) {
            // Searching from the previous index plus one also finds overlapping matches.
            indexOf = srcStr.indexOf(keyword, indexOf + 1)
            if (indexOf != -1) {
                indexArray.add(indexOf)
            }
        }

        for (index in indexArray) {
            spannableString.setSpan(
                ForegroundColorSpan(getColor(R.color.colorAccent)),
                index,
                index + keyword.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // Clearing the list keeps one character's positions from being coloured again for the
        // next.
        indexArray.clear()
    }

    return spannableString
}
