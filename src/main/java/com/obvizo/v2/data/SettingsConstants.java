package com.obvizo.v2.data;

public class SettingsConstants {

    public enum ModuleType { MUSIC, LIVE }

    public enum CategoryTemplate { TABS, CIRCLEBAND, DROPDOWN }
}
