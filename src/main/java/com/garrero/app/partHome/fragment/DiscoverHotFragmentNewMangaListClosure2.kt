package com.garrero.app.partHome.fragment

object DiscoverHotFragmentNewMangaListClosure2 : () -> ArrayList<Any> {
    override fun invoke(): ArrayList<Any> {
        return arrayListOf()
    }
}
