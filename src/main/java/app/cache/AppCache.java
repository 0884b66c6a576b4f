/*
 * Gathers app-wide cache handles and a few mutable values as static fields, so any class reaches
 * them through AppCache without an instance. Each cache is built once, when the class loads, with
 * its own distinct string key, and the two bean caches also get the class they hold. The comment
 * screen treats the user as logged in when userCache.load() returns a bean whose getUserInfoBO()
 * is non-null.
 */
package app.cache;

import com.lib.libcommon.util.DataCacheUtil;
import com.lib.libcommon.util.DataStringCacheUtil;
import com.garrero.app.partGeneral.bean.UpdateBean;
import com.garrero.app.partGeneral.bean.UserBean;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppCache {
    public static final AppCache INSTANCE = new AppCache();

    @NotNull
    public static final DataStringCacheUtil firstStartCache = new DataStringCacheUtil("first_start");
    @NotNull
    public static final DataCacheUtil<UserBean> userCache = new DataCacheUtil<>("userdata", UserBean.class);
    @NotNull
    public static final DataStringCacheUtil phoneCache = new DataStringCacheUtil("user_phone");
    @NotNull
    public static final DataStringCacheUtil tokenCache = new DataStringCacheUtil("user_token");
    @NotNull
    public static final DataCacheUtil<UpdateBean> updateCache = new DataCacheUtil<>("update", UpdateBean.class);
    @NotNull
    public static HashMap<String, Long> timestampMap = new HashMap<String, Long>();
    @NotNull
    public static final DataStringCacheUtil deviceIdCache = new DataStringCacheUtil("device_id");

    @Nullable
    public static String pendingCode;
    @Nullable
    public static String pendingPhone;

    @NotNull
    public static final DataStringCacheUtil verticalFirstCache = new DataStringCacheUtil("vertical_first");
    @NotNull
    public static final DataStringCacheUtil horizontalFirstCache = new DataStringCacheUtil("horizontal_first");
    @NotNull
    public static DataStringCacheUtil updateNotifyCache = new DataStringCacheUtil("update_notify");
    @NotNull
    public static DataStringCacheUtil shareEventCache = new DataStringCacheUtil("share_event");
}
