// Stand-in for the game's native core (C++, not rebuilt here): a Robolectric shadow of
// strategylegion that answers nativeCall. It records every call (type, value, str) in order and
// answers 0, or the value that a test set for that type.
package com.welsavio.strategylegion2.nativecore;

import com.welsavio.strategylegion2.strategylegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(strategylegion.class)
public class ShadowNativeCore extends ShadowActivity {
    public static final class Call {
        public final int type;
        public final int value;
        public final String str;

        Call(int type, int value, String str) {
            this.type = type;
            this.value = value;
            this.str = str;
        }

        @Override
        public String toString() {
            return type + ":" + value + ":" + str;
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();
    private static final Map<Integer, Integer> answers = new ConcurrentHashMap<Integer, Integer>();

    @Implementation
    protected static int nativeCall(int type, int value, String str) {
        synchronized (calls) {
            calls.add(new Call(type, value, str));
        }
        Integer answer = answers.get(type);
        return answer == null ? 0 : answer;
    }

    public static void answer(int type, int value) {
        answers.put(type, value);
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        answers.clear();
    }
}
