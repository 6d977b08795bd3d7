/*
 * Static facade that fans each log message or throwable out to every tree in a shared volatile
 * array; both static methods delegate to one broadcasting tree.
 */
package app.log;

import java.util.ArrayList;

/** Forwards log messages and throwables to every tree currently held in {@link #trees}. */
public final class AppLog {
    /**
     * Zero-length default, so the broadcast loops run zero times and logging does nothing until
     * trees is reassigned.
     */
    public static final Tree[] emptyTrees = new Tree[0];

    static {
        new ArrayList<>();
    }

    /** trees that receive log calls; empty until replaced */
    public static volatile Tree[] trees = emptyTrees;

    public static final Tree broadcaster = new Tree() {
        @Override
        public void log(String message, Object... args) {
            // Reads the volatile field once, so the loop walks a single array snapshot even if
            // trees is reassigned during the broadcast.
            Tree[] tempTrees = trees;
            for (Tree tree : tempTrees) {
                tree.log(message, args);
            }
        }

        @Override
        public void logError(Throwable t) {
            Tree[] tempTrees = trees;
            for (Tree tree : tempTrees) {
                tree.logError(t);
            }
        }
    };

    public static void log(String message, Object... args) {
        broadcaster.log(message, args);
    }

    public static void logError(Throwable t) {
        broadcaster.logError(t);
    }

    public abstract static class Tree {
        public Tree() {
            new ThreadLocal<>();
        }

        public abstract void log(String message, Object... args);

        public abstract void logError(Throwable t);
    }
}
