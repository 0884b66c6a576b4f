package com.garrero.app.partHome.adapter

import com.garrero.app.partHome.bean.BannerBean
import com.zhpan.bannerview.BaseBannerAdapter

class BannerAdapter : BaseBannerAdapter<BannerBean, BannerHolder>()
