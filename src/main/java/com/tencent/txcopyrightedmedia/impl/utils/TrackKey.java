/*
 * Parses and builds slash-separated track keys of the form audio/<name>/<chorus|full>/<variant>,
 * holding a path, a chorus flag and an optional variant. The String constructor fills the fields
 * from such a key, and toFullKey and toBaseKey write them back, leaving out trailing parts that
 * equal their defaults.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.text.TextUtils;

public final class TrackKey {
    public String path;
    public int chorus;
    public String variant;

    private void resetFields() {
        path = FileUtils.defaultPath();
        chorus = 0;
        variant = null;
    }

    public TrackKey() {
        resetFields();
    }

    /**
     * Fields start from their defaults, and a null key or one whose first part is not "audio"
     * keeps them. For example, "audio/x/chorus/v1" gives path "audio/x", chorus 1 and variant
     * "v1". A fourth part of "default" gives a null variant, and parts after the fourth are
     * ignored.
     */
    public TrackKey(String dbId) {
        resetFields();

        if (dbId == null) {
            return;
        }

        final String[] args = dbId.split("/");

        for (int i = 0; i < args.length; i++) {
            switch (i) {
                case 0:
                    if (!TextUtils.equals(args[i], "audio")) {
                        return;
                    }
                    break;
                case 1:
                    path = args[0] + "/" + args[1];
                    break;
                case 2:
                    chorus = TextUtils.equals(args[i], "chorus") ? 1 : 0;
                    break;
                case 3:
                    variant = TextUtils.equals(args[i], "default") ? null : args[i];
                    break;
            }
        }
    }

    private static String typeName(int type) {
        return type == 1 ? "chorus" : "full";
    }

    private static String joinPath(String[] args, String[] defaults) {
        // Gives "" when the arrays differ in length or are empty; the first part is kept
        // otherwise, so the final trim of "/" always has one to remove.
        if (args.length != defaults.length || args.length == 0) {
            return "";
        }

        // drop trailing parts that equal their defaults; the first part is always kept
        int lastValid = args.length - 1;

        while (lastValid > 0) {
            if (TextUtils.isEmpty(args[lastValid]) && TextUtils.isEmpty(defaults[lastValid])) {
                lastValid--;
            }
            else if (TextUtils.equals(args[lastValid], defaults[lastValid])) {
                lastValid--;
            } else {
                break;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= lastValid; i++) {
            // A kept part that is empty, where its default is also empty, is written as "default",
            // which the constructor reads back as a null variant.
            if (TextUtils.isEmpty(args[i]) && TextUtils.isEmpty(defaults[i])) {
                args[i] = "default";
            }

            sb.append(args[i]).append("/");
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * With path "audio/x", chorus 1 and variant null this gives "audio/x/chorus"; with chorus 0
     * and variant "v" it gives "audio/x/full/v".
     */
    public final String toFullKey() {
        return joinPath(new String[] {
                path, typeName(chorus), variant
        }, new String[] {
                "audio/unset", "full", null
        });
    }

    /**
     * Same as the full key but without the variant, so path "audio/x" with chorus 0 gives just
     * "audio/x".
     */
    public final String toBaseKey() {
        return joinPath(new String[] {
                path, typeName(chorus)
        }, new String[] {
                "audio/unset", "full"
        });
    }

}
