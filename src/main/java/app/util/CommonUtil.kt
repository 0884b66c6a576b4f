/*
 * Small inline helpers for string building, logging, error callbacks and Kotlin runtime checks,
 * each wrapping one or a few calls. The suppression lets the code use members internal to the
 * Kotlin standard library, such as the Result constructor and throwOnFailure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Intent
import android.graphics.Canvas
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.share.ErrorListener
import com.lib.libcommon.util.closeChannel
import app.net.error.ErrorInfo
import com.lib.framework.BaseApplication
import com.tencent.tauth.IUiListener
import com.umeng.commonsdk.debug.UMLogUtils
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import kotlin.throwOnFailure
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

/**
 * Linear remap of the receiver: for 5f.mapRange(2f, 3f, 1f), (5 - 2) * 3 + 1 = 10f.
 */
inline fun Float.mapRange(start: Float, factor: Float, offset: Float): Float {
    return (this - start) * factor + offset
}

/**
 * The index is not checked here, so a value outside 0 until length throws from the CharSequence
 * get.
 */
inline fun CharSequence.mapCharAt(index: Int, transform: (Char) -> Any?): Any? {
    return transform(this[index])
}

fun RecyclerView.appendExceptionLabel(builder: StringBuilder): String {
    // Returns the builder's whole contents, including anything appended before the label.
    return builder.append(exceptionLabel()).toString()
}

inline fun Class<*>.appendSimpleNames(builder: StringBuilder, first: String, second: String): String {
    // The simple name is written twice: String::class.java with " and " and "." appends "String
    // and String." to the builder.
    builder.append(this.simpleName)
    builder.append(first)
    builder.append(this.simpleName)
    builder.append(second)
    return builder.toString()
}

inline fun String.concatInt(stem: Int): String {
    return this + stem
}

inline fun String.concatLong(stem: Long): String {
    return this + stem
}

/**
 * A null stem is rendered as the text null, so "id=".concatObject(null) gives "id=null".
 */
inline fun String.concatObject(stem: Any?): String {
    return this + stem
}

inline fun String.concatThree(stem: String, stem2: String): String {
    return this + stem + stem2
}

inline fun String.concatFive(stem: String, stem2: String, stem3: String, stem4: String): String {
    return this + stem + stem2 + stem3 + stem4
}

inline fun String.appendUmengUrl(builder: StringBuilder): String {
    return builder.append(UMLogUtils.makeUrl(this)).toString()
}

inline fun String.concatType(stem: Type): String {
    return this + stem
}

inline fun StringBuilder.appendIntAndString(i: Int, s: String): String {
    this.append(i)
    this.append(s)
    return this.toString()
}

inline fun StringBuilder.appendBoxedIntAndString(i2: Int?, s: String): String {
    this.append(i2)
    this.append(s)
    return this.toString()
}

inline fun StringBuilder.appendTwoStrings(s1: String, s2: String): String {
    this.append(s1)
    this.append(s2)
    return this.toString()
}

inline fun StringBuilder.appendBooleanAndString(b: Boolean, s: String): String {
    this.append(b)
    this.append(s)
    return this.toString()
}

/**
 * These builders return the StringBuilder rather than a String so callers can keep appending.
 */
inline fun Char.newBuilderFromChar(): StringBuilder {
    return StringBuilder().append(this)
}

inline fun String.newBuilderFromString(): StringBuilder {
    return StringBuilder().append(this)
}

inline fun String.newBuilderWithInt(i: Int, s: String): StringBuilder {
    return StringBuilder().append(this).append(i).append(s)
}

inline fun String.newBuilderPair(s: String): StringBuilder {
    return StringBuilder().append(this).append(s)
}

inline fun <K, V> LinkedHashMap<K, ArrayList<V>>.putNewList(key: K): ArrayList<V> {
    val n = ArrayList<V>()
    // Replaces any list already stored under key; the old list is dropped from the map, and the
    // caller fills the returned empty one.
    this[key] = n
    return n
}

inline fun <K, V> MutableMap<K, ArrayList<V>>.putNewList(key: K): ArrayList<V> {
    val n = ArrayList<V>()
    this[key] = n
    return n
}

inline fun Any?.newIntRef(): Ref.IntRef {
    // Throws the wrapped exception when the receiver is a Result failure value; otherwise the
    // receiver is ignored and a fresh IntRef with element 0 is returned.
    Result<Any?>(this).throwOnFailure()
    return Ref.IntRef()
}

// 在内联 finally 标记之间恢复画布
fun restoreCanvasSafely(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    // restoreToCount pops every save level above saveCount at once, so saves nested after it are
    // discarded together.
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(endMarker)
}

inline fun notifyQQError(code: Int, message: String, detail: String, listener: IUiListener) {
    // code, message and detail are passed through unchecked inside one ErrorInfo; notifyError
    // below does the same for an ErrorListener.
    listener.onError(ErrorInfo(code, message, detail))
}

inline fun notifyError(code: Int, message: String, detail: String, listener: ErrorListener) {
    listener.onError(ErrorInfo(code, message, detail))
}

// 在内联 finally 标记之间关闭通道
fun closeChannelSafely(startMarker: Int, channel: ReceiveChannel<*>, cause: Throwable, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    channel.closeChannel(cause)
    InlineMarker.finallyEnd(endMarker)
}

inline fun FragmentActivity.startActivityOfClass(cls: Class<*>) {
    // Explicit Intent with no extras or flags, started from this activity.
    startActivity(Intent(this, cls))
}

// 校验应用实例及其包名非空，并要求 value 非空
inline fun BaseApplication?.checkApplication(instanceExpression: String, packageNameExpression: String, value: String) {
    // Throws when the instance or its package name is null, naming the given expression text in
    // the message; the value.toString() result is discarded.
    Intrinsics.checkExpressionValueIsNotNull(this, instanceExpression)
    Intrinsics.checkExpressionValueIsNotNull(this!!.packageName, packageNameExpression)
    value.toString()
}

inline fun String.logVerbose(fragment: Fragment, logTag: String) {
    // The fragment's toString is appended to the message with no separator.
    Log.v(logTag, this + fragment)
}

inline fun String.logError(e: Exception?, logTag: String) {
    Log.e(logTag, this + e)
}

inline fun String.logErrorThrowable(e: Throwable?, logTag: String) {
    Log.e(logTag, this + e)
}

inline fun StringBuilder.appendFour(s: String, s2: String, s3: String, s4: String) {
    this.append(s).append(s2).append(s3).append(s4)
}

inline fun Flags.BooleanFlagField.readBooleanFlag(flags: Int, expression: String): Boolean {
    // get reads the flag from flags; the result is checked for null before being returned.
    val value = this.get(flags)
    Intrinsics.checkExpressionValueIsNotNull(value, expression)
    return value
}

inline fun String.concatIntWrapped(number: Int, tail: String): String {
    return this + number + tail
}

inline fun String.concatFragment(fragment: Fragment, tag: String): String {
    return this + fragment + tag
}

inline fun String.concatPairSimple(a: String): String {
    return this + a
}

inline fun String.newBuilderThree(a: String, b: String): StringBuilder {
    return StringBuilder().append(this).append(a).append(b)
}

inline fun String.newBuilderFive(a: String, b: String, c: String, d: String): StringBuilder {
    return StringBuilder().append(this).append(a).append(b).append(c).append(d)
}

inline fun Any?.newObjectRef(): Ref.ObjectRef<Any?> {
    // Same failure check as newIntRef; the returned ObjectRef starts with a null element.
    Result<Any?>(this).throwOnFailure()
    return Ref.ObjectRef()
}
