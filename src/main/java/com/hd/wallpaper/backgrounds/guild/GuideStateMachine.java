/*
 * Decides which of four home-screen guides to show next: id 1 pre-unlock, 2 click, 3 full unlock
 * and 4 video. configure turns a purchase string into a target id and sets one flag per guide,
 * leaving off any guide the GuideRecordStore already holds. The enabled-type set then limits which
 * ids may fire. nextGuide picks the first active id in priority order 1 to 4 and clears and
 * records it. Show counters and the last target are static, so every instance shares them.
 */
package com.hd.wallpaper.backgrounds.guild;

import android.content.Context;
import android.text.TextUtils;

import com.admodule.ad.utils.AdLog;
import com.hd.wallpaper.backgrounds.guild.data.GuideRecordStore;
import com.hd.wallpaper.backgrounds.util.GuideTargetNames;

import java.util.HashSet;
import java.util.Random;

class GuideStateMachine {
    /**
     * Parallel to typeIds: typeNames[i] maps to typeIds[i], so cart is 2, old is 1 and cut is 3;
     * parseType and the video branch both index the two arrays together.
     */
    private static final String[] typeNames = new String[]{"cart", "old", "cut"};
    private static final Integer[] typeIds = new Integer[]{2, 1, 3};

    /**
     * Counts every recordShown call; together with lastShownCount it drives the video cooldown in
     * isInCooldown.
     */
    private static int shownCount = 0;
    private static int lastShownCount = -1;
    /**
     * Last shown target, set by recordShown and by the pre-unlock branch; the video branch avoids
     * repeating it.
     */
    private static int lastType = -1;

    private boolean preEnabled = false;
    private boolean clickEnabled = false;
    private boolean fullEnabled = false;
    private boolean videoEnabled = false;

    private int preType = -1;
    private int clickType = -1;
    private int fullType = -1;

    /**
     * Guide ids allowed to fire; while it is empty isTypeActive returns false for every id.
     */
    private HashSet<Integer> enabledTypes = new HashSet<>();

    private GuideRecordStore recordStore;

    public GuideStateMachine(Context context) {
        recordStore = GuideRecordStore.get(context);
    }

    public static void recordShown(int guide) {
        shownCount += 1;
        lastType = guide;
    }

    /**
     * Order matters: updatePre must run before updateClick, which skips when the pre-unlock guide
     * is on. Example: purchase "x_old", natural false, nothing recorded gives pre on with target
     * 1, click off, full on with target 1, and video on.
     */
    public void configure(String purchaseInfo, boolean natural) {
        int type = parseType(purchaseInfo);
        updatePre(natural, type);
        updateClick(natural, type);
        updateFull(natural, type);
        updateVideo(natural, type);

        AdLog.d("Guild", "预解锁引导: " + (preEnabled ? "开启" : "关闭")
                + " | 类型: " + GuideTargetNames.getName(preType));
        AdLog.d("Guild", "点击引导  : " + (clickEnabled ? "开启" : "关闭")
                + " | 类型: " + GuideTargetNames.getName(clickType));
        AdLog.d("Guild", "全局解锁  : " + (fullEnabled ? "开启" : "关闭")
                + " | 类型: " + GuideTargetNames.getName(fullType));
        AdLog.d("Guild", "其他引导  : " + (videoEnabled ? "开启" : "关闭")
        );
    }


    public void setEnabledTypes(int... types) {
        clearTypes();
        addEnabledTypes(types);
    }

    public void addEnabledTypes(int... types) {
        if (types.length > 0) {
            for (int type : types) {
                enabledTypes.add(type);
            }
        }
    }

    public void disableType(int type) {
        enabledTypes.remove(type);
    }

    public void clearTypes() {
        enabledTypes.clear();
    }

    /**
     * Full unlock waits until pre-unlock and click are both off, and video also waits for the
     * cooldown; asking about id 4 can advance lastShownCount as a side effect.
     */
    public boolean isTypeActive(int type) {
        if (enabledTypes.contains(type)) {
            if (type == 1) {
                return preEnabled;
            } else if (type == 2) {
                return clickEnabled;
            } else if (type == 3) {
                return !preEnabled && !clickEnabled && fullEnabled;
            } else if (type == 4) {
                return !preEnabled && !clickEnabled && videoEnabled && !isInCooldown();
            }
        }
        return false;
    }

    public GuideAction nextGuide() {
        if (isTypeActive(1)) {
            preEnabled = false;
            // Each branch clears its flag and persists a record, so a guide is returned at most
            // once per instance. Recorded guides stay off on later configures.
            recordStore.markRecorded("PRE");

            lastType = preType;
            return new GuideAction(1, preType);
        } else if (isTypeActive(2)) {
            clickEnabled = false;
            recordStore.markRecorded("CLICK");

            return new GuideAction(2, clickType);
        } else if (isTypeActive(3)) {
            fullEnabled = false;
            recordStore.markRecorded("FULL");

            return new GuideAction(3, fullType);
        } else if (isTypeActive(4)) {
            videoEnabled = false;
            recordStore.markRecorded("VIDEO");

            // 展示与上次不同的其他引导
            int type = typeIds[new Random().nextInt(typeNames.length)];
            for (int i = 0; type == lastType; i++) {
                type = typeIds[i];
            }

            return new GuideAction(4, type);
        }

        return null;
    }

    /**
     * Lowercases, trims and splits on "_", and the first part matching a name wins: "ABC_Cut_01"
     * becomes abc, cut, 01 and returns 3. A null, empty or unmatched string returns -1.
     */
    private int parseType(String purchase) {
        if (purchase != null && !TextUtils.isEmpty(purchase)) {
            final String[] parts = purchase
                    .toLowerCase()
                    .trim()
                    .split("_");

            for (String fixed : parts) {
                for (int i = 0; i < typeNames.length; i++) {
                    if (TextUtils.equals(typeNames[i], fixed)) {
                        return typeIds[i];
                    }
                }
            }
        }

        return -1;
    }

    private void updatePre(boolean natural, int type) {
        // Only a paid user whose campaign names a type gets it, once: a recorded guide stays off.
        if (natural || !isValidType(type)) {
            return;
        }

        if (!recordStore.isRecorded("PRE")) {
            preEnabled = true;
            this.preType = type;
        }
    }

    /**
     * Unlike pre-unlock, click falls back to target 3 instead of staying off, but this call leaves
     * it off whenever updatePre has just turned the pre-unlock guide on.
     */
    private void updateClick(boolean natural, int type) {
        // 自然量或类型无效时使用类型3
        if (natural || !isValidType(type)) {
            type = 3;
        }

        if (preEnabled) {
            return;
        }

        final boolean paid = !recordStore.isRecorded("CLICK");
        if (paid) {
            clickEnabled = true;
            this.clickType = type;
        }
    }

    private void updateFull(boolean natural, int type) {
        // Like the pre-unlock guide: for a paid campaign's type, once; isTypeActive holds it back
        // while the pre-unlock or click guide is on.
        if (natural || !isValidType(type)) {
            return;
        }

        if (!recordStore.isRecorded("FULL")) {
            fullEnabled = true;
            this.fullType = type;
        }
    }

    /**
     * Ignores natural and type; only the stored record decides, and the video target is chosen
     * later in nextGuide.
     */
    private void updateVideo(boolean natural, int type) {
        final boolean paid = !recordStore.isRecorded("VIDEO");
        if (paid) {
            videoEnabled = true;
        }
    }

    private boolean isValidType(int type) {
        return type != -1;
    }

    /**
     * A pending pre, click or full guide never blocks video. Otherwise at least two shows are
     * needed since the last pass: starting from shownCount 0 and lastShownCount -1 the gap is 1,
     * so the video guide waits; after two recordShown calls the gap is 3, it passes, and
     * lastShownCount becomes 2.
     */
    private boolean isInCooldown() {
        if (preEnabled || clickEnabled || fullEnabled) {
            return false;
        }

        if (shownCount - lastShownCount > 1) {
            lastShownCount = shownCount;
            return false;
        }

        return true;
    }

    /**
     * Pairs a guide id (1 to 4) with the target it points at, taken from typeIds or the parsed
     * purchase type.
     */
    public static class GuideAction {
        public int type;// 引导类型
        public int target;// 目标类型

        public GuideAction(int type, int target) {
            this.type = type;
            this.target = target;
        }
    }
}
