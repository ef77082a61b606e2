/*
 * Lists the section types and category templates that Settings parses by name.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

    public enum ModuleType { NONE, MUSIC, LIVE }

    public enum CategoryTemplate { NONE, CIRCLEBAND, DROPDOWN }
}
