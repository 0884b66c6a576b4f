/*
 * Empty implementation of the MVP Model interface, declaring no members.
 */
package app.setting.model;

import com.lhxia.kotmvp.core.Model;

public final class SimpleSettingModel implements Model {}
