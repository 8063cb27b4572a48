/*
 * Shuffles a list, then for lists of four or more reorders items so that no three in a row share
 * the first key and no four in a row share the second key. Each later position is repaired by
 * swapping in a later item, but when no candidate fits, the run is left in place.
 */
package app.audio.route;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public abstract class SpacedShuffle {

    public interface KeyExtractor {
        String keyOf(Object item);
    }

    public static void shuffle(List list, KeyExtractor extractor1, KeyExtractor extractor2) {
        // Lists of three or fewer items are only shuffled, with no spreading pass.
        if (list.size() <= 3) {
            Collections.shuffle(list);
        } else {
            Collections.shuffle(list);
            spreadOut(list, extractor1, extractor2);
        }
    }

    private static void spreadOut(List list, KeyExtractor extractor1, KeyExtractor extractor2) {
        // The scan starts at index 2 because a run of three is the shortest one checked; once a
        // swap succeeds the condition no longer matches, so the loop moves on.
        for (int i = 2; i < list.size(); i++) {
            int swapAttempts = list.size() - i;
            int attempt = 0;
            while (attempt < swapAttempts &&
                    (matchesPrevTwo(list, i, extractor1) || matchesPrevThree(list, i, extractor2)) &&
                    trySwapAt(list, i, extractor1, extractor2)) {
                attempt++;
            }
        }
    }

    /**
     * Each later item is swapped in and tested in turn, and a failing swap is undone. For example,
     * keys A,A,A,B at i=2 swap with j=3 to give A,A,B,A, which passes.
     */
    private static boolean trySwapAt(List list, int i, KeyExtractor extractor1, KeyExtractor extractor2) {
        for (int j = i + 1; j < list.size(); j++) {
            Object temp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, temp);

            boolean valid = !matchesPrevTwo(list, i, extractor1)
                    && !matchesPrevThree(list, i, extractor2);
            if (valid) return true;

            list.set(j, list.get(i));
            list.set(i, temp);
        }
        return false;
    }

    /**
     * Null or empty keys never count as a match, so items without a key are never moved for this
     * rule.
     */
    private static boolean matchesPrevTwo(List list, int i, KeyExtractor extractor) {
        if (i < 2) return false;
        Object item1 = list.get(i);
        String key = extractor.keyOf(item1);
        if (TextUtils.isEmpty(key))
            return false;
        Object item2 = list.get(i - 1);
        if (!key.equals(extractor.keyOf(item2)))
            return false;
        Object item3 = list.get(i - 2);
        return key.equals(extractor.keyOf(item3));
    }

    /**
     * Works like the check above but needs four equal keys ending at i, so it starts at index 3.
     */
    private static boolean matchesPrevThree(List list, int i, KeyExtractor extractor) {
        if (i < 3) return false;
        Object item1 = list.get(i);
        String key = extractor.keyOf(item1);
        if (TextUtils.isEmpty(key))
            return false;
        Object item2 = list.get(i - 1);
        if (!key.equals(extractor.keyOf(item2)))
            return false;
        Object item3 = list.get(i - 2);
        if (!key.equals(extractor.keyOf(item3)))
            return false;
        Object item4 = list.get(i - 3);
        return key.equals(extractor.keyOf(item4));
    }

}
