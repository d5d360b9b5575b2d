/*
 * A base class whose result hooks all do nothing, so a subclass overrides only the variant that
 * matches the result it receives.
 */
package io.takers.android.adapters;

import java.util.ArrayList;
import java.util.Map;

public abstract class SimpleCallback {
    public void run() {}

    public void runWithBoolean(boolean success) {
    }

    public void runWithJson(Map<String, Object> result) {}
    public void runWithObject(Object object) {}
    public void runWithList(ArrayList list) {}
    public void runWithString(String str) {}
    public void runWithInt(int i) {}
    public void runWithStringAndObject(String str, Object object) {}
}
