/*
 * Empty implementation of the MVP Model interface, declaring no members.
 */
package app.placeholder.model;

import com.lhxia.kotmvp.core.Model;

public final class SplashModel implements Model {
}
