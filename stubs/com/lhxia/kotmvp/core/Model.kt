// Stand-in for kotmvp's Model (library not served here): the model marker and its request, answered by a suspend call.
package com.lhxia.kotmvp.core

interface Model {
    interface ModelRequest<T> {
        suspend fun getResp(): T
    }
}
