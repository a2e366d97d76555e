package com.teldelix.util;

/**
 * The name many screens use for FontManager: FontUtil.setFont and FontUtil.changeFonts are
 * FontManager's.
 */
public class FontUtil extends FontManager {
}
