package app.callback;

import com.google.gson.reflect.TypeToken;
import com.garrero.app.partGeneral.bean.WebPageBean;

/**
 * {@link WebPageBean} 的 Gson 类型令牌。
 */
public final class WebPageBeanType extends TypeToken<WebPageBean> {
}
