/*
 * Searches a view tree breadth-first from the root and returns the simple class name of the first
 * view whose id is 5. It returns null when the root is null or no view matches.
 */
package ba.korpa.user.Common;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public final class Id5Probe {

    public static String findId5(View root) {
        if (root == null) return null;
        ArrayDeque<View> q = new ArrayDeque<>();
        q.add(root);
        while (!q.isEmpty()) {
            View v = q.removeFirst();
            if (v.getId() == 5) return v.getClass().getSimpleName();
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) q.add(vg.getChildAt(i));
            }
        }
        return null;
    }
}
