package com.hd.wallpaper.backgrounds.util;

/**
 * Readable names of the guide targets for logs: 1 old, 2 cartoon, 3 cut-out, 4 wallpaper.
 */
public class GuideTargetNames {

    public static String getName(int target) {
        switch (target) {
            case 1:
                return "old";
            case 2:
                return "cartoon";
            case 3:
                return "cut-out";
            case 4:
                return "wallpaper";
            default:
                return "none";
        }
    }
}
