package app.ui.model;

import com.lhxia.kotmvp.core.Model;

/**
 * 不含任何数据的空 {@link Model} 实现。
 */
public final class DailyModel implements Model {
}
