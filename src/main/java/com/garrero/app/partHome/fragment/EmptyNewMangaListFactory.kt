/*
 * Returns a new, empty list on each invocation.
 */
package com.garrero.app.partHome.fragment

object EmptyNewMangaListFactory : () -> ArrayList<Any> {
    override fun invoke(): ArrayList<Any> {
        return arrayListOf()
    }
}
