package com.hd.wallpaper.backgrounds.guild.util;

/**
 * Names and ids of the guides and their targets (1 old, 2 cartoon, 3 cut-out, 4 wallpaper) for logs
 * and statistics.
 */
public class GuideTypeNames {

    /**
     * The guide kind: 1 pre-unlock, 2 click, 3 full unlock, 4 video.
     */
    public static String getName(int guideType) {
        switch (guideType) {
            case 1:
                return "pre-unlock guide";
            case 2:
                return "click guide";
            case 3:
                return "full unlock";
            case 4:
                return "video guide";
            default:
                return "none";
        }
    }

    /**
     * The target as the home entries' events name it (main_old_a000, main_cart_a000, ...).
     */
    public static String statisticName(int target) {
        switch (target) {
            case 1:
                return "old";
            case 2:
                return "cart";
            case 3:
                return "cut";
            case 4:
                return "wp";
            default:
                return "none";
        }
    }

    /**
     * The pre-unlock type of IPreUnlock (1 filter, 2 old, 3 figure); -1 for a target without one.
     */
    public static int toPreUnlockType(int target) {
        switch (target) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * The unlock type that the pre-unlock statistics give the same feature (the home entries'
     * enterFrom 11 old, 14 cartoon, 15 cut-out); -1 for other targets.
     */
    public static int getStatisticId(int target) {
        switch (target) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 5;
            default:
                return -1;
        }
    }
}
