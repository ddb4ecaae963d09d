/*
 * Read-only pair of city levels; the class has no setters and no constructor that takes values.
 */
package com.cyvalia.manager.model;

/**
 * 游戏下发的城市等级限制：当前城市等级和使用聊天功能所需的最低等级
 */
public class CityLevel {
    private int cityLevel;
    private int minCityLevel;

    public int getCityLevel() {
        return cityLevel;
    }

    public int getMinCityLevel() {
        return minCityLevel;
    }
}
