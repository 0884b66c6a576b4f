package com.garrero.app.partHome.fragment

object DiscoverHotFragmentHotMangaListClosure2 : () -> ArrayList<Any> {
    override fun invoke(): ArrayList<Any> {
        return arrayListOf()
    }
}
