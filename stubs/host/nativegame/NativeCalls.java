/*
 * Stand-in for the native C++ game (Cocos2d-x and the game code), which is not rebuilt here.
 * The shadows in this package answer every `native` method of the project's classes: each call is
 * recorded here with its arguments so that a run or a test can read what reached native.
 */
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
	/** One native call: the method's name and its arguments. */
	public static final class Call {
		public final String name;
		public final List<Object> args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
		}

		@Override
		public String toString() {
			return name + args;
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	/** What the native side hands back from getStorePublicKey (set by a run). */
	public static String storePublicKey = "";

	private NativeCalls() {
	}

	public static synchronized void record(String name, Object... args) {
		calls.add(new Call(name, args));
		System.out.println("[native] " + name + Arrays.toString(args));
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<Call>(calls);
	}

	/** The calls of one method, oldest first. */
	public static synchronized List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	public static synchronized Call last(String name) {
		List<Call> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
